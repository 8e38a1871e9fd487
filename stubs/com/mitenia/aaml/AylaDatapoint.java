// Stand-in for the vendor SDK's datapoint: one value written to or read from a property.
package com.mitenia.aaml;

import com.google.gson.annotations.Expose;

public class AylaDatapoint {
    @Expose
    String value;
    @Expose
    public String createdAt;

    public Number nValue() {
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            try {
                return Double.valueOf(value);
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    public void nValue(Number n) {
        value = n == null ? null : n.toString();
    }

    public void sValue(String s) {
        value = s;
    }

    /** The value as a String. */
    public String value() {
        return value;
    }

    /** Asks the device's LAN session for the property; the answer arrives in the device's lanModeUpdateProperty(rs, ..). */
    public void getDatapointFromLanModeDevice(AylaRestService rs, AylaProperty property) {
        AylaLanMode.get(rs, property.name);
    }

    public static void returnToMainActivity(AylaRestService rs, String jsonResults, int responseCode, int subTask) {
        rs.reply(jsonResults, responseCode, subTask);
    }

    @Override
    public String toString() {
        return "AylaDatapoint{value: " + value + ", createdAt: " + createdAt + "}";
    }
}
