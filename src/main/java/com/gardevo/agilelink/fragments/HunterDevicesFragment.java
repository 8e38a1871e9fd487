/*
 * Shows each device from the session's device manager as one page in a ViewPager with a circle
 * indicator, and each page is a HunterDeviceDetailFragment. The fragment registers as a
 * device-list and session listener when its view is created, and unregisters in onDestroyView.
 * Every list change and every resume rebuilds the adapter, so the pages match the current list.
 * LAN mode is turned off when the view is created and again on each resume.
 */
package com.gardevo.agilelink.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitenia.aaml.AylaLanMode;
import com.mitenia.aaml.AylaUser;
import com.gardevo.agilelink.MainActivity;
import com.gardevo.agilelink.R;
import com.gardevo.agilelink.framework.Device;
import com.gardevo.agilelink.framework.DeviceManager;
import com.gardevo.agilelink.framework.MenuHandler;
import com.gardevo.agilelink.framework.SessionManager;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Fragment to display list of all user's Device objects as slides, as well as ability
 * to act as a container to display an individual Device
 */
public class HunterDevicesFragment extends Fragment implements
        DeviceManager.DeviceListListener,
        SessionManager.SessionListener {

    private ViewPager devicesPager;
    private CirclePageIndicator pageIndicator;
    private DevicesSlidePagerAdapter adapter;
    private TextView noFansTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_devices, container, false);
        devicesPager = (ViewPager)rootView.findViewById(R.id.devicesPager);
        pageIndicator = (CirclePageIndicator)rootView.findViewById(R.id.devicesIndicator);
        noFansTextView = (TextView)rootView.findViewById(R.id.noFansTextView);

        // updateUI below replaces this adapter at once, so it is never shown.
        adapter = new DevicesSlidePagerAdapter(getChildFragmentManager());

        registerDeviceManager();
        SessionManager.addSessionListener(this);
        updateUI();

        AylaLanMode.disable();

        return rootView;
    }

    /**
     * The device manager is null until a session exists; in that case nothing happens here and
     * loginStateChanged calls this again after login. The result of refreshDeviceList comes back
     * through deviceListChanged.
     */
    private void registerDeviceManager() {
        if (SessionManager.deviceManager() != null) {
            MainActivity.getInstance().dismissWaitDialog();
            SessionManager.deviceManager().addDeviceListListener(this);
            SessionManager.deviceManager().refreshDeviceList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AylaLanMode.disable();

        // The current page is read before updateUI swaps in a new adapter, because a new adapter
        // starts again from the first page. Example: viewing page 2 of three devices restores page
        // 2; if the list has shrunk to two devices, the range check fails and the first page
        // stays.
        int desiredDeviceIndex = devicesPager.getCurrentItem();
        updateUI();
        if (desiredDeviceIndex >=0 && desiredDeviceIndex < adapter.getCount() &&
                SessionManager.deviceManager() != null && SessionManager.deviceManager().deviceList().size() > desiredDeviceIndex) {
            pageIndicator.setCurrentItem(desiredDeviceIndex);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener was added only if a manager existed, so removal needs the same check.
        if (SessionManager.deviceManager() != null)
            SessionManager.deviceManager().removeDeviceListListener(this);
        SessionManager.removeSessionListener(this);
    }

    @Override
    public void deviceListChanged() {
        MainActivity.getInstance().dismissWaitDialog();

        updateUI();

        // An empty list opens the add-device flow, so an account with no devices leads straight to
        // adding one.
        if (SessionManager.deviceManager().deviceList().size() == 0) {
            // If the device list becomes empty, let's offer the user the ability to add a the
            // first device to their account
            MenuHandler.handleAddDevice();
        }
    }

    private void updateUI() {
        // A fresh adapter forces every page fragment to be recreated from the current list,
        // instead of reusing pages built for an older list.
        adapter = new DevicesSlidePagerAdapter(getChildFragmentManager());
        devicesPager.setAdapter(adapter);
        pageIndicator.setViewPager(devicesPager);
    }

    @Override
    public void reachabilityChanged(int reachabilityStatus) {
        // do nothing
    }

    @Override
    public void loginStateChanged(boolean loggedIn, AylaUser aylaUser) {
        if (loggedIn)
            registerDeviceManager();
    }

    @Override
    public void lanModeChanged(boolean lanModeEnabled) {
        // do nothing
    }

    private class DevicesSlidePagerAdapter extends FragmentStatePagerAdapter {
        public DevicesSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position indexes directly into the device list; getCount reports that list's
            // size, so the pager only asks for positions inside it.
            Fragment frag = HunterDeviceDetailFragment.newInstance(
                    SessionManager.deviceManager().deviceList().get(position));
            return frag;
        }

        @Override
        public int getCount() {
            // Besides counting, this shows or hides the no-devices text, so the message follows
            // each count the pager queries. It returns 0 while the manager or its list is null.
            int deviceCount = 0;
            if (SessionManager.deviceManager() != null && SessionManager.deviceManager().deviceList() != null) {
                if (SessionManager.deviceManager().deviceList().size() == 0) {
                    noFansTextView.setVisibility(View.VISIBLE);
                } else {
                    noFansTextView.setVisibility(View.GONE);
                }
                deviceCount = SessionManager.deviceManager().deviceList().size();
            }
            return deviceCount;
        }
    }
}
