package com.gardevo.agilelink.fragments;

import com.gardevo.agilelink.framework.DeviceGroup;

/**
 * Fragment that lists the devices of one room (the selected group). A tap opens the device's
 * details.
 */
public class DeviceGroupsFragment extends AllDevicesFragment {
    /**
     * The room to list. Set it before the fragment is shown.
     */
    public static DeviceGroup _selectedGroup;

    /** The home the room was opened from. */
    public String selectedHome;

    public static DeviceGroupsFragment newInstance() {
        return new DeviceGroupsFragment();
    }

    @Override
    public void updateDeviceList() {
        showDevices(_selectedGroup.getDevices());
    }
}
