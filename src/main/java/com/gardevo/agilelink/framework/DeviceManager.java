/*
 * Holds the session's Device list and its list and status listeners. refreshDeviceList fetches the
 * account's devices, reuses known Device objects and fetches properties for new ones. Once those
 * fetches answer, listFetched swaps the list in, tells list listeners when the DSNs differ from
 * the previous fetch, and restarts the poller. The poller runs on _pollHandler, re-reading
 * connection statuses and each known device's properties and reporting through notifyStatus, until
 * stop or the next listFetched. The constructor starts the group fetch.
 */
package com.gardevo.agilelink.framework;

import android.os.Handler;
import android.os.Message;

import com.mitenia.aaml.AylaDevice;
import com.mitenia.aaml.AylaLanMode;
import com.mitenia.aaml.AylaProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's devices. Fetches the list from the service, and while the session runs polls
 * each device's connection status and properties (Device.getPropertyNames) and tells the status
 * listeners about them.
 */
public class DeviceManager {
    /**
     * Time between poll starts: run() reposts itself this long after issuing the fetch, not after
     * the fetch answers.
     */
    private static final long POLL_INTERVAL_MS = 5000;

    public interface DeviceListListener {
        void deviceListChanged();
    }

    public static class LANModeListener {
        private final Device _device;

        public LANModeListener(Device device) {
            _device = device;
        }
    }

    private final List<Device> _deviceList = new ArrayList<Device>();
    private final List<DeviceListListener> _deviceListListeners = new ArrayList<DeviceListListener>();
    private final List<Device.DeviceStatusListener> _statusListeners = new ArrayList<Device.DeviceStatusListener>();
    private final GroupManager _groupManager = new GroupManager();
    /**
     * Created with no looper argument, so it is bound to the constructing thread, and every poll
     * run happens there.
     */
    private final Handler _pollHandler = new Handler();
    // The DSNs that the previous fetch of the list brought; null before the first
    private List<String> _fetchedDsns;

    private final Runnable _poller = new Runnable() {
        @Override
        public void run() {
            // The user's list brings each device's connection status
            AylaDevice.getDevices(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        // Devices the service lists but this manager lacks are skipped; only
                        // refreshDeviceList adds devices.
                        for (AylaDevice aylaDevice : (AylaDevice[]) msg.obj) {
                            Device device = deviceByDSN(aylaDevice.dsn);
                            if (device != null) {
                                updateStatus(device, aylaDevice.connectionStatus);
                            }
                        }
                    }
                }
            });
            // Reposted whether or not the fetch succeeds, so failures never end polling; only
            // removeCallbacks does.
            _pollHandler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    DeviceManager() {
        _groupManager.fetchGroups();
    }

    public List<Device> deviceList() {
        return _deviceList;
    }

    /**
     * Linear scan that returns null for an unknown DSN. DeviceGroup.getDevices relies on that to
     * skip members no longer on the list.
     */
    public Device deviceByDSN(String dsn) {
        for (Device device : _deviceList) {
            if (device.getDeviceDsn().equals(dsn)) {
                return device;
            }
        }
        return null;
    }

    public GroupManager getGroupManager() {
        return _groupManager;
    }

    /**
     * Fetches the user's devices. Devices already known keep their Device object (screens hold
     * them), new ones get one from the device creator and have their properties fetched first, and
     * those gone from the account are dropped. List listeners are told for the session's first list
     * and whenever a fetch brings other devices than the one before; then polling starts.
     */
    public void refreshDeviceList() {
        AylaDevice.getDevices(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // On failure the current list and any running poller stay as they were.
                if (msg.what != 0) {
                    return;
                }
                final List<Device> devices = new ArrayList<Device>();
                List<Device> added = new ArrayList<Device>();
                List<String> dsns = new ArrayList<String>();
                for (AylaDevice aylaDevice : (AylaDevice[]) msg.obj) {
                    Device device = deviceByDSN(aylaDevice.dsn);
                    if (device == null) {
                        device = SessionManager.sessionParameters().deviceCreator.deviceForAylaDevice(aylaDevice);
                        added.add(device);
                    } else {
                        // Known devices take only the new connection status; their properties are
                        // left for the poller to refresh.
                        device.getDevice().connectionStatus = aylaDevice.connectionStatus;
                    }
                    devices.add(device);
                    dsns.add(aylaDevice.dsn);
                }
                // List.equals compares in order, so the same devices in another order also count
                // as changed. A null _fetchedDsns makes the first fetch always changed, even with
                // zero devices. For example, [A,B] then [A,B] gives no notice, while [A,B] then
                // [A,B,C] does.
                final boolean changed = !dsns.equals(_fetchedDsns);
                _fetchedDsns = dsns;
                // The count sits in an array so the anonymous handlers can decrement it. Every
                // answer, success or failure, counts down, and only the last calls listFetched.
                // With two new devices it goes 2, 1, 0, and listFetched runs on the second answer.
                final int[] pending = {added.size()};
                for (Device device : added) {
                    fetchProperties(device, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (--pending[0] == 0) {
                                listFetched(devices, changed);
                            }
                        }
                    });
                }
                // With no new devices no handler would ever count down, so the list is applied at
                // once.
                if (added.isEmpty()) {
                    listFetched(devices, changed);
                }
            }
        });
    }

    private void listFetched(List<Device> devices, boolean changed) {
        // Refilled in place because deviceList() hands out this same object, and adapters keep it.
        _deviceList.clear();
        _deviceList.addAll(devices);
        if (changed) {
            for (DeviceListListener listener : new ArrayList<DeviceListListener>(_deviceListListeners)) {
                listener.deviceListChanged();
            }
        }
        // Removing first keeps a refresh from starting a second poll loop. post runs the first
        // poll right away.
        _pollHandler.removeCallbacks(_poller);
        _pollHandler.post(_poller);
    }

    public void removeDevice(Device device) {
        _deviceList.remove(device);
    }

    /**
     * Tells the status listeners that the device has changed.
     */
    public void deviceChanged(Device device) {
        notifyStatus(device, true);
    }

    public void exitLANMode(LANModeListener listener) {
        AylaLanMode.disable();
    }

    public void addDeviceListListener(DeviceListListener listener) {
        // Adding a listener twice leaves one entry, so it gets one callback per event.
        if (!_deviceListListeners.contains(listener)) {
            _deviceListListeners.add(listener);
        }
    }

    public void removeDeviceListListener(DeviceListListener listener) {
        _deviceListListeners.remove(listener);
    }

    public void addDeviceStatusListener(Device.DeviceStatusListener listener) {
        if (!_statusListeners.contains(listener)) {
            _statusListeners.add(listener);
        }
    }

    public void removeDeviceStatusListener(Device.DeviceStatusListener listener) {
        _statusListeners.remove(listener);
    }

    /** Ends the polling of this session's devices. */
    void stop() {
        _pollHandler.removeCallbacks(_poller);
    }

    private void updateStatus(final Device device, String connectionStatus) {
        // Compared before the new status is written. The property values are snapshotted before
        // the fetch, so the callback can tell whether any value moved.
        final boolean onlineChanged = !connectionStatus.equals(device.getDevice().connectionStatus);
        device.getDevice().connectionStatus = connectionStatus;
        final Map<String, String> before = propertyValues(device.getDevice());
        fetchProperties(device, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A failed fetch is still reported when the connection status flipped. A
                // successful fetch is reported even when nothing differs, with changed false.
                if (msg.what == 0 || onlineChanged) {
                    notifyStatus(device, onlineChanged || !before.equals(propertyValues(device.getDevice())));
                }
            }
        });
    }

    /** Fetches the properties that the device manager keeps current for the device. */
    private static void fetchProperties(Device device, Handler handler) {
        // The base Device returns an empty list, so it asks for no named properties.
        List<String> names = device.getPropertyNames();
        device.getDevice().getProperties(handler, names.toArray(new String[names.size()]));
    }

    private void notifyStatus(Device device, boolean changed) {
        // Iterates a copy so a listener may unregister during its callback.
        for (Device.DeviceStatusListener listener : new ArrayList<Device.DeviceStatusListener>(_statusListeners)) {
            listener.statusUpdated(device, changed);
        }
    }

    private static Map<String, String> propertyValues(AylaDevice aylaDevice) {
        Map<String, String> values = new HashMap<String, String>();
        // A null properties list gives an empty map, so a fetch that brings back any property
        // compares unequal.
        if (aylaDevice.properties != null) {
            for (AylaProperty property : aylaDevice.properties) {
                values.put(property.name, property.value);
            }
        }
        return values;
    }
}
