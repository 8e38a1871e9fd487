/*
 * Checks that the fan's state changes only when polling reads it back, not when the local setter
 * is called. It also checks that status listeners hear of each poll, whether or not anything
 * changed.
 */
package com.gardevo.agilelink.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardevo.agilelink.AppTestSupport;
import com.gardevo.agilelink.device.HunterDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest extends AppTestSupport {

    @Test
    public void pollingKeepsFanStateCurrentAndReportsChanges() {
        addFanToAccount();
        startApp();
        final List<Boolean> reports = new ArrayList<Boolean>();
        SessionManager.deviceManager().addDeviceStatusListener(new Device.DeviceStatusListener() {
            @Override
            public void statusUpdated(Device device, boolean changed) {
                reports.add(changed);
            }
        });
        HunterDevice fan = (HunterDevice) SessionManager.deviceManager().deviceList().get(0);
        assertFalse(fan.isFanState());

        fan.setFanState(true);
        idle();
        // Right after setFanState(true) and idling, the object still reads false; the setter alone
        // does not change it.
        assertFalse(fan.isFanState());
        // Within five seconds of looper time, a poll brings the new state in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(fan.isFanState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Two reports reach the listener: the first with a change and the second with none.
        // Reports from before the listener was added are not in the list.
        assertEquals(Arrays.asList(true, false), reports);
    }
}
