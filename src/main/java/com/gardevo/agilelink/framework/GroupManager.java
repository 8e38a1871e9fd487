/*
 * Keeps the group list in memory and mirrors it into a single user datum. fetchGroups, started by
 * DeviceManager's constructor, replaces the groups with those parsed from the datum and notifies
 * listeners. Membership changes in DeviceGroup call groupMembersChanged, which only notifies.
 * Nothing reaches the service until pushGroupList writes the whole array: it creates the datum
 * when none is known, and updates it after that. Every dispatch iterates a copy of the listener
 * list.
 */
package com.gardevo.agilelink.framework;

import android.os.Handler;
import android.os.Message;

import com.mitenia.aaml.AylaDatum;
import com.mitenia.aaml.AylaUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's device groups (the rooms). They are kept on the service as one user datum, a JSON
 * array of {"name": group name, "dsns": [device DSNs]}, read back when the session starts.
 */
public class GroupManager {
    /**
     * Reads and writes both use this one key, so all groups share one datum.
     */
    static final String GROUPS_DATUM_KEY = "deviceGroups";

    public interface GroupManagerListener {
        void groupListChanged();

        void groupMembersChanged(DeviceGroup group);
    }

    private final List<DeviceGroup> _groups = new ArrayList<DeviceGroup>();
    private final List<GroupManagerListener> _listeners = new ArrayList<GroupManagerListener>();
    // Whether the datum exists on the service: the first push creates it, later pushes update it.
    private boolean _datumExists;

    public List<DeviceGroup> getGroups() {
        return _groups;
    }

    /**
     * Members are added before the group joins _groups, and each new member fires
     * groupMembersChanged. A null list gives an empty group. Nothing is saved until pushGroupList
     * runs.
     */
    public DeviceGroup createGroup(String groupName, List<Device> devices) {
        DeviceGroup group = new DeviceGroup(this, groupName);
        if (devices != null) {
            for (Device device : devices) {
                group.addDevice(device);
            }
        }
        _groups.add(group);
        for (GroupManagerListener listener : new ArrayList<GroupManagerListener>(_listeners)) {
            listener.groupListChanged();
        }
        return group;
    }

    /**
     * Notifies only for groups that held the device, and saves nothing.
     */
    public void removeDeviceFromAllGroups(Device device) {
        for (DeviceGroup group : _groups) {
            group.removeDevice(device);
        }
    }

    /**
     * Saves every group, with its devices, to the service.
     */
    public void pushGroupList() {
        try {
            JSONArray groups = new JSONArray();
            for (DeviceGroup group : _groups) {
                JSONObject g = new JSONObject();
                g.put("name", group.getGroupName());
                // For example, a group "Kitchen" with two fans becomes
                // {"name":"Kitchen","dsns":["dsn1","dsn2"]}.
                g.put("dsns", new JSONArray(group.getDeviceDsns()));
                groups.put(g);
            }
            AylaDatum datum = new AylaDatum();
            datum.key = GROUPS_DATUM_KEY;
            datum.value = groups.toString();
            // _datumExists is set by a successful fetch, or right after the first create call is
            // issued, without waiting for its result.
            if (_datumExists) {
                AylaUser.getCurrent().updateDatum(datum);
            } else {
                AylaUser.getCurrent().createDatum(datum);
                _datumExists = true;
            }
        } catch (JSONException e) {
            // On a JSON error nothing is sent, so the service keeps its previous value.
            e.printStackTrace();
        }
    }

    public void addListener(GroupManagerListener listener) {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public void removeListener(GroupManagerListener listener) {
        _listeners.remove(listener);
    }

    /**
     * DeviceGroup calls this only when a device was actually added or removed.
     */
    void groupMembersChanged(DeviceGroup group) {
        for (GroupManagerListener listener : new ArrayList<GroupManagerListener>(_listeners)) {
            listener.groupMembersChanged(group);
        }
    }

    /**
     * Reads the groups back from the service. A user without the datum has no groups yet.
     */
    void fetchGroups() {
        AylaUser.getCurrent().getDatumWithKey(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any failure, including a user with no datum, leaves _datumExists false, so the
                // next push creates the datum.
                if (msg.what != 0) {
                    return;
                }
                // Set before parsing, so even an unreadable datum is updated by the next push
                // rather than created again.
                _datumExists = true;
                try {
                    JSONArray groups = new JSONArray(((AylaDatum) msg.obj).value);
                    // Cleared only once the outer array has parsed, so a malformed value keeps the
                    // old groups. A bad entry later on leaves just the groups parsed before it.
                    _groups.clear();
                    for (int i = 0; i < groups.length(); i++) {
                        JSONObject g = groups.getJSONObject(i);
                        DeviceGroup group = new DeviceGroup(GroupManager.this, g.getString("name"));
                        JSONArray dsns = g.getJSONArray("dsns");
                        for (int n = 0; n < dsns.length(); n++) {
                            // DSNs go straight into the list, not through addDevice, so loading
                            // fires no member notices. DSNs not yet on the device list are kept
                            // too.
                            group.getDeviceDsns().add(dsns.getString(n));
                        }
                        _groups.add(group);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Listeners are told even when parsing failed partway.
                for (GroupManagerListener listener : new ArrayList<GroupManagerListener>(_listeners)) {
                    listener.groupListChanged();
                }
            }
        }, GROUPS_DATUM_KEY);
    }
}
