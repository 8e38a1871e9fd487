package com.gardevo.agilelink.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of the user's devices (a room). Members are kept by DSN, so a group read back from
 * the service lists each device once the device list holds it.
 */
public class DeviceGroup {
    private final GroupManager _groupManager;
    private final String _groupName;
    private final List<String> _deviceDsns = new ArrayList<String>();

    DeviceGroup(GroupManager groupManager, String groupName) {
        _groupManager = groupManager;
        _groupName = groupName;
    }

    public String getGroupName() {
        return _groupName;
    }

    List<String> getDeviceDsns() {
        return _deviceDsns;
    }

    /**
     * The group's devices that are on the user's device list.
     */
    public List<Device> getDevices() {
        List<Device> devices = new ArrayList<Device>();
        for (String dsn : _deviceDsns) {
            Device device = SessionManager.deviceManager().deviceByDSN(dsn);
            if (device != null) {
                devices.add(device);
            }
        }
        return devices;
    }

    public boolean isDeviceInGroup(Device device) {
        return _deviceDsns.contains(device.getDeviceDsn());
    }

    public void addDevice(Device device) {
        if (!isDeviceInGroup(device)) {
            _deviceDsns.add(device.getDeviceDsn());
            _groupManager.groupMembersChanged(this);
        }
    }

    public void removeDevice(Device device) {
        if (_deviceDsns.remove(device.getDeviceDsn())) {
            _groupManager.groupMembersChanged(this);
        }
    }

    /**
     * Saves the group's members to the service (all groups are kept in one datum).
     */
    public void pushToServer() {
        _groupManager.pushGroupList();
    }
}
