// Stand-in for the vendor SDK's notifier: answers a call's handler, or, for news the device sent
// unasked (rs null), the handler registered with register().
package com.mitenia.aaml;

import android.os.Handler;

public class AylaNotify {
    static Handler notifierHandle;

    /** The handler that gets the devices' unasked notifications (null: none). */
    public static void register(Handler handler) {
        notifierHandle = handler;
    }

    public static void returnToMainActivity(AylaRestService rs, String jsonResults, int responseCode, int subTask, AylaDevice device) {
        if (rs != null) {
            rs.reply(jsonResults, responseCode, subTask);
        } else if (notifierHandle != null) {
            notifierHandle.sendMessage(notifierHandle.obtainMessage(
                    AylaRestService.isSuccess(responseCode) ? 0 : 1, responseCode, subTask, jsonResults));
        }
    }
}
