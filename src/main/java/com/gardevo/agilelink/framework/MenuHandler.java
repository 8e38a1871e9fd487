/*
 * Opens the add-device screen from a menu by pushing a new AddDeviceFragment onto the running
 * MainActivity.
 */
package com.gardevo.agilelink.framework;

import com.gardevo.agilelink.MainActivity;
import com.gardevo.agilelink.fragments.AddDeviceFragment;

/**
 * Actions offered from menus.
 */
public class MenuHandler {

    public static void handleAddDevice() {
        MainActivity.getInstance().pushFragment(AddDeviceFragment.newInstance());
    }
}
