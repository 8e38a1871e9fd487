/*
 * Shows a device's schedule slots as child fragments inside R.id.schedule_rows, one per slot
 * index. onCreate looks the device up by the DSN in the arguments, so a re-created fragment finds
 * it again as long as the session's device manager still holds it. Each add button appends a slot
 * to the device and calls showRows. showRows adds a HunterSchedRowFragment only for indexes whose
 * tag is not present yet, so existing rows stay and only the new one appears.
 */
package com.gardevo.agilelink.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gardevo.agilelink.R;
import com.gardevo.agilelink.device.HunterDevice;
import com.gardevo.agilelink.framework.Device;
import com.gardevo.agilelink.framework.SessionManager;

/**
 * Lists the schedule slots of a device, one HunterSchedRowFragment per slot, and adds new slots,
 * plain or security.
 */
public class ScheduleContainerFragment extends Fragment {
    /**
     * Only the DSN goes into the arguments Bundle; the device object is fetched again from the
     * manager.
     */
    private static final String ARG_DEVICE_DSN = "deviceDSN";
    private static final String ROW_TAG = "scheduleRow";

    private HunterDevice _device;

    public static ScheduleContainerFragment newInstance(Device device) {
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_DSN, device.getDeviceDsn());

        ScheduleContainerFragment frag = new ScheduleContainerFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a live session: the manager and the lookup result are used without null checks.
        // The cast holds because DeviceCreator makes a HunterDevice for every SDK device.
        _device = (HunterDevice) SessionManager.deviceManager().deviceByDSN(getArguments().getString(ARG_DEVICE_DSN));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule_container, container, false);

        Button addButton = (Button) v.findViewById(R.id.add_schedule_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the slot is appended, showRows finds one index without a tagged row and
                // adds just that row.
                _device.addSchedule(false);
                showRows();
            }
        });

        Button addSecureButton = (Button) v.findViewById(R.id.add_security_schedule_button);
        addSecureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _device.addSchedule(true);
                showRows();
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows go into R.id.schedule_rows of this view, so they can only be added once it exists.
        // On re-creation the child fragment manager restores rows under their tags, and showRows
        // skips them.
        showRows();
    }

    /**
     * Adds a row for every slot that has none yet, so rows kept by the child fragment manager are
     * not added twice.
     */
    private void showRows() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < _device.getSchedulesCount(); i++) {
            // The tag is "scheduleRow" plus the index; for example, slot 2 gets "scheduleRow2".
            if (fm.findFragmentByTag(ROW_TAG + i) == null) {
                ft.add(R.id.schedule_rows, HunterSchedRowFragment.newInstance(_device, i), ROW_TAG + i);
            }
        }
        // Committed even when the loop added nothing, which leaves an empty transaction.
        ft.commit();
    }
}
