/*
 * Builds schedule slots on the schedule screen, closes it, and checks the words sent to the fan as
 * SET_SCHEDULE_n. It reopens the screen to see the rows rebuilt from those words. It also calls
 * the private encoder by reflection and decodes words in 24-hour and 12-hour time. Other tests
 * cover per-slot persistence in ScheduleData, the timer schedule's round trip, the security word,
 * and a time picker that survives an activity recreate.
 */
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
    public void slotsAreKeptAndSentToTheFan() {
        HunterDevice fan = startWithFan();
        ScheduleContainerFragment screen = (ScheduleContainerFragment) openFromDetail(R.id.schedule);
        ViewGroup rows = screen.getView().findViewById(R.id.schedule_rows);
        assertEquals(0, rows.getChildCount());
        // Two plain slots, then one security slot, idling after each so each row is added before
        // the next click.
        for (int button : new int[]{R.id.add_schedule_button, R.id.add_schedule_button, R.id.add_security_schedule_button}) {
            screen.getView().findViewById(button).performClick();
            idle();
        }
        assertEquals(3, rows.getChildCount());

        // Row 0 gets Monday, Wednesday, Friday, the enable switch and two segment buttons, then
        // 18:45.
        edit(rows.getChildAt(0), new int[]{R.id.btnmon, R.id.btnwed, R.id.btnfri, R.id.switch1, R.id.buttonon, R.id.button2}, 18, 45);
        edit(rows.getChildAt(1), new int[]{R.id.btntue, R.id.btnsun, R.id.button1}, 6, 30);
        View secure = rows.getChildAt(2);
        // A security row shows its notice and hides its time button and both fan and light
        // layouts.
        assertEquals(View.VISIBLE, secure.findViewById(R.id.safety_text).getVisibility());
        assertEquals(View.INVISIBLE, secure.findViewById(R.id.showTimePickerButton).getVisibility());
        assertEquals(View.INVISIBLE, secure.findViewById(R.id.fan_light_layout).getVisibility());
        assertEquals(View.INVISIBLE, secure.findViewById(R.id.fan_light_layout1).getVisibility());
        // Hour -1: the security row's time button is hidden, so no picker is opened.
        edit(secure, new int[]{R.id.btnsat, R.id.switch1}, -1, -1);

        // Leaving the screen writes every slot to the fan.
        back();
        // 0x2D is 45, the minute picked. The days sit from bit 9 with one bit each: Mon/Wed/Fri
        // give 0x54, Tue/Sun 0x21 and Sat 0x02, so Monday is 0x40 down to Sunday 0x01.
        int slot0 = 0x2D0000 | 0x100 | 0x60 | 0x8 | 0x2 | (0x54 << 9);
        assertEquals(String.valueOf(slot0), fan.getProperty("SET_SCHEDULE_0").value);
        // Row 1: minute 0x1E (30), Tuesday and Sunday 0x21, plus the 0x400000 bit that row 0
        // lacks.
        assertEquals(String.valueOf(0x400000 | 0x1E0000 | 0x60 | 0x1 | (0x21 << 9)), fan.getProperty("SET_SCHEDULE_1").value);
        // The security slot has no minute bits, only 0x7 and Saturday's day bit.
        assertEquals(String.valueOf(0x7 | (0x02 << 9)), fan.getProperty("SET_SCHEDULE_2").value);
        // getTime formats by the system 12/24-hour setting, so it is set before decoding.
        time24(true);
        ScheduleData read = fan.ProtocolGetValuesFromRawData(slot0, 0);
        assertEquals("18:45", read.getTime());
        assertTrue(read.getLight());
        assertEquals(2, read.getFan());
        assertTrue(read.isEnabled());

        // The reopened screen rebuilds its rows from the fan's words.
        screen = (ScheduleContainerFragment) openFromDetail(R.id.schedule);
        rows = screen.getView().findViewById(R.id.schedule_rows);
        View plain = rows.getChildAt(0);
        assertEquals("18:45", ((Button) plain.findViewById(R.id.showTimePickerButton)).getText().toString());
        assertEquals("06:30", ((Button) rows.getChildAt(1).findViewById(R.id.showTimePickerButton)).getText().toString());
        // Picked days show white text and unpicked ones do not.
        assertEquals(Color.WHITE, ((Button) plain.findViewById(R.id.btnmon)).getCurrentTextColor());
        assertFalse(((Button) plain.findViewById(R.id.btntue)).getCurrentTextColor() == Color.WHITE);
        assertTrue(((Switch) plain.findViewById(R.id.switch1)).isChecked());
        assertBackground(R.drawable.segment_button_right_on, plain.findViewById(R.id.buttonon));
        assertBackground(R.drawable.segment_button_right_on, plain.findViewById(R.id.button2));
        // An unpicked segment button keeps the plain background.
        assertBackground(R.drawable.segment_button_right, plain.findViewById(R.id.button4));
    }

    @Test
    public void timePickerOpenWhileTheScreenIsRecreatedSetsItsSlot() {
        startWithFan();
        openFromDetail(R.id.schedule).getView().findViewById(R.id.add_schedule_button).performClick();
        idle();
        rowTimeButton().performClick();
        idle();
        // The activity is recreated while the picker is open, so the picker must still reach the
        // slot's row on the new screen.
        app.recreate();
        // app, from AppTestSupport, holds the activity controller; after recreate, the activity
        // field must point to the new instance.
        activity = app.get();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // rowTimeButton looks the row up again, on the recreated screen.
        assertEquals("07:15", rowTimeButton().getText().toString());
    }

    private Button rowTimeButton() {
        ViewGroup rows = screen().getView().findViewById(R.id.schedule_rows);
        return rows.getChildAt(0).findViewById(R.id.showTimePickerButton);
    }

    /** Taps the row's controls, then picks the time (hour -1: none). */
    private void edit(View row, int[] taps, int hour, int minute) {
        for (int id : taps) {
            row.findViewById(id).performClick();
        }
        if (hour < 0) return;
        row.findViewById(R.id.showTimePickerButton).performClick();
        idle();
        // The picker just opened by the time button is the latest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void scheduleTimeAndSecurityPersistPerSlot() {
        startWithFan();
        ScheduleData unset = new ScheduleData(5);
        // A slot that has never been saved reads -1 for hours and minutes.
        assertEquals(-1, unset.hours);
        assertEquals(-1, unset.minutes);
        unset.hours = 7;
        unset.minutes = 5;
        unset.secure = true;
        unset.save();
        // A new instance with the same index loads what save() stored.
        ScheduleData read = new ScheduleData(5);
        assertEquals(7, read.hours);
        assertEquals(5, read.minutes);
        assertTrue(read.secure);
        // Saving slot 5 leaves slot 4 unset.
        assertEquals(-1, new ScheduleData(4).hours);
    }

    @Test
    public void scheduleWordEncodesAndDecodes() throws Exception {
        HunterDevice fan = startWithFan();
        // The encoder is private, so it is reached by reflection with its exact parameter types.
        Method encode = HunterDevice.class.getDeclaredMethod("ProtocolGetRawValueFromData",
                int.class, int.class, int.class, int.class, int.class, boolean.class, int.class);
        encode.setAccessible(true);
        int word = (Integer) encode.invoke(fan, 0x01, 0, 0, 14, 30, true, 3);
        // 0x1E in the minute field is the 30 passed in.
        assertEquals(0x1E032B, word);
        // Setting the second and third arguments to 1 adds 0xC00000 to the same word.
        assertEquals(0xDE032B, (int) (Integer) encode.invoke(fan, 0x01, 1, 1, 14, 30, true, 3));

        time24(true);
        ScheduleData s = fan.ProtocolGetValuesFromRawData(word, 0);
        assertEquals("14:30", s.getTime());
        assertEquals(0x1000000, s.getDay());
        assertTrue(s.getLight());
        assertEquals(3, s.getFan());
        assertTrue(s.isEnabled());
        // With the 24-hour setting on, hour 0 with minute 5 reads "12:05".
        assertEquals("12:05", fan.ProtocolGetValuesFromRawData(0x050100, 0).getTime());
        time24(false);
        // In 12-hour time hours get an AM/PM suffix with no leading zero, and hours 0 and 12 both
        // show as 12 ("12:05AM", "12:00PM").
        assertEquals("2:30PM", fan.ProtocolGetValuesFromRawData(word, 0).getTime());
        assertEquals("12:05AM", fan.ProtocolGetValuesFromRawData(0x050000, 0).getTime());
        assertEquals("9:10AM", fan.ProtocolGetValuesFromRawData(0x0A0090, 0).getTime());
        assertEquals("12:00PM", fan.ProtocolGetValuesFromRawData((Integer) encode.invoke(fan, 0x01, 0, 0, 12, 0, false, 1), 0).getTime());

        ScheduleData timer = new ScheduleData(0, 0, true, 2, 0x01, null, true);
        timer.setHours(18);
        timer.setMinutes(45);
        // The timer schedule goes to the fan and is read back after a poll.
        fan.setTimerSchedule(timer);
        poll();
        ScheduleData timerRead = fan.getTimerSchedule();
        assertEquals("6:45PM", timerRead.getTime());
        assertEquals(2, timerRead.getFan());
        assertTrue(timerRead.isEnabled());

        // 0xFE00 is 0x7F << 9, all seven day bits.
        ScheduleData secure = fan.ProtocolGetValuesFromRawData(0x400007 | 0xFE00, 0);
        assertEquals("SECURITY", secure.getTime());
        assertEquals(0, secure.getFan());
        assertEquals(0x1111111, secure.getDay());
        // The security word decodes to "SECURITY", fan 0, every day and not enabled.
        assertFalse(secure.isEnabled());
    }

    private void time24(boolean on) {
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, on ? "24" : "12");
    }

    private static void assertBackground(int drawable, View v) {
        // The background is matched by the drawable resource it was created from.
        assertEquals(drawable, shadowOf(v.getBackground()).getCreatedFromResId());
    }
}
