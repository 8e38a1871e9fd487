/*
 * Walks the add-fan dialog as a new user on a Wi-Fi network would. It checks the PIN field's dash
 * formatting, the two refusals before a security type is picked, and a successful add that lands
 * on the fans screen with one page and then two. It also swaps the dialog's delegate to capture
 * the password, transformed PIN and security code it would send. Finally it covers a failed add
 * with no Wi-Fi, which leaves the dialog in place.
 */
package com.gardevo.agilelink.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardevo.agilelink.R;
import com.gardevo.agilelink.framework.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AddFanTest extends ScreenTestBase {

    @Test
    public void newUserAddsFanOnCurrentWifi() {
        start("Home");
        assertTrue(screen() instanceof AddDeviceFragment);
        View d = confDialog().getView();
        // The prompt names the SSID that start("Home") set on the shadow WifiManager.
        assertEquals("Password for WIFI network Home", ((TextView) d.findViewById(R.id.textView2)).getText().toString());

        EditText pin = d.findViewById(R.id.accessoryPin);
        // Dashes are inserted as digits arrive: "1234567" becomes "123-45-67".
        type(pin, "1234567");
        assertEquals("123-45-67", pin.getText().toString());
        // Three single deletions take "123-45-67" (9 characters) to "123-4" (5), so a dash left at
        // the end goes with the digit before it.
        for (int i = 0; i < 3; i++) {
            pin.getText().delete(pin.length() - 1, pin.length());
        }
        assertEquals("123-4", pin.getText().toString());
        // An eighth digit lengthens the last group instead of starting a new one.
        type(pin, "5678");
        assertEquals("123-45-678", pin.getText().toString());

        View add = d.findViewById(R.id.provisionButton);
        add.performClick();
        // With no network password, the add is refused with this toast.
        assertEquals("Incomplete fields. Please fill and select all fields", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.networkPassword)).setText("secret");
        add.performClick();
        // With a password but no security type, a second toast appears; after idling, still no
        // device has been added.
        assertEquals(2, ShadowToast.shownToastCount());
        idle();
        assertEquals(0, SessionManager.deviceManager().deviceList().size());

        // Choosing a security type is the last missing field, so this add goes through.
        d.findViewById(R.id.radioButton3).performClick();
        add.performClick();
        idle();
        // The PIN is kept in the static cache in its dashed form.
        assertEquals("123-45-678", AddDeviceFragment.devicePinCache);
        assertNull(find(HunterAddConfDialog.class));
        assertTrue(screen() instanceof HunterDevicesFragment);
        assertEquals(1, SessionManager.deviceManager().deviceList().size());
        View fans = screen().getView();
        assertEquals(1, ((ViewPager) fans.findViewById(R.id.devicesPager)).getAdapter().getCount());
        // With a fan present, the "no fans" text is removed from the layout.
        assertEquals(View.GONE, fans.findViewById(R.id.noFansTextView).getVisibility());

        // a second fan through the menu: the fans screen comes back with two pages
        menu(R.id.action_add_fan);
        addFanOnScreen();
        // The new fan is only seen at the device manager's next poll, every 5 s.
        poll();
        assertTrue(screen() instanceof HunterDevicesFragment);
        assertEquals(2, ((ViewPager) screen().getView().findViewById(R.id.devicesPager)).getAdapter().getCount());
    }

    @Test
    public void pinIsHashedDigitByDigitAndSecurityCoded() {
        start("Home");
        HunterAddConfDialog dialog = confDialog();
        final String[] sent = new String[1];
        // The delegate is replaced so the click's payload is captured instead of being
        // provisioned.
        dialog.delegate = (password, pin, security) -> sent[0] = password + " " + pin + " " + security;
        View d = dialog.getView();
        ((EditText) d.findViewById(R.id.networkPassword)).setText("pw");
        type((EditText) d.findViewById(R.id.accessoryPin), "0123456789");
        d.findViewById(R.id.radioButton4).performClick();
        d.findViewById(R.id.provisionButton).performClick();
        // The PIN reaches the delegate transformed rather than as typed; radioButton4 is sent as
        // security code 5.
        assertEquals("pw hYZQlkAIUm 5", sent[0]);
    }

    @Test
    public void setupWithoutWifiFailsWithToast() {
        // Null SSID: no Wi-Fi connection is set, so provisioning fails.
        start(null);
        View d = confDialog().getView();
        ((EditText) d.findViewById(R.id.networkPassword)).setText("secret");
        type((EditText) d.findViewById(R.id.accessoryPin), "12345678");
        d.findViewById(R.id.radioButton).performClick();
        d.findViewById(R.id.provisionButton).performClick();
        idle();
        assertEquals(activity.getString(R.string.add_fan_failed), ShadowToast.getTextOfLatestToast());
        // After a failed add, the dialog stays added so the user can retry.
        assertTrue(confDialog().isAdded());
        assertEquals(0, SessionManager.deviceManager().deviceList().size());
    }
}
