package com.gardevo.agilelink.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.gardevo.agilelink.R;
import com.gardevo.agilelink.device.HunterDevice;
import com.gardevo.agilelink.framework.SessionManager;
import com.mitenia.aaml.AylaCloudStandIn;
import com.mitenia.aaml.AylaDevice;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

public class FanDetailTest extends ScreenTestBase {

    @Test
    public void detailTogglesSetsLevelsAndOpensScreens() {
        // Reported before the app starts, so the detail page is built with the dimmable light's
        // controller visible.
        AylaCloudStandIn.reportFromDevice(addFanToAccount().dsn, "SET_LIGHT_DIMMABLE_CTL", "1");
        activity = startApp();
        HunterDevice fan = (HunterDevice) SessionManager.deviceManager().deviceList().get(0);
        HunterDeviceDetailFragment detail = find(HunterDeviceDetailFragment.class);
        View v = detail.getView();
        assertEquals(View.INVISIBLE, v.findViewById(R.id.offLineTextView).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.lightcontroller).getVisibility());

        // Each tap sends a command; the spinners stay up until the following poll reads the new
        // states back.
        tap(v.findViewById(R.id.LightSquare1), 10, 10);
        tap(v.findViewById(R.id.FanSquare1), 10, 10);
        assertEquals(View.VISIBLE, v.findViewById(R.id.activityLight).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.activityFan).getVisibility());
        poll();
        assertTrue(fan.isLiteState());
        assertTrue(fan.isFanState());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.activityLight).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.activityFan).getVisibility());

        // a tap sets the level under it, a drag the one where the finger lifts; then the bar closes
        HunterDeviceDetailFragment.FanBar fanBar = (HunterDeviceDetailFragment.FanBar) openBar(detail, R.id.fancontroller);
        // A tap at the bar's left edge sends fan level "0" at once.
        tap(fanBar, 1, 10);
        assertEquals("0", fan.getProperty("SET_FAN_SPEED_CTL").value);
        // The bar's width less its radius, split into six slots; the drag starts at 1.5 slots and
        // lifts at 3.5, and only the lift position counts.
        float slot = (fanBar.width - fanBar.radius) / 6;
        drag(fanBar, slot * 1.5f, slot * 3.5f);
        // Lifting in the middle of slot 3 (0-based) sends "75", which is read back as speed 3
        // after the poll.
        assertEquals("75", fan.getProperty("SET_FAN_SPEED_CTL").value);
        poll();
        assertEquals(3, fan.getFanSpeed());
        assertEquals(View.GONE, v.findViewById(R.id.fanset).getVisibility());

        // the dimmable fan's first page opens the light bar at once
        View bar = openBar(detail, R.id.lightcontroller);
        // The standard dp-to-pixel rounding puts the tap just past a 30 dp inset, which sends
        // light level "10".
        tap(bar, 30 * bar.getResources().getDisplayMetrics().density + 0.5f, 10);
        assertEquals("10", fan.getProperty("SET_LIGHT0_ILLUMINATION_CTL").value);
        // Dragged to the far right edge; after the poll the light intensity reads 10.
        drag(bar, 30 * bar.getResources().getDisplayMetrics().density + 0.5f, bar.getWidth() - 1);
        poll();
        assertEquals(10, fan.getLightIntensity());
        assertEquals(View.GONE, v.findViewById(R.id.lightset).getVisibility());

        assertTrue(openFromDetail(R.id.schedule) instanceof ScheduleContainerFragment);
        back();
        assertTrue(openFromDetail(R.id.timer) instanceof HunterTimerFragment);
        back();
        // Opening another screen drops the page's view, as the last test shows, so the view is
        // looked up again after coming back.
        v = find(HunterDeviceDetailFragment.class).getView();
        AylaCloudStandIn.setOnline(fan.getDeviceDsn(), false);
        poll();
        assertEquals(View.VISIBLE, v.findViewById(R.id.offLineTextView).getVisibility());
    }

    @Test
    public void pagesNameTheirFanAndKeepTheShownPage() {
        String[] names = {"Porch Fan", "Den Fan", "Loft Fan"};
        for (String name : names) {
            // Each fan is renamed at the service before the app starts, so the pages load with
            // these names.
            addFanToAccount().update(new Handler(), Collections.singletonMap("productName", name));
        }
        activity = startApp();
        ViewPager pager = screen().getView().findViewById(R.id.devicesPager);
        for (int page = 0; page < names.length; page++) {
            pager.setCurrentItem(page);
            idle();
            // Switching pages sets the action bar title to that page's fan.
            assertEquals(names[page], activity.getSupportActionBar().getTitle());
        }
        openFromDetail(R.id.set);
        back();
        // After settings and back, the pager is still on the last page (index 2), not reset to 0.
        assertEquals(2, ((ViewPager) screen().getView().findViewById(R.id.devicesPager)).getCurrentItem());
        assertEquals(names[2], activity.getSupportActionBar().getTitle());
    }

    @Test
    public void fanLevelsAreScaledDownFromTheFan() {
        HunterDevice fan = startWithFan();
        AylaCloudStandIn.reportFromDevice(fan.getDeviceDsn(), "GET_FAN_SPEED_CTL", "80");
        AylaCloudStandIn.reportFromDevice(fan.getDeviceDsn(), "GET_LIGHT0_ILLUMINATION_CTL", "75");
        poll();
        // The fan's 80 is shown as fan speed 3.
        assertEquals(3, fan.getFanSpeed());
        // The light's 75 is shown as intensity 7.
        assertEquals(7, fan.getLightIntensity());
    }

    @Test
    public void pagesLeaveWithTheirScreenAndAnUnknownFanGetsAnEmptyPage() {
        startWithFan();
        HunterDeviceDetailFragment page = find(HunterDeviceDetailFragment.class);
        openFromDetail(R.id.set);
        // Leaving for settings destroys the detail page's view.
        assertNull(page.getView());

        AylaDevice unknown = new AylaDevice();
        unknown.dsn = "AC000W000000000";
        // A DSN not on the account still gets a page with a view, not a crash.
        HunterDeviceDetailFragment empty = HunterDeviceDetailFragment.newInstance(new HunterDevice(unknown));
        activity.pushFragment(empty);
        idle();
        assertNotNull(empty.getView());
    }

    /** A finger put on the bar at fromX and slid to toX, given to the fans pager as a phone does. */
    private void drag(View bar, float fromX, float toX) {
        // The events go to the pager, so the bar's offset inside the pager is added to the
        // bar-relative x; y is fixed at the bar's vertical centre.
        View pager = screen().getView().findViewById(R.id.devicesPager);
        int[] at = new int[2];
        int[] barAt = new int[2];
        pager.getLocationInWindow(at);
        bar.getLocationInWindow(barAt);
        float dx = barAt[0] - at[0];
        float y = barAt[1] - at[1] + bar.getHeight() / 2f;
        touch(pager, MotionEvent.ACTION_DOWN, dx + fromX, y);
        // Four evenly spaced moves between the down and the up: steps 1 to 4 reach fromX plus a
        // quarter, half, three quarters and all of the distance.
        for (int step = 1; step <= 4; step++) {
            touch(pager, MotionEvent.ACTION_MOVE, dx + fromX + (toX - fromX) * step / 4, y);
        }
        touch(pager, MotionEvent.ACTION_UP, dx + toX, y);
    }

    /** Presses a bar's trigger and lets the bar slide out. */
    private static View openBar(HunterDeviceDetailFragment detail, int triggerId) {
        // A down on the trigger alone opens the bar; no up is sent.
        touch(detail.getView().findViewById(triggerId), MotionEvent.ACTION_DOWN, 10, 10);
        // 100 ms of main-looper time lets the slide-out run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View bar = triggerId == R.id.fancontroller ? detail.mFB : detail.mLB;
        // A frame is drawn so the bar measures itself; drag and tap positions use its width and
        // radius.
        draw(bar);
        return bar;
    }
}
