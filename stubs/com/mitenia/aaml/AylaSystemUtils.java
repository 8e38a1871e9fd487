// Stand-in for the vendor SDK's system utilities: shared Gson, service settings and the log.
package com.mitenia.aaml;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AylaSystemUtils {
    /** Serialises only the fields marked with @Expose. */
    public static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    /** 0 dynamic (built from appId), 1 field, 2 development, 3 staging, 4 demo. */
    public static int serviceType = 0;
    public static String serviceLocation = "USA";
    public static String appId = "agilelink";

    public static void saveToLog(String fmt, Object... args) {
        String text;
        try {
            text = String.format(fmt, args);
        } catch (RuntimeException e) {
            text = fmt;
        }
        Log.i("AAML", text);
    }
}
