package com.gardevo.agilelink.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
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
    public void timerStartsFromFanTimersAndSendsThem() {
        HunterDevice fan = startWithFan();
        fan.setTimerFan(3600, 0);
        fan.setTimerLight(7200, 0);
        poll();
        View v = openFromDetail(R.id.timer).getView();
        Switch fanSwitch = v.findViewById(R.id.switch2);
        Switch lightSwitch = v.findViewById(R.id.switch1);
        assertEquals(135, ArcProgressBack.sweep, 0);
        assertEquals(180, ArcProgress.sweep, 0);
        assertTrue(fanSwitch.isChecked());
        assertTrue(lightSwitch.isChecked());

        // each switch clears its own timer's arc
        lightSwitch.performClick();
        assertEquals(0, ArcProgress.sweep, 0);
        assertEquals(135, ArcProgressBack.sweep, 0);
        fanSwitch.performClick();
        assertEquals(0, ArcProgressBack.sweep, 0);

        // dragging the fan arc to the right of its centre sets 90 degrees, 45 min
        ViewGroup frame = v.findViewById(R.id.timing);
        ArcProgressBack arc = (ArcProgressBack) frame.getChildAt(frame.getChildCount() - 1);
        draw(arc);
        touch(arc, MotionEvent.ACTION_DOWN, arc.center_x + 50, arc.center_y);
        touch(arc, MotionEvent.ACTION_UP, arc.center_x + 50, arc.center_y);
        draw(arc);
        assertEquals("45 min", ArcProgressBack.timer);

        v.findViewById(R.id.buttonset).performClick();
        assertEquals("5400", fan.getProperty("SET_TIMER_FAN").value);
        assertEquals("0", fan.getProperty("SET_TIMER_LIGHT").value);

        // Cancel sends the arcs as they are, then clears arcs and switches
        touch(arc, MotionEvent.ACTION_DOWN, arc.center_x + 50, arc.center_y + 50);
        fanSwitch.performClick();
        v.findViewById(R.id.buttoncancel).performClick();
        assertEquals("8100", fan.getProperty("SET_TIMER_FAN").value);
        assertEquals(0, ArcProgressBack.sweep, 0);
        assertFalse(fanSwitch.isChecked());
    }

    @Test
    public void timerSecondsMapToArcBuckets() {
        HunterDevice fan = startWithFan();
        int[][] cases = {{900, 901, 0, 30}, {28800, 28801, 270, 300}};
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
        fan.setTimerLight(30, 1);
        fan.setTimerFan(30, 1);
        assertEquals("65566", fan.getProperty("SET_TIMER_LIGHT").value);
        assertEquals("65566", fan.getProperty("SET_TIMER_FAN").value);
    }
}
