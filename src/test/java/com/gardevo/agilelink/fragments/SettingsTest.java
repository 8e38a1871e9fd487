/*
 * Walks the fan's settings screen. It checks the exclusive summer and winter switches, the dimming
 * and sound switches reaching the fan after a poll, the about box text, a rename that is cut short
 * on screen and at the service, and moving the fan into a room. It ends with removal, which
 * empties the device list locally and at the service and returns to the add-fan screen.
 */
package com.gardevo.agilelink.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.gardevo.agilelink.R;
import com.gardevo.agilelink.device.HunterDevice;
import com.gardevo.agilelink.framework.GroupManager;
import com.gardevo.agilelink.framework.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends ScreenTestBase {

    @Test
    public void settingsWriteToFanRenameMoveAndRemove() {
        HunterDevice fan = startWithFan();
        View v = openFromDetail(R.id.set).getView();
        Switch summer = v.findViewById(R.id.summerSwitch);
        Switch winter = v.findViewById(R.id.winterSwitch);
        assertTrue(summer.isChecked());
        assertFalse(winter.isChecked());

        // either season switch turned off leaves the fan in the season the screen shows
        summer.performClick();
        assertTrue(winter.isChecked());
        poll();
        assertTrue(fan.isUpDraft());
        winter.performClick();
        assertTrue(summer.isChecked());
        poll();
        assertFalse(fan.isUpDraft());

        v.findViewById(R.id.dimableSwitch).performClick();
        v.findViewById(R.id.soundSwitch).performClick();
        poll();
        assertTrue(fan.isDimming());
        assertTrue(fan.isAudioFeedback());

        v.findViewById(R.id.aboutButton).performClick();
        // The message joins model and MCU version from the device with a fixed ECM line.
        assertEquals("Device Model: " + fan.getDevice().model + "\nMCU Version: " + fan.getDevice().swVersion
                + "\nECM Version: 3.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        v.findViewById(R.id.editController).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Living Room Fan");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The 15-character name is kept as its first 13 characters, on screen and at the service.
        assertEquals("Living Room F", ((TextView) v.findViewById(R.id.ContorllerRename)).getText().toString());
        assertEquals("Living Room F", serviceFans()[0].productName);

        v.findViewById(R.id.roomButton).performClick();
        // With no rooms yet, the room button only shows a toast.
        assertEquals(activity.getString(R.string.no_devices), ShadowToast.getTextOfLatestToast());
        GroupManager rooms = SessionManager.deviceManager().getGroupManager();
        rooms.createGroup("Kitchen", null);
        rooms.createGroup("Bedroom", null);
        v.findViewById(R.id.roomButton).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the choice list is the second room created, Bedroom.
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Room: Bedroom", ((TextView) v.findViewById(R.id.roomText)).getText().toString());
        assertTrue(rooms.getGroups().get(1).isDeviceInGroup(fan));
        // The fan joins only the chosen room.
        assertFalse(rooms.getGroups().get(0).isDeviceInGroup(fan));

        v.findViewById(R.id.removeButton).performClick();
        idle();
        // Removing the fan closes the settings screen.
        assertNull(find(HunterSettingFragment.class));
        assertEquals(0, SessionManager.deviceManager().deviceList().size());
        assertEquals(0, serviceFans().length);
        // With no fans left, the app goes back to the add-fan screen.
        assertTrue(screen() instanceof AddDeviceFragment);
    }
}
