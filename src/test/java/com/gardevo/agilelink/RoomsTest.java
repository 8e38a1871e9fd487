/*
 * Tests of a home's rooms. Rooms are names in the home's JSON list, and each one is matched to a
 * group of the signed-in session's group manager. The tests add rooms through the add-group dialog
 * and follow a room to its fans and a fan to its details. They also check that matching ignores
 * case, that the all-devices name is refused, and that renaming a home moves its room list under
 * the new name.
 */
package com.gardevo.agilelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardevo.agilelink.device.HunterDevice;
import com.gardevo.agilelink.fragments.DeviceGroupsFragment;
import com.gardevo.agilelink.fragments.HunterDeviceDetailFragment;
import com.gardevo.agilelink.fragments.HunterRoomsFragment;
import com.gardevo.agilelink.fragments.adapters.HomeListAdapter;
import com.gardevo.agilelink.fragments.adapters.RoomListAdapter;
import com.gardevo.agilelink.framework.GroupManager;
import com.gardevo.agilelink.framework.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest extends AppTestSupport {

    private RoomListAdapter rooms() {
        return (RoomListAdapter) list().getAdapter();
    }

    private GroupManager groups() {
        return SessionManager.deviceManager().getGroupManager();
    }

    /**
     * Opens the homes list and taps its only row, "Home", which lands on that home's rooms screen.
     */
    private void openFirstHome() {
        startApp();
        menu(R.id.action_homes);
        tapRow(0);
    }

    @Test
    public void newRoomIsListedAndOpensItsFansAndAFanItsDetails() {
        addFanToAccount();
        openFirstHome();
        assertTrue(screen() instanceof HunterRoomsFragment);

        menu(R.id.action_add_device_group);
        answerDialog("Kitchen");
        // The new room follows "Room1", so "Kitchen" sits at index 1.
        assertEquals(2, rooms().getItemCount());
        assertEquals("Kitchen", rooms().getItem(1).getGroupName());

        // The fan is put into the room's group directly rather than through the screens, so the
        // room's list has one fan to show.
        rooms().getItem(1).addDevice(SessionManager.deviceManager().deviceList().get(0));
        tapRow(1);
        assertTrue(screen() instanceof DeviceGroupsFragment);
        assertEquals(1, list().getAdapter().getItemCount());
        tapRow(0);
        assertTrue(screen() instanceof HunterDeviceDetailFragment);
    }

    @Test
    public void roomsMatchGroupsWithoutCaseAndAllDevicesIsRefused() throws Exception {
        openFirstHome();
        groups().createGroup("Garage", null);
        // "Garage" exists as a group but is not in the home's room list, so only "Room1" is shown.
        assertEquals(1, rooms().getItemCount());

        menu(R.id.action_add_device_group);
        answerDialog("room1");
        // "room1" differs from "Room1" only in case and matches that group: the count stays 2
        // ("Room1" and "Garage") while the name is still added to the home's rooms.
        assertEquals(2, groups().getGroups().size());
        assertEquals("room1", HunterDevice.homeJSON.getJSONArray("Home").getString(1));

        menu(R.id.action_add_device_group);
        answerDialog(string(R.string.all_devices));
        // The all-devices name is refused with a toast, and no group is created for it.
        assertEquals(string(R.string.invalid_group_name), ShadowToast.getTextOfLatestToast());
        assertEquals(2, groups().getGroups().size());
    }

    @Test
    public void renamedHomeKeepsItsRooms() throws Exception {
        openFirstHome();
        menu(R.id.action_rename_home);
        answerDialog("Main");

        assertEquals("Room1", rooms().getItem(0).getGroupName());
        // The room list moved under the new key "Main" unchanged, and the old "Home" key was
        // removed.
        assertEquals("[\"Room1\"]", HunterDevice.homeJSON.getJSONArray("Main").toString());
        assertFalse(HunterDevice.homeJSON.has("Home"));

        forgetLocalHomes();
        menu(R.id.action_homes);
        // "Main" is listed with local state cleared, so the rename also reached the user's data.
        assertEquals("Main", ((HomeListAdapter) list().getAdapter()).getItem(0));
    }
}
