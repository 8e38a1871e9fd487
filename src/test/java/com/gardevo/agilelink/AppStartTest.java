/*
 * Robolectric tests of the app's first screen after it starts and signs in. With one fan on the
 * account, the devices screen shows a page for that fan. With no fans, the add-device screen is
 * pushed over an empty devices screen. The last test destroys the activity while a new sign-in is
 * pending, and it passes only if the late login reply throws nothing.
 */
package com.gardevo.agilelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gardevo.agilelink.fragments.AddDeviceFragment;
import com.gardevo.agilelink.fragments.HunterDeviceDetailFragment;
import com.gardevo.agilelink.fragments.HunterDevicesFragment;
import com.gardevo.agilelink.framework.SessionManager;
import com.mitenia.aaml.AylaUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Test
    public void signsInAndShowsEachFanAsAPage() {
        // The fan is registered before the activity exists, so the devices screen built at start
        // finds exactly one device.
        addFanToAccount();
        startApp();

        assertEquals(string(R.string.login_user), AylaUser.getCurrent().email);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen() instanceof HunterDevicesFragment);
        View root = screen().getView();
        assertEquals(1, ((ViewPager) root.findViewById(R.id.devicesPager)).getAdapter().getCount());
        assertEquals(View.GONE, root.findViewById(R.id.noFansTextView).getVisibility());
        boolean fanPage = false;
        // The pager's pages are held by the devices screen's child fragment manager, so a detail
        // fragment found there shows the fan got its page.
        for (Fragment f : screen().getChildFragmentManager().getFragments()) {
            fanPage |= f instanceof HunterDeviceDetailFragment;
        }
        assertTrue(fanPage);
    }

    @Test
    public void emptyAccountOpensTheAddFanScreen() {
        startApp();

        assertTrue(screen() instanceof AddDeviceFragment);
        // A single back-stack entry means the add screen sits over the devices screen, which Back
        // then reveals with its no-fans text showing.
        assertEquals(1, app.get().getSupportFragmentManager().getBackStackEntryCount());
        app.get().onBackPressed();
        idle();
        assertTrue(screen() instanceof HunterDevicesFragment);
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.noFansTextView).getVisibility());
    }

    @Test
    public void screensCloseWhileANewSignInRuns() {
        addFanToAccount();
        startApp();
        closeWhileSigningIn();
        startApp();
        menu(R.id.action_homes);
        // The second close happens after opening the first home, so a deeper screen stack is also
        // torn down while sign-in runs.
        tapRow(0);
        closeWhileSigningIn();
    }

    private void closeWhileSigningIn() {
        SessionManager.startSession(string(R.string.login_user), string(R.string.login_password));
        // The activity is destroyed before idle delivers the login reply, so the reply arrives
        // after the screens are gone. Setting app to null makes closeApp skip a second destroy.
        app.pause().stop().destroy();
        app = null;
        idle();
    }
}
