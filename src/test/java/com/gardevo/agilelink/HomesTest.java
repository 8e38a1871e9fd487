/*
 * Tests of the homes list. A home is stored as a JSON map from the home name to its room names,
 * kept in HunterDevice.homeJSON and in the "allHomes" entry. The tests check that the first visit
 * creates "Home" holding "Room1" and a matching group, and that added homes are listed. They also
 * check where a fresh start gets its homes: the user's datum is preferred over saved preferences,
 * and preferences are used when no datum exists.
 */
package com.gardevo.agilelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gardevo.agilelink.device.HunterDevice;
import com.gardevo.agilelink.fragments.HunterHomesFragment;
import com.gardevo.agilelink.fragments.adapters.HomeListAdapter;
import com.gardevo.agilelink.framework.SessionManager;
import com.mitenia.aaml.AylaDatum;
import com.mitenia.aaml.AylaUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomesTest extends AppTestSupport {

    private HomeListAdapter homes() {
        return (HomeListAdapter) list().getAdapter();
    }

    /**
     * Writes the homes JSON under "allHomes" in the same "MyPreferences" file the app reads, as if
     * an earlier run had saved it.
     */
    private static void savePreferences(String homes) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .edit().putString("allHomes", homes).commit();
    }

    @Test
    public void firstHomeHoldsRoom1AndAddedHomeIsListed() throws Exception {
        startApp();
        menu(R.id.action_homes);

        assertTrue(screen() instanceof HunterHomesFragment);
        assertEquals(1, homes().getItemCount());
        assertEquals("Home", homes().getItem(0));
        // A first visit with no saved homes creates the "Home" entry with "Room1" and also a
        // "Room1" group for the session.
        assertEquals("[\"Room1\"]", HunterDevice.homeJSON.getJSONArray("Home").toString());
        assertEquals("Room1", SessionManager.deviceManager().getGroupManager().getGroups().get(0).getGroupName());

        menu(R.id.action_add_home);
        answerDialog("Cabin");
        // The new home is appended, so "Cabin" appears at index 1 after "Home".
        assertEquals(2, homes().getItemCount());
        assertEquals("Cabin", homes().getItem(1));

        forgetLocalHomes();
        menu(R.id.action_homes);
        // Both homes return even with local state cleared, so adding "Cabin" also updated the
        // user's data.
        assertEquals(2, homes().getItemCount());
    }

    @Test
    public void userDatumComesBeforeSavedPreferences() {
        savePreferences("{\"Flat\":[]}");
        // Signs in with no handler before the app starts, so the "allHomes" datum can be created
        // on the account ahead of time.
        AylaUser.login(null, string(R.string.login_user), string(R.string.login_password));
        idle();
        AylaDatum datum = new AylaDatum();
        datum.key = "allHomes";
        datum.value = "{\"Villa\":[\"Den\"]}";
        AylaUser.getCurrent().createDatum(datum);
        startApp();
        menu(R.id.action_homes);

        // Only "Villa" is listed, so the datum replaced the saved "Flat" map and was not merged
        // with it.
        assertEquals(1, homes().getItemCount());
        assertEquals("Villa", homes().getItem(0));
    }

    @Test
    public void savedPreferencesServeWithoutUserDatum() {
        savePreferences("{\"Flat\":[\"Hall\"]}");
        startApp();
        menu(R.id.action_homes);

        assertEquals(1, homes().getItemCount());
        assertEquals("Flat", homes().getItem(0));
        // Homes loaded from preferences create no groups, so "Hall" has no matching group.
        assertTrue(SessionManager.deviceManager().getGroupManager().getGroups().isEmpty());
    }
}
