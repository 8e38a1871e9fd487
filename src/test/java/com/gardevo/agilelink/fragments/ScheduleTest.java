package com.gardevo.agilelink.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import com.gardevo.agilelink.R;
import com.gardevo.agilelink.data.ScheduleData;
import com.gardevo.agilelink.device.HunterDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

public class ScheduleTest extends ScreenTestBase {

    @Test
    public void slotsAreAddedAndKeptInPreferences() {
        startWithFan();
        ScheduleContainerFragment screen = (ScheduleContainerFragment) openFromDetail(R.id.schedule);
        ViewGroup rows = screen.getView().findViewById(R.id.schedule_rows);
        assertEquals(0, rows.getChildCount());
        screen.getView().findViewById(R.id.add_schedule_button).performClick();
        idle();
        screen.getView().findViewById(R.id.add_security_schedule_button).performClick();
        idle();
        assertEquals(2, rows.getChildCount());

        View plain = rows.getChildAt(0);
        plain.findViewById(R.id.btnmon).performClick();
        plain.findViewById(R.id.switch1).performClick();
        plain.findViewById(R.id.buttonon).performClick();
        plain.findViewById(R.id.button3).performClick();
        plain.findViewById(R.id.showTimePickerButton).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("07:05", ((Button) plain.findViewById(R.id.showTimePickerButton)).getText().toString());

        View secure = rows.getChildAt(1);
        assertEquals(View.VISIBLE, secure.findViewById(R.id.safety_text).getVisibility());
        assertEquals(View.INVISIBLE, secure.findViewById(R.id.showTimePickerButton).getVisibility());
        assertEquals(View.INVISIBLE, secure.findViewById(R.id.fan_light_layout).getVisibility());
        assertEquals(View.INVISIBLE, secure.findViewById(R.id.fan_light_layout1).getVisibility());

        back();
        screen = (ScheduleContainerFragment) openFromDetail(R.id.schedule);
        rows = screen.getView().findViewById(R.id.schedule_rows);
        assertEquals(2, rows.getChildCount());
        plain = rows.getChildAt(0);
        assertEquals(Color.WHITE, ((Button) plain.findViewById(R.id.btnmon)).getCurrentTextColor());
        assertFalse(((Button) plain.findViewById(R.id.btntue)).getCurrentTextColor() == Color.WHITE);
        assertTrue(((Switch) plain.findViewById(R.id.switch1)).isChecked());
        assertBackground(R.drawable.segment_button_right_on, plain.findViewById(R.id.buttonon));
        assertBackground(R.drawable.segment_button_right_on, plain.findViewById(R.id.button3));
        assertBackground(R.drawable.segment_button_right, plain.findViewById(R.id.button4));
    }

    @Test
    public void scheduleTimeAndSecurityPersistPerSlot() {
        startWithFan();
        ScheduleData unset = new ScheduleData(5);
        assertEquals(-1, unset.hours);
        assertEquals(-1, unset.minutes);
        unset.hours = 7;
        unset.minutes = 5;
        unset.secure = true;
        unset.save();
        ScheduleData read = new ScheduleData(5);
        assertEquals(7, read.hours);
        assertEquals(5, read.minutes);
        assertTrue(read.secure);
        assertEquals(-1, new ScheduleData(4).hours);
    }

    @Test
    public void scheduleWordEncodesAndDecodes() throws Exception {
        HunterDevice fan = startWithFan();
        Method encode = HunterDevice.class.getDeclaredMethod("ProtocolGetRawValueFromData",
                int.class, int.class, int.class, int.class, int.class, boolean.class, int.class);
        encode.setAccessible(true);
        int word = (Integer) encode.invoke(fan, 0x01, 0, 0, 14, 30, true, 3);
        assertEquals(0x1E032B, word);
        assertEquals(0xDE032B, (int) (Integer) encode.invoke(fan, 0x01, 1, 1, 14, 30, true, 3));

        time24(true);
        ScheduleData s = fan.ProtocolGetValuesFromRawData(word, 0);
        assertEquals("14:30", s.getTime());
        assertEquals(0x1000000, s.getDay());
        assertTrue(s.getLight());
        assertEquals(3, s.getFan());
        assertTrue(s.isEnabled());
        assertEquals("12:05", fan.ProtocolGetValuesFromRawData(0x050100, 0).getTime());
        time24(false);
        assertEquals("2:30PM", fan.ProtocolGetValuesFromRawData(word, 0).getTime());
        assertEquals("12:05AM", fan.ProtocolGetValuesFromRawData(0x050000, 0).getTime());
        assertEquals("9:10AM", fan.ProtocolGetValuesFromRawData(0x0A0090, 0).getTime());

        ScheduleData secure = fan.ProtocolGetValuesFromRawData(0x400007 | 0xFE00, 0);
        assertEquals("SECURITY", secure.getTime());
        assertEquals(0, secure.getFan());
        assertEquals(0x1111111, secure.getDay());
        assertFalse(secure.isEnabled());
    }

    private void time24(boolean on) {
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, on ? "24" : "12");
    }

    private static void assertBackground(int drawable, View v) {
        assertEquals(drawable, shadowOf(v.getBackground()).getCreatedFromResId());
    }
}
