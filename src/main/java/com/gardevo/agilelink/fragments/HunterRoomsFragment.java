/*
 * Shows the rooms of one home as a list and lets the user add a room or rename that home. Rooms
 * are device groups from the session's GroupManager, kept only when their name matches, ignoring
 * case, an entry of the JSON array that HunterDevice.homeJSON holds under selectedHome.
 * updateDeviceList does that filtering and swaps the recycler view's adapter. It runs when the
 * view is created, on resume, after each dialog action, and from groupListChanged,
 * groupMembersChanged and deviceListChanged, which arrive while the fragment is registered as a
 * GroupManager listener between onCreateView and onDestroy. Tapping a room hands it, with
 * selectedHome, to a new DeviceGroupsFragment pushed through MainActivity.
 */
package com.gardevo.agilelink.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import com.mitenia.aaml.AylaLanMode;
import com.gardevo.agilelink.MainActivity;
import com.gardevo.agilelink.R;
import com.gardevo.agilelink.device.HunterDevice;
import com.gardevo.agilelink.fragments.adapters.DeviceListAdapter;
import com.gardevo.agilelink.fragments.adapters.RoomListAdapter;
import com.gardevo.agilelink.framework.Device;
import com.gardevo.agilelink.framework.DeviceGroup;
import com.gardevo.agilelink.framework.GroupManager;
import com.gardevo.agilelink.framework.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

// Lists the rooms of the selected home and lets the user add rooms and rename the home

public class HunterRoomsFragment extends AllDevicesFragment implements GroupManager.GroupManagerListener {
    private static final String LOG_TAG = "HunterRoomsFragment";
    private HorizontalScrollView _buttonScrollView;
    /**
     * Room adapter, rebuilt by updateDeviceList only when matching rooms are searched for;
     * handleItemClick resolves tapped indexes against it. The empty case puts the base class's
     * _adapter on the view instead and leaves this field as it was.
     */
    private RoomListAdapter adapter;
    /**
     * Key of the current home in HunterDevice.homeJSON. It is read as soon as the view is created,
     * so the caller sets it before the fragment is shown, and a rename replaces it with the new
     * name.
     */
    public String selectedHome;


    public static HunterRoomsFragment newInstance() {
        return new HunterRoomsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu for this fragment, so the
        // add-room and rename items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Hide the group button tray
        root.findViewById(R.id.button_tray).setVisibility(View.GONE);
        _buttonScrollView = (HorizontalScrollView)root.findViewById(R.id.button_scroll_view);

        // The first fill runs before this fragment is registered as a listener, so it uses
        // whatever groups the GroupManager holds at this moment.
        updateDeviceList();
        System.out.println("Hunter creating groups 1");
        AylaLanMode.disable();
        // Registration is skipped when there is no device manager; onDestroy makes the same check
        // before removing the listener.
        if (SessionManager.deviceManager()!= null)
            SessionManager.deviceManager().getGroupManager().addListener(this);
        return root;
    }

    /**
     * Left empty, so no group header is built on this screen.
     */
    protected void createGroupButtonHeader() {
        // ignore
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The rooms menu is inflated before the menu is handed on to the base class.
        inflater.inflate(R.menu.menu_rooms, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The add-group item is relabelled Add Room when present; a menu without it is left
        // unchanged.
        MenuItem actionItem = menu.findItem(R.id.action_add_device_group);
        if (actionItem != null)
            actionItem.setTitle("Add Room");

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add and rename are handled here and return true; any other item goes to the base class.
        switch (item.getItemId()) {
            case R.id.action_add_device_group: {
                onAddGroup();
                break;
            }
            case R.id.action_rename_home: {
                onRenameHome();
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void updateDeviceList() {

        // JSON lookups and reads can throw; any exception during lookup or filtering is printed
        // and leaves the list and both adapters as they were.
        try{
            List<DeviceGroup> groupList;
            // With no device manager the group list is empty, which sends the method to the else
            // branch below.
            if (SessionManager.deviceManager() != null)
                groupList = SessionManager.deviceManager().getGroupManager().getGroups();
            else
                groupList = new ArrayList<>();




            // Both at least one group and at least one room name under selectedHome are needed to
            // filter. Otherwise, including when the home lists rooms but no groups exist yet, the
            // else branch shows the plain create-a-room hint.
            if(groupList.size() > 0 && HunterDevice.homeJSON.getJSONArray(this.selectedHome) != null && HunterDevice.homeJSON.getJSONArray(this.selectedHome).length() > 0) {
                List<DeviceGroup> homeGroups = new ArrayList<>();
                DeviceGroup group;
                JSONArray room = HunterDevice.homeJSON.getJSONArray(this.selectedHome);


                // The outer loop runs over groups and the inner one over room names, so homeGroups
                // keeps the GroupManager's order. Example: groups Kitchen, Den, Patio and room
                // array ["den", "kitchen"] give Kitchen then Den. A room name listed twice in the
                // array adds its group twice.
                for (int n = 0; n < groupList.size(); n++) {
                    /**
                     * start with the 1st room and see if its name matches with the user created room
                     */
                    group = groupList.get(n);

                    for(int i = 0; i < room.length();i++){
                        String roomName = room.getString(i);

                        // Null entries are skipped, and the comparison ignores case.
                        if(roomName != null && roomName.equalsIgnoreCase(group.getGroupName())){
                            homeGroups.add(group);
                        }
                    }
                }
                /**
                 * adapter here is used to take homeGroups with matching rooms to the recyclerView
                 */
                adapter = new RoomListAdapter(homeGroups, this);

                    _recyclerView.setAdapter(adapter);

                    // Groups exist but none belong to this home, which gets a different hint from
                    // the one in the else branch.
                    if (homeGroups.isEmpty()) {
                        // no rooms to display. show the not found text view
                        _emptyView.setText("Please create a room and add fans to it");
                        _recyclerView.setVisibility(View.GONE);
                        _emptyView.setVisibility(View.VISIBLE);
                    } else {
                        // we do have rooms. let's show them
                        _recyclerView.setVisibility(View.VISIBLE);
                        _emptyView.setVisibility(View.GONE);
                    }
                }
            else {
                 // no rooms in this home: set an empty Devices adapter
                    _adapter = new DeviceListAdapter(null, this);
                    _recyclerView.setAdapter(_adapter);
                _recyclerView.setVisibility(View.GONE);
                _emptyView.setText("Please create a room");
                _emptyView.setVisibility(View.VISIBLE);
                }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every return to this screen, so the list reflects changes made while the
        // fragment was not shown.
        updateDeviceList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (SessionManager.deviceManager() != null)
            SessionManager.deviceManager().getGroupManager().removeListener(this);
    }

    @Override
    public void statusUpdated(Device d, boolean andInserted) {
        // ignore
    }

    @Override
    public void deviceListChanged() {
        // Also called directly after a room is added from the dialog.
        updateDeviceList();
    }

    protected void onAddDeviceToGroup() {
        // ignore
    }

    protected void onDeleteGroup() {
        // ignore
    }

    /**
     * Only logs and refreshes; the filter depends on selectedHome alone, so the selected group
     * does not change what is listed.
     */
    protected void onGroupSelected(DeviceGroup group) {
        Log.d(LOG_TAG, "Selected group: " + group);
        updateDeviceList();
    }

    protected void onAddGroup() {
        // Assumes a device manager exists. gm is fetched before the dialog opens and used when OK
        // is pressed.
        GroupManager gm = SessionManager.deviceManager().getGroupManager();
        View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_group, null);
        final EditText et = (EditText) alertView.findViewById(R.id.group_name);

        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.add_group_title)
                .setView(alertView)
                .setPositiveButton(R.string.add_group,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String allDevicesName = getResources().getString(R.string.all_devices);
                                // The reserved-name check is exact and case-sensitive, while the
                                // existing-group check below ignores case.
                                if (!et.getText().toString().equals(allDevicesName)) {
                                    String groupName = et.getText().toString();
                                    List<DeviceGroup> groupList = SessionManager.deviceManager().getGroupManager().getGroups();
                                    DeviceGroup group;

                                    for(int n = 0 ; n < groupList.size() ; n++)
                                    {
                                        group = groupList.get(n);
                                        // Example: with a group Kitchen, typing kitchen records
                                        // kitchen as a room of selectedHome through addRoom and
                                        // refreshes. No group is created, and the group list is
                                        // not pushed.
                                        if(group.getGroupName().equalsIgnoreCase(groupName))
                                        {
                                            HunterDevice.addRoom(groupName,selectedHome);
                                            deviceListChanged();
                                            return;
                                        }
                                    }
                                    // It's a valid group to add (doesn't match the "all devices string".
                                    DeviceGroup newGroup = gm.createGroup(et.getText().toString(), null);
                                    // The room is recorded under the name the new group reports,
                                    // and only after that is the group list pushed and the screen
                                    // refreshed.
                                    HunterDevice.addRoom(newGroup.getGroupName(),selectedHome);
                                    System.out.println("Added room before group push");
                                    gm.pushGroupList();
                                    System.out.println("Group Added room");
                                    deviceListChanged();
                                } else {
                                    // Show an alert informing the user they entered an invalid group name.
                                    Toast.makeText(getActivity(), R.string.invalid_group_name, Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Asks for the keyboard to appear with the dialog so the name can be typed at once.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dlg.show();
    }

    /**
     * The field starts with the current home name. The typed text is not checked, so any value,
     * empty included, goes to renameHome.
     */
    private void onRenameHome() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle("Enter New Home Name");
        alert.setMessage("Rename " + this.selectedHome);

        // Set an EditText view to get user input
        final EditText input = new EditText(getActivity());
        input.setText(this.selectedHome);
        input.setHint("Name your home");
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);


        alert.setView(input);

        alert.setPositiveButton(Html.fromHtml("<font color = '#33b5e5'><b>OK</b></font>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newName = input.getText().toString();

                // renameHome receives the old key before selectedHome is overwritten, and the
                // refresh then looks the home up under the new one. Example: renaming Home A to
                // Cabin calls renameHome("Home A", "Cabin"), then updateDeviceList reads homeJSON
                // under Cabin.
                HunterDevice.renameHome(HunterRoomsFragment.this.selectedHome,newName);
                HunterRoomsFragment.this.selectedHome = newName;
                updateDeviceList();

            }
        });

        alert.setNegativeButton(Html.fromHtml("<font color = '#33b5e5'>Cancel</font>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        AlertDialog dialog = alert.create();

        // let keyboard focus after dialog is shown
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // Focus is requested before the dialog is shown; the listener above forces the keyboard
        // visible whenever the field gains focus.
        input.requestFocus();

        dialog.show();
    }


    @Override
    protected void handleItemClick(View v) {
        // The row view's tag carries its index in the room adapter, so the tap resolves against
        // the list built by the last refresh that found rooms.
        int itemIndex = (int) v.getTag();
        DeviceGroup room = this.adapter.getItem(itemIndex);
        if(room != null) {
            DeviceGroupsFragment frag = DeviceGroupsFragment.newInstance();
            // The group is passed through a static field of DeviceGroupsFragment and the home
            // through the new instance; both are set before the fragment is pushed.
            DeviceGroupsFragment._selectedGroup = room;
            frag.selectedHome = this.selectedHome;
            // go to rooms.


            MainActivity.getInstance().pushFragment(frag);
        }
    }

    //GroupManagerListener interface ---------------------------------------------

    @Override
    public void groupListChanged() {
        // A change to the group list can add or remove matching rooms, so the whole list is
        // rebuilt.
        updateDeviceList();
    }

    @Override
    public void groupMembersChanged(DeviceGroup changedGroup) {
        // Membership changes trigger the same full rebuild.
        updateDeviceList();
    }
}
