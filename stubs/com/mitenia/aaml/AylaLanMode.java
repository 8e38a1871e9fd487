// Stand-in for the vendor SDK's LAN mode: one in-memory session with one device. It answers
// AylaDatapoint.getDatapointFromLanModeDevice through the device's lanModeUpdateProperty(rs, ..)
// and pushes the device's property changes into lanModeUpdateProperty(null, ..), both posted.
package com.mitenia.aaml;

import android.os.Handler;
import android.os.Looper;

import com.mitenia.aaml.models.AylaCryptoEncapData;

public class AylaLanMode {
    static AylaDevice device;

    static void enable(AylaDevice newDevice) {
        disable();
        device = newDevice;
        newDevice.didEnableLanMode();
    }

    /** Ends the LAN session, if any. */
    public static void disable() {
        AylaDevice ended = device;
        device = null;
        if (ended != null) {
            ended.didDisableLanMode();
        }
    }

    /** Asks the session's device for a property value; rs gets 404 when no session has its device. */
    static void get(final AylaRestService rs, final String name) {
        final AylaDevice target = device;
        if (target == null || (rs.getDSN() != null && !rs.getDSN().equals(target.dsn))) {
            rs.reply("{\"errors\":\"no LAN session with " + rs.getDSN() + "\"}", 404, 0);
            return;
        }
        final String value = AylaCloudStandIn.valueOf(target.dsn, name);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                target.lanModeUpdateProperty(rs, value == null ? 404 : 200, new AylaCryptoEncapData(name, value));
            }
        });
    }

    /** The device with dsn reports a property change: pushed if it has the session. */
    static void push(String dsn, final String name, final String value) {
        final AylaDevice target = device;
        if (target != null && target.dsn.equals(dsn)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    target.lanModeUpdateProperty(null, 200, new AylaCryptoEncapData(name, value));
                }
            });
        }
    }
}
