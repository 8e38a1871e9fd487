/*
 * Checks that groups created in different app runs are pushed, then read back after a restart in
 * creation order and with their member fans.
 */
package com.gardevo.agilelink.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardevo.agilelink.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupManagerTest extends AppTestSupport {

    private static GroupManager groups() {
        return SessionManager.deviceManager().getGroupManager();
    }

    private void restartApp() {
        // The running app is paused, stopped and destroyed before startApp(), so each read below
        // follows a fresh start.
        app.pause().stop().destroy();
        startApp();
    }

    @Test
    public void groupsArePushedAndReadBackWithTheirFans() {
        addFanToAccount();
        startApp();
        Device fan = SessionManager.deviceManager().deviceList().get(0);
        groups().createGroup("Den", Collections.singletonList(fan));
        // Den goes up through pushGroupList, while Hall and Attic each go through their own
        // pushToServer; all three paths must survive the restarts.
        groups().pushGroupList();
        groups().createGroup("Hall", null).pushToServer();

        restartApp();
        groups().createGroup("Attic", null).pushToServer();
        restartApp();

        List<DeviceGroup> read = groups().getGroups();
        // The order expected is Den, Hall, Attic, so index 1 is Hall, which was created without
        // fans.
        assertEquals(3, read.size());
        assertEquals("Den", read.get(0).getGroupName());
        assertEquals("Attic", read.get(2).getGroupName());
        // The fan is looked up again after the restart and compared by equals with the group's
        // members.
        fan = SessionManager.deviceManager().deviceList().get(0);
        assertTrue(read.get(0).isDeviceInGroup(fan));
        assertFalse(read.get(1).isDeviceInGroup(fan));
        assertEquals(Collections.singletonList(fan), read.get(0).getDevices());
    }
}
