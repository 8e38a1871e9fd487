// Stand-in for the vendor SDK's device property: name, value, base type and its latest datapoint.
package com.mitenia.aaml;

import android.os.Handler;

import com.google.gson.annotations.Expose;

public class AylaProperty {
    @Expose
    public String name;
    @Expose
    public String value;
    @Expose
    public String baseType;
    @Expose
    public AylaDatapoint datapoint;
    /** dsn of the device the property belongs to */
    String deviceDsn;

    /** Writes the datapoint on the service; obj the stored AylaDatapoint, and this.value/datapoint follow it. */
    public AylaRestService createDatapoint(Handler h, AylaDatapoint dp) {
        AylaRestService rs = new AylaRestService(h, "devices/" + deviceDsn + "/properties/" + name + "/datapoints.json", 2200, deviceDsn);
        rs.addParam("name", name);
        rs.addParam("value", dp.value);
        rs.execute();
        if (rs.responseCode == 201) {
            set(AylaCloudStandIn.valueOf(deviceDsn, name));
        }
        return rs;
    }

    /** Sets value and datapoint to a value from the service or the device. */
    void set(String newValue) {
        value = newValue;
        datapoint = new AylaDatapoint();
        datapoint.value = newValue;
        datapoint.createdAt = AylaCloudStandIn.now();
    }

    public static void returnToMainActivity(AylaRestService rs, String jsonResults, int responseCode, int subTask, boolean delayed) {
        rs.reply(jsonResults, responseCode, subTask);
    }

    @Override
    public String toString() {
        return "AylaProperty{name: " + name + ", value: " + value + ", baseType: " + baseType + "}";
    }
}
