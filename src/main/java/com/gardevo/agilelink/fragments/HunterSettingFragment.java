/*
 * Shows and edits the settings of one HunterDevice, which onCreate looks up by the DSN that
 * newInstance puts in the arguments. onCreateView reads the device's current flags into four
 * switches and writes each change straight back through the device's setters. The summer and
 * winter switches are kept as opposites of one upDraft flag. Dialogs opened from the view show
 * version details, rename the device, and move it between the groups the group manager holds,
 * pushing changed groups to the server. The remove button drops the device from the device
 * manager, unregisters it, and returns to the root of the back stack.
 */
package com.gardevo.agilelink.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevo.agilelink.MainActivity;
import com.gardevo.agilelink.R;
import com.gardevo.agilelink.controls.CustomEditText;
import com.gardevo.agilelink.device.HunterDevice;
import com.gardevo.agilelink.framework.Device;
import com.gardevo.agilelink.framework.DeviceGroup;
import com.gardevo.agilelink.framework.SessionManager;

import java.util.List;

public class HunterSettingFragment extends Fragment {
    public static final int FRAGMENT_RESOURCE_ID = R.layout.fragment_setting;
    public static final String ARG_DEVICE_DSN = "DeviceDSN";
    private HunterDevice _device;
    private TextView roomTextView;
    private OnFragmentInteractionListener mListener;
    private Button aboutButton, roomButton;
    static CustomEditText etx;
    static TextView tvx;
    private Switch summerSwitch, winterSwitch, dimmableSwitch, audioSwitch;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     */
    public static HunterSettingFragment newInstance(Device device) {
        // Only the DSN is stored in the arguments; onCreate resolves it back to the device object
        // through the device manager.
        HunterSettingFragment frag = new HunterSettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_DSN, device.getDeviceDsn());
        frag.setArguments(args);
        return frag;
    }
    public HunterSettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _device = null;
        if (getArguments() != null) {
            String dsn = getArguments().getString(ARG_DEVICE_DSN);
            // The cast needs the DSN to name a HunterDevice. onCreateView calls methods on _device
            // with no null check, so the fragment must be created with arguments that name a known
            // device.
            _device = (HunterDevice)SessionManager.deviceManager().deviceByDSN(dsn);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View myFragmentView= inflater.inflate(R.layout.fragment_setting, container, false);

        final TextView mControllerName = (TextView)myFragmentView.findViewById(R.id.ContorllerRename);
        mControllerName.setText(_device.getCustomName());

        summerSwitch = (Switch) myFragmentView.findViewById(R.id.summerSwitch);
        // Summer shows the inverse of upDraft; for example, upDraft true gives summer off and
        // winter on.
        summerSwitch.setChecked(!_device.isUpDraft());
        summerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked on the other switch runs that switch's listener right away when its
                // state changes, and that listener writes the same upDraft value: summer on is
                // upDraft false, summer off is winter on.
                winterSwitch.setChecked(!isChecked);
                _device.setUpDraft(!isChecked);
            }
        });


        winterSwitch = (Switch) myFragmentView.findViewById(R.id.winterSwitch);
        winterSwitch.setChecked(_device.isUpDraft());
        winterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Winter on is upDraft true, winter off is summer on.
                summerSwitch.setChecked(!isChecked);
                _device.setUpDraft(isChecked);
            }
        });

        // Dimming and audio feedback map one to one onto their switches. Each toggle goes to the
        // device at once, with no separate save step.
        dimmableSwitch = (Switch) myFragmentView.findViewById(R.id.dimableSwitch);
        dimmableSwitch.setChecked(_device.isDimming());
        dimmableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _device.setDimming(isChecked);
            }
        });

        audioSwitch = (Switch) myFragmentView.findViewById(R.id.soundSwitch);
        audioSwitch.setChecked(_device.isAudioFeedback());
        audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _device.setAudioFeedback(isChecked);

            }
        });

        aboutButton = (Button) myFragmentView.findViewById(R.id.aboutButton);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message takes the model and MCU version from the wrapped device record and
                // the ECM version from the HunterDevice itself. The dialog is shown with no
                // buttons.
                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getInstance()).create();
                alertDialog.setTitle(_device.getCustomName());
                String message = "Device Model: " + _device.getDevice().model + "\n";
                message += "MCU Version: " + _device.getDevice().swVersion + "\n";
                message += "ECM Version: " + _device.getECMVersion();
                alertDialog.setMessage(message);
                alertDialog.show();
            }
        });

        roomButton = (Button) myFragmentView.findViewById(R.id.roomButton);
        roomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeRoom();

            }
        });

        roomTextView = (TextView)myFragmentView.findViewById(R.id.roomText);
        // If the device belongs to no group, the room text keeps whatever the layout gives it.
        DeviceGroup room = getDeviceGroup();
        if (room != null)
            roomTextView.setText("Room: " + room.getGroupName());


        final TextView mEditController = (TextView)myFragmentView.findViewById(R.id.editController);

            mEditController.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setTitle("Enter Name");
                    alert.setMessage("Maximum 13 characters");

                    // Set an EditText view to get user input
                    final EditText input = new EditText(getActivity());
                    input.setText(_device.getDevice().getProductName());
                    input.setHint("Name your controller");
                    InputFilter[] filterArray = new InputFilter[1];
                    // The filter enforces the 13-character limit named in the message; typed or
                    // pasted text beyond it is dropped.
                    filterArray[0] = new InputFilter.LengthFilter(13);
                    input.setFilters(filterArray);
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    alert.setView(input);



                    alert.setPositiveButton(Html.fromHtml("<font color = '#33b5e5'>" + "<b>" + "OK" + "</b>" + "</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The text is saved as entered with no check here, so an empty field
                            // passes an empty string to setCustomName. The header label is updated
                            // to match.
                            String newName = input.getText().toString();
                            _device.setCustomName(newName);
                            mControllerName.setText(newName);
                        }
                    });

                    alert.setNegativeButton(Html.fromHtml("<font color = '#33b5e5'>" + "Cancel" + "</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    });

                    // The dialog is created before the focus listener is set because the listener
                    // needs its window to force the keyboard open when the field gains focus.
                    final AlertDialog dialog = alert.create();

                    input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(hasFocus)
                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    });
                    input.requestFocus();
                    dialog.show();
                }
            });


        mEditController.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The subtraction wraps around in int arithmetic. 0x33B5E5 minus 0x78000000
                    // gives 0x8833B5E5, the same color at alpha 0x88, while pressed. Minus
                    // 0x1000000 gives 0xFF33B5E5, fully opaque, on release or cancel.
                    mEditController.setTextColor(Integer.parseInt("33b5e5", 16) - 0x78000000);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mEditController.setTextColor(Integer.parseInt("33b5e5", 16) - 0x1000000);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mEditController.setTextColor(Integer.parseInt("33b5e5", 16) - 0x1000000);

                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // opens the rename dialog.
                return false;
            }

        });

        Button removeDeviceButton = (Button) myFragmentView.findViewById(R.id.removeButton);
        removeDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device leaves the local list first. unregisterDevice reports back through
                // this Handler, made on the UI thread, which then signals the change and reloads
                // the list. The fragment pops to the root without waiting for that reply.
                SessionManager.deviceManager().removeDevice(_device);
                _device.unregisterDevice(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        SessionManager.deviceManager().deviceChanged(_device);
                        SessionManager.deviceManager().refreshDeviceList();
                    }
                });
                MainActivity.getInstance().popBackstackToRoot();

            }
        });
        return myFragmentView;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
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
     * Lets the user pick one room from the group manager's groups in a single-choice dialog, with
     * the device's current room checked. A null or empty group list shows a toast and opens no
     * dialog.
     */
    protected void onChangeRoom() {
        final List<DeviceGroup> allGroups;
        allGroups = SessionManager.deviceManager().getGroupManager().getGroups();
        if (allGroups == null || allGroups.size() <= 0) {
            Toast.makeText(getActivity(), R.string.no_devices, Toast.LENGTH_SHORT).show();
            return;
        }

        String[] groupNames = new String[allGroups.size()];
        boolean checkedItems[] = new boolean[allGroups.size()];
        int selectedIndex = -1;
        for (int i = 0; i < allGroups.size(); i++) {
            DeviceGroup d = allGroups.get(i);
            groupNames[i] = d.getGroupName();
            // Groups without a name still get a row, labelled "Unknown", so row indexes stay
            // aligned with allGroups.
            if (groupNames[i] == null)
                groupNames[i] = "Unknown";

            // If the device is in more than one group, the last one in list order is the one
            // checked.
            if (d.isDeviceInGroup(_device))
                selectedIndex = i;
        }

        // Start from the room shown as checked, so confirming without a change keeps it
        final int []selectedIndexes = {selectedIndex >= 0 ? selectedIndex : 0};
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle("Change Room to:")
                .setSingleChoiceItems(groupNames, selectedIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndexes[0] = which;

                    }
                })                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // oldGroup is the first group holding the device. It is read before
                        // removeDeviceFromAllGroups runs, and is then also removed from and pushed
                        // on its own. Picking the current room removes the device and adds it
                        // back.
                        DeviceGroup oldGroup = getDeviceGroup();
                        SessionManager.deviceManager().getGroupManager().removeDeviceFromAllGroups(_device);
                        SessionManager.deviceManager().getGroupManager().pushGroupList();
                        if (oldGroup != null) {
                            oldGroup.removeDevice(_device);
                            oldGroup.pushToServer();
                        }
                        // The chosen group is read from the list captured when the dialog opened,
                        // not fetched again.
                        DeviceGroup d = allGroups.get(selectedIndexes[0]);
                        d.addDevice(_device);
                        d.pushToServer();

                        roomTextView.setText("Room: " + d.getGroupName());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();

    }

    /**
     * Returns the first group, in the group manager's order, that contains the device, or null if
     * none does.
     */
    private DeviceGroup getDeviceGroup() {
        List<DeviceGroup> groups;
        groups = SessionManager.deviceManager().getGroupManager().getGroups();
        for (int i = 0; i < groups.size(); i++) {
            DeviceGroup group = groups.get(i);
            if (group.isDeviceInGroup(_device))
                return group;
        }
        return null;
    }
}
