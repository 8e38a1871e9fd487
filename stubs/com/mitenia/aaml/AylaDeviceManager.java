// Stand-in for the vendor SDK's device manager: the devices that the user's list last brought.
package com.mitenia.aaml;

import android.text.TextUtils;

public class AylaDeviceManager {
    private static final AylaDeviceManager shared = new AylaDeviceManager();
    AylaDevice[] devices = new AylaDevice[0];

    public static AylaDeviceManager sharedManager() {
        return shared;
    }

    public AylaDevice deviceWithDSN(String dsn) {
        for (AylaDevice d : devices) {
            if (TextUtils.equals(d.dsn, dsn)) {
                return d;
            }
        }
        return null;
    }
}
