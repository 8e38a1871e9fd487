package com.gardevo.agilelink.fragments;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.gardevo.agilelink.AppTestSupport;
import com.gardevo.agilelink.MainActivity;
import com.gardevo.agilelink.R;
import com.gardevo.agilelink.controls.ArcProgress;
import com.gardevo.agilelink.controls.ArcProgressBack;
import com.gardevo.agilelink.device.HunterDevice;
import com.gardevo.agilelink.framework.SessionManager;
import com.mitenia.aaml.AylaDevice;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

/** Starts the app as a new user would and walks its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase extends AppTestSupport {
    protected MainActivity activity;

    @Before
    public void resetScreenStatics() {
        HunterAddConfDialog.savedWifiPassword = null;
        HunterAddConfDialog.savedWifiSecurity = -1;
        AddDeviceFragment.devicePinCache = null;
        ArcProgress.sweep = 0;
        ArcProgressBack.sweep = 30;
    }

    /** Long enough for the device manager's next poll of the fan (every 5 s). */
    protected static void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /** Starts the app on the Wi-Fi network ssid (null: none); a new user lands on the add-fan screen. */
    protected void start(String ssid) {
        if (ssid != null) {
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf(wifi).setConnectionInfo(info);
        }
        activity = startApp();
    }

    /** Adds a fan through the add-fan screen and returns on the fans screen with its detail. */
    protected HunterDevice startWithFan() {
        start("Home");
        addFanOnScreen();
        poll();
        return (HunterDevice) SessionManager.deviceManager().deviceList().get(0);
    }

    /** Fills the add-fan screen's dialog and presses Add. */
    protected void addFanOnScreen() {
        View dialog = confDialog().getView();
        ((EditText) dialog.findViewById(R.id.networkPassword)).setText("secret");
        type((EditText) dialog.findViewById(R.id.accessoryPin), "12345678");
        dialog.findViewById(R.id.radioButton3).performClick();
        dialog.findViewById(R.id.provisionButton).performClick();
        idle();
    }

    protected HunterAddConfDialog confDialog() {
        HunterAddConfDialog dialog = find(HunterAddConfDialog.class);
        assertNotNull(dialog);
        return dialog;
    }

    protected static void type(EditText field, String keys) {
        for (char c : keys.toCharArray()) {
            field.getText().append(c);
        }
    }

    /** The last added fragment of that class, the shown screens' own fragments included, or null. */
    protected <T extends Fragment> T find(Class<T> type) {
        return find(type, activity.getSupportFragmentManager());
    }

    private static <T extends Fragment> T find(Class<T> type, FragmentManager fragments) {
        T found = null;
        for (Fragment f : fragments.getFragments()) {
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
            T child = find(type, f.getChildFragmentManager());
            if (child != null) {
                found = child;
            }
        }
        return found;
    }

    /** Taps a button of the fan's detail screen and returns the screen it opens. */
    protected Fragment openFromDetail(int buttonId) {
        find(HunterDeviceDetailFragment.class).getView().findViewById(buttonId).performClick();
        idle();
        return screen();
    }

    protected static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    protected static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** One frame of a view that draws its state (the bars and arcs read their size there). */
    protected static void draw(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The fans on the user's list at the service. */
    protected static AylaDevice[] serviceFans() {
        final AylaDevice[][] got = new AylaDevice[1][];
        AylaDevice.getDevices(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = (AylaDevice[]) msg.obj;
            }
        });
        idle();
        return got[0];
    }

    protected void back() {
        activity.onBackPressed();
        idle();
    }
}
