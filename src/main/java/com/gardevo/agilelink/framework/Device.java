package com.gardevo.agilelink.framework;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.mitenia.aaml.AylaDatapoint;
import com.mitenia.aaml.AylaDevice;
import com.mitenia.aaml.AylaProperty;

import java.util.ArrayList;

/**
 * Base of the app's devices: wraps the SDK device and reads and writes its properties by name.
 */
public abstract class Device {

    public interface DeviceStatusListener {
        void statusUpdated(Device device, boolean changed);
    }

    public interface SetDatapointListener {
        void setDatapointComplete(boolean succeeded, AylaDatapoint newDatapoint);
    }

    private AylaDevice _device;

    public Device(AylaDevice aylaDevice) {
        _device = aylaDevice;
    }

    public AylaDevice getDevice() {
        return _device;
    }

    public String getDeviceDsn() {
        return _device.dsn;
    }

    public String getProductName() {
        return _device.getProductName();
    }

    public boolean isOnline() {
        return "Online".equals(_device.connectionStatus);
    }

    /**
     * Returns the property as last fetched from the service, or null when it is not known yet.
     */
    public AylaProperty getProperty(String propertyName) {
        return _device.findProperty(propertyName);
    }

    /**
     * Writes a value to the named property. A Boolean is sent as 1 or 0, a Number as is and
     * anything else as a string. The listener gets the stored datapoint on success, or the unsent
     * one on failure (also when the property is not known yet).
     */
    public void setDatapoint(String propertyName, Object value, final SetDatapointListener listener) {
        final AylaDatapoint datapoint = new AylaDatapoint();
        if (value instanceof Boolean) {
            datapoint.nValue((Boolean) value ? 1 : 0);
        } else if (value instanceof Number) {
            datapoint.nValue((Number) value);
        } else {
            datapoint.sValue(String.valueOf(value));
        }

        AylaProperty property = getProperty(propertyName);
        if (property == null) {
            listener.setDatapointComplete(false, datapoint);
            return;
        }
        property.createDatapoint(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                boolean succeeded = msg.what == 0;
                listener.setDatapointComplete(succeeded, succeeded ? (AylaDatapoint) msg.obj : datapoint);
            }
        }, datapoint);
    }

    public void unregisterDevice(Handler handler) {
        _device.unregisterDevice(handler);
    }

    /**
     * Names of the properties that the device manager keeps current for this device.
     */
    protected ArrayList<String> getPropertyNames() {
        return new ArrayList<String>();
    }

    public abstract String deviceTypeName();

    public abstract int getItemViewType();

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder);

    public abstract int getGridViewSpan();

    public abstract String[] getSchedulablePropertyNames();

    public abstract String[] getNotifiablePropertyNames();

    public abstract Fragment getDetailsFragment();
}
