/*
 * Base class for the app tests. Each test starts with the service and static app state reset, then
 * drives MainActivity through Robolectric's ActivityController and destroys it afterwards. Android
 * handlers deliver replies only when the main looper runs, so every action that posts work is
 * followed by idle() before the test checks anything. Helpers create an account fan through the
 * same login, setup and register calls the app makes. Other helpers read the current screen and
 * its list, press menu items, answer text dialogs and tap list rows.
 */
package com.gardevo.agilelink;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gardevo.agilelink.device.HunterDevice;
import com.gardevo.agilelink.fragments.DeviceGroupsFragment;
import com.mitenia.aaml.AylaCloudStandIn;
import com.mitenia.aaml.AylaDevice;
import com.mitenia.aaml.AylaUser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Starts the app as a user would, on a fresh stand-in service, and drives its screens. */
public abstract class AppTestSupport {
    /**
     * The running activity's controller. It stays null until startApp, and a test that destroys
     * the activity itself sets it back to null.
     */
    protected ActivityController<MainActivity> app;

    /**
     * Static fields outlive a test, so the home map and the selected group are cleared here;
     * otherwise one test's homes would show up in the next.
     */
    @Before
    public void resetState() {
        AylaCloudStandIn.reset();
        HunterDevice.homeJSON = null;
        DeviceGroupsFragment._selectedGroup = null;
    }

    @After
    public void closeApp() {
        // Destroying the activity takes its screens off the session's listener lists
        if (app != null) app.pause().stop().destroy();
        // Runs any messages the destroy posted before the next test begins.
        idle();
    }

    protected static void idle() {
        // Advances the paused main looper by 50 ms, which runs posted handler messages such as
        // login and registration replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected MainActivity startApp() {
        // setup() takes the activity through create, start and resume; the idle that follows lets
        // the sign-in and the first screen settle.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return app.get();
    }

    protected Fragment screen() {
        // The fragment currently in the main container, which is the screen the user sees.
        return app.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected void menu(int itemId) {
        shadowOf(app.get()).clickMenuItem(itemId);
        idle();
    }

    /** Puts a new fan on the settings user's account, the way the add-fan screen does. */
    protected static AylaDevice addFanToAccount() {
        // A one-slot array lets the anonymous handler hand back msg.obj; each reply overwrites it,
        // so it holds the latest result.
        final Object[] result = new Object[1];
        Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                result[0] = msg.obj;
            }
        };
        AylaUser.login(h, string(R.string.login_user), string(R.string.login_password));
        idle();
        // After the login reply, setup returns the new device through the handler, and
        // registration then uses that same device object.
        AylaDevice.setupNewDevice(h, "HomeWifi", "secret", 3);
        idle();
        AylaDevice fan = (AylaDevice) result[0];
        fan.registrationToken = "hashed-pin";
        fan.registerNewDevice(h);
        idle();
        return fan;
    }

    /** The app new on another phone: no homes in memory or preferences, only the user's data. */
    protected static void forgetLocalHomes() {
        HunterDevice.homeJSON = null;
        // Clearing the preferences file removes the locally saved homes, so the app must rebuild
        // them from the user's data.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit().clear().commit();
    }

    /** Types text into the open dialog's field and presses its positive button. */
    protected static void answerDialog(String text) {
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // Searches the dialog's view tree depth-first and uses the first EditText it finds; a
        // dialog with no field fails here with a NullPointerException.
        findEditText(dlg.getWindow().getDecorView()).setText(text);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    protected RecyclerView list() {
        return (RecyclerView) screen().getView().findViewById(R.id.recycler_view);
    }

    /** Taps a row of the current screen's list. */
    protected void tapRow(int position) {
        RecyclerView list = list();
        // A RecyclerView builds no view holders until it is measured and laid out, so without this
        // 480 by 800 pass the holder lookup below returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
