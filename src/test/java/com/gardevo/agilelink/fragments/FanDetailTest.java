package com.gardevo.agilelink.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.gardevo.agilelink.R;
import com.gardevo.agilelink.device.HunterDevice;
import com.mitenia.aaml.AylaCloudStandIn;

import org.junit.Test;

import java.time.Duration;

public class FanDetailTest extends ScreenTestBase {

    @Test
    public void detailTogglesSetsLevelsAndOpensScreens() {
        HunterDevice fan = startWithFan();
        HunterDeviceDetailFragment detail = find(HunterDeviceDetailFragment.class);
        View v = detail.getView();
        assertEquals(View.INVISIBLE, v.findViewById(R.id.offLineTextView).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.lightcontroller).getVisibility());

        tap(v.findViewById(R.id.LightSquare1), 10, 10);
        tap(v.findViewById(R.id.FanSquare1), 10, 10);
        assertEquals(View.VISIBLE, v.findViewById(R.id.activityLight).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.activityFan).getVisibility());
        poll();
        assertTrue(fan.isLiteState());
        assertTrue(fan.isFanState());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.activityLight).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.activityFan).getVisibility());

        View bar = openBar(detail, R.id.fancontroller);
        tap(bar, 1, 10);
        assertEquals("0", fan.getProperty("SET_FAN_SPEED_CTL").value);
        tap(bar, bar.getWidth() - 1, 10);
        assertEquals("100", fan.getProperty("SET_FAN_SPEED_CTL").value);
        poll();
        assertEquals(4, fan.getFanSpeed());

        // a dimmable fan (set in Settings) shows the light bar
        ((View) openFromDetail(R.id.set).getView().findViewById(R.id.dimableSwitch)).performClick();
        back();
        detail = find(HunterDeviceDetailFragment.class);
        bar = openBar(detail, R.id.lightcontroller);
        tap(bar, 30 * bar.getResources().getDisplayMetrics().density + 0.5f, 10);
        assertEquals("10", fan.getProperty("SET_LIGHT0_ILLUMINATION_CTL").value);
        tap(bar, bar.getWidth() - 1, 10);
        poll();
        assertEquals(10, fan.getLightIntensity());

        assertTrue(openFromDetail(R.id.schedule) instanceof ScheduleContainerFragment);
        back();
        assertTrue(openFromDetail(R.id.timer) instanceof HunterTimerFragment);
        back();
        v = find(HunterDeviceDetailFragment.class).getView();
        AylaCloudStandIn.setOnline(fan.getDeviceDsn(), false);
        poll();
        assertEquals(View.VISIBLE, v.findViewById(R.id.offLineTextView).getVisibility());
    }

    @Test
    public void fanLevelsAreScaledDownFromTheFan() {
        HunterDevice fan = startWithFan();
        AylaCloudStandIn.reportFromDevice(fan.getDeviceDsn(), "GET_FAN_SPEED_CTL", "80");
        AylaCloudStandIn.reportFromDevice(fan.getDeviceDsn(), "GET_LIGHT0_ILLUMINATION_CTL", "75");
        poll();
        assertEquals(3, fan.getFanSpeed());
        assertEquals(7, fan.getLightIntensity());
    }

    /** Presses a bar's trigger and lets the bar slide out. */
    private static View openBar(HunterDeviceDetailFragment detail, int triggerId) {
        touch(detail.getView().findViewById(triggerId), MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View bar = triggerId == R.id.fancontroller ? detail.mFB : detail.mLB;
        draw(bar);
        return bar;
    }
}
