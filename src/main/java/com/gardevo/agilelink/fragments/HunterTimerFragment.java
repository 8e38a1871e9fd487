package com.gardevo.agilelink.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.gardevo.agilelink.MainActivity;
import com.gardevo.agilelink.R;
import com.gardevo.agilelink.controls.ArcProgress;
import com.gardevo.agilelink.controls.ArcProgressBack;
import com.gardevo.agilelink.device.HunterDevice;
import com.gardevo.agilelink.framework.Device;
import com.gardevo.agilelink.framework.SessionManager;

/**
 * Timer screen with two arcs: ap follows the light timer and apb the fan timer. The Set button
 * sends both values to the device.
 */
public class HunterTimerFragment extends Fragment {
    public static final int FRAGMENT_RESOURCE_ID = R.layout.fragment_timing;
    public static final String ARG_DEVICE_DSN = "DeviceDSN";
    private HunterDevice _device;

    private ArcProgressBack apb;
    private ArcProgress ap;

    private OnFragmentInteractionListener mListener;

    /**
     * This initializer runs at construction, so MainActivity.getInstance() must already return an
     * activity whenever the fragment is created, including when the framework recreates it.
     */
    SharedPreferences preferences = MainActivity.getInstance().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     */
    public static HunterTimerFragment newInstance(Device device) {
        // Only the DSN is stored in the arguments, and onCreate looks the device up again from it.
        HunterTimerFragment frag = new HunterTimerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_DSN, device.getDeviceDsn());
        frag.setArguments(args);
        return frag;
    }
    public HunterTimerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _device = null;
        if (getArguments() != null) {
            String dsn = getArguments().getString(ARG_DEVICE_DSN);
            _device = (HunterDevice)SessionManager.deviceManager().deviceByDSN(dsn);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myFragmentView= inflater.inflate(R.layout.fragment_timing, container, false);
        FrameLayout lightLayout = (FrameLayout) myFragmentView.findViewById(R.id.timing2);
        ap = new ArcProgress(getActivity());
        // Arcs start from the device's current timers, converted from seconds to degrees by
        // calculateSweep.
        ap.sweep = calculateSweep(_device.getTimerLight().intValue());
        ap.draw = ap.sweep;

        lightLayout.addView(ap);

        FrameLayout fanLayout = (FrameLayout) myFragmentView.findViewById(R.id.timing);
        apb = new ArcProgressBack(getActivity());
        apb.sweep = calculateSweep(_device.getTimerFan().intValue());
        apb.draw = apb.sweep;
        fanLayout.addView(apb);

        //set switch position based on timer device setting
        final Switch fanSwitch = (Switch) myFragmentView.findViewById(R.id.switch2);
        final Switch lightSwitch = (Switch) myFragmentView.findViewById(R.id.switch1);
        // A switch starts on only when its timer is above zero seconds.
        fanSwitch.setChecked(_device.getTimerFan().intValue() > 0);

        fanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    fanSwitch.playSoundEffect(SoundEffectConstants.CLICK);
                    if (!isChecked) {
                        apb.draw = 0;
                        apb.sweep = 0;
                }
            }
        });

        lightSwitch.setChecked(_device.getTimerLight().intValue() > 0);
        lightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    ap.draw = 0;
                    ap.sweep = 0;
                }
            }
        });

        Button setButton = (Button) myFragmentView.findViewById(R.id.buttonset);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each arc sends the seconds of the label it shows: a sweep of 90 ("45 min") sends
                // 2700, and a sweep of 0 sends 0.
                _device.setTimerFan(calculateDuration(apb.sweep), 0);
                _device.setTimerLight(calculateDuration(ap.sweep), 0);


            }
        });
        //set the cancel button's click behavior
        Button cancelButton = (Button) myFragmentView.findViewById(R.id.buttoncancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Clears the arcs and switches and turns both timers off on the device.
                    // setChecked(false) runs a listener only for a switch that was on.
                    _device.setTimerFan(0, 0);
                    _device.setTimerLight(0, 0);
                    ap.draw = 0;
                    ap.sweep = 0;
                    apb.draw = 0;
                    apb.sweep = 0;
                    fanSwitch.setChecked(false);
                    lightSwitch.setChecked(false);
            }

        });
        return myFragmentView;
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing while no listener is set; onDetach sets it back to null.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Maps a duration in seconds to an arc angle in degrees, using buckets with inclusive upper
     * bounds, those of the arcs' labels. Zero and negative values give 0, 1–900 gives 30, 901–1800
     * gives 60, 3600 gives 135, and anything over 28800 gives 300.
     */
    private int calculateSweep(int duration) {
        int sweep = 0;
        if (duration <= 0)
            sweep = 0;
        else if (duration <= 15 * 60)
            sweep = 30;
        else if (duration <= 30 * 60)
            sweep = 60;
        else if (duration <= 45 * 60)
            sweep = 90;
        else if (duration <= 60 * 60)
            sweep = 135;
        else if (duration <= 120 * 60)
            sweep = 180;
        else if (duration <= 240 * 60)
            sweep = 225;
        else if (duration <= 480 * 60)
            sweep = 270;
        else
            sweep = 300;

        return sweep;
    }

    /**
     * The seconds of the label that an arc of this sweep shows: the longest label duration that
     * calculateSweep maps to this sweep or less.
     */
    private int calculateDuration(float sweep) {
        int duration = 0;
        for (int minutes : new int[]{15, 30, 45, 60, 120, 240, 480, 720})
            if (calculateSweep(minutes * 60) <= sweep)
                duration = minutes * 60;
        return duration;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
