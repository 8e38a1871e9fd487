/*
 * Checks the fan timer screen against the fan's SET_TIMER_FAN and SET_TIMER_LIGHT properties. It
 * covers the switches and arcs shown for timers already set, the seconds that Set and Cancel send
 * back, how stored seconds map to arc sweeps, and how a flag is packed above a duration.
 */
package com.gardevo.agilelink.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.gardevo.agilelink.R;
import com.gardevo.agilelink.controls.ArcProgress;
import com.gardevo.agilelink.controls.ArcProgressBack;
import com.gardevo.agilelink.device.HunterDevice;

import org.junit.Test;

public class TimerTest extends ScreenTestBase {

    @Test
    public void timerStartsFromFanTimersAndSendsWhatArcsShow() {
        HunterDevice fan = startWithFan();
        // 2700 s and 3600 s are the values later expected as the labels "45 min" and "1 hr".
        fan.setTimerFan(2700, 0);
        fan.setTimerLight(3600, 0);
        poll();
        View v = openFromDetail(R.id.timer).getView();
        Switch fanSwitch = v.findViewById(R.id.switch2);
        Switch lightSwitch = v.findViewById(R.id.switch1);
        assertTrue(fanSwitch.isChecked());
        assertTrue(lightSwitch.isChecked());

        // Set unchanged sends back the seconds that the labels show
        v.findViewById(R.id.buttonset).performClick();
        // Pressing Set with nothing touched must return exactly the seconds that came in, so the
        // seconds-to-arc-and-back round trip is lossless for these two values.
        assertEquals("2700", fan.getProperty("SET_TIMER_FAN").value);
        assertEquals("3600", fan.getProperty("SET_TIMER_LIGHT").value);
        back();
        poll();
        v = openFromDetail(R.id.timer).getView();
        ViewGroup fanFrame = v.findViewById(R.id.timing);
        ViewGroup lightFrame = v.findViewById(R.id.timing2);
        // Each arc is the last child of its frame: the fan frame holds an ArcProgressBack and the
        // light frame an ArcProgress. timer and sweep are then read as static fields of those
        // classes, not from the instances.
        ArcProgressBack fanArc = (ArcProgressBack) fanFrame.getChildAt(fanFrame.getChildCount() - 1);
        ArcProgress lightArc = (ArcProgress) lightFrame.getChildAt(lightFrame.getChildCount() - 1);
        draw(fanArc);
        draw(lightArc);
        assertEquals("45 min", ArcProgressBack.timer);
        assertEquals("1 hr", ArcProgress.timer);

        // each switch clears its own timer's arc
        lightSwitch = v.findViewById(R.id.switch1);
        fanSwitch = v.findViewById(R.id.switch2);
        // Clicking one switch must clear only its own arc: the fan arc keeps 90, its 45-minute
        // sweep.
        lightSwitch.performClick();
        assertEquals(0, ArcProgress.sweep, 0);
        assertEquals(90, ArcProgressBack.sweep, 0);
        fanSwitch.performClick();
        assertEquals(0, ArcProgressBack.sweep, 0);

        // fan arc dragged right of its centre (90 degrees, "45 min"), light arc lower left (240, "4 hr")
        tap(fanArc, fanArc.center_x + 50, fanArc.center_y);
        // 14400 is 4 × 3600, the seconds for the "4 hr" bucket.
        tap(lightArc, lightArc.center_x - 50, lightArc.center_y + 29);
        v.findViewById(R.id.buttonset).performClick();
        assertEquals("2700", fan.getProperty("SET_TIMER_FAN").value);
        assertEquals("14400", fan.getProperty("SET_TIMER_LIGHT").value);

        // Cancel turns both timers off, and reopening shows none
        fanSwitch.performClick();
        v.findViewById(R.id.buttoncancel).performClick();
        assertEquals("0", fan.getProperty("SET_TIMER_FAN").value);
        assertEquals("0", fan.getProperty("SET_TIMER_LIGHT").value);
        back();
        poll();
        v = openFromDetail(R.id.timer).getView();
        assertEquals(0, ArcProgressBack.sweep, 0);
        assertEquals(0, ArcProgress.sweep, 0);
        assertFalse(((Switch) v.findViewById(R.id.switch2)).isChecked());
        assertFalse(((Switch) v.findViewById(R.id.switch1)).isChecked());
    }

    @Test
    public void timerSecondsMapToArcBuckets() {
        HunterDevice fan = startWithFan();
        // Each row is {fan seconds, light seconds, expected fan sweep, expected light sweep}. The
        // buckets are not linear: 900 s gives 30, 1800 s gives 60, 28800 s gives 270, and one
        // second more (28801) already moves up to 300.
        int[][] cases = {{900, 1800, 30, 60}, {28800, 28801, 270, 300}};
        for (int[] c : cases) {
            fan.setTimerFan(c[0], 0);
            fan.setTimerLight(c[1], 0);
            poll();
            openFromDetail(R.id.timer);
            assertEquals(c[2], ArcProgressBack.sweep, 0);
            assertEquals(c[3], ArcProgress.sweep, 0);
            back();
        }
    }

    @Test
    public void timersPackOnFlagAboveDuration() {
        HunterDevice fan = startWithFan();
        // With flag 1 and duration 30, the stored value is 1 × 65536 + 30 = 65566, so the flag
        // sits above the low 16 bits.
        fan.setTimerLight(30, 1);
        fan.setTimerFan(30, 1);
        assertEquals("65566", fan.getProperty("SET_TIMER_LIGHT").value);
        assertEquals("65566", fan.getProperty("SET_TIMER_FAN").value);
    }
}
