/*
 * Lists devices in a RecyclerView and keeps that list current. onCreateView registers with the
 * session's device manager for list and status events, and onDestroyView unregisters. Each list
 * change rebuilds the adapter through updateDeviceList and showDevices. Subclasses override
 * updateDeviceList to supply their own items while reusing showDevices and the click path. Status
 * events only redraw the existing rows and never rebuild the list.
 */
package com.gardevo.agilelink.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardevo.agilelink.MainActivity;
import com.gardevo.agilelink.R;
import com.gardevo.agilelink.fragments.adapters.DeviceListAdapter;
import com.gardevo.agilelink.framework.Device;
import com.gardevo.agilelink.framework.DeviceManager;
import com.gardevo.agilelink.framework.SessionManager;

import java.util.List;

/**
 * Fragment that lists the user's devices. A tap on a row opens the device's details. Base of the
 * homes, rooms and room screens, which list their own items.
 */
public class AllDevicesFragment extends Fragment implements
        DeviceManager.DeviceListListener,
        Device.DeviceStatusListener,
        View.OnClickListener {

    protected RecyclerView _recyclerView;
    protected TextView _emptyView;
    protected DeviceListAdapter _adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_devices, container, false);
        _recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        _recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        _emptyView = (TextView) rootView.findViewById(R.id.empty);

        // Without a session there is nothing to listen to. updateDeviceList then passes null, and
        // showDevices shows the empty text.
        if (SessionManager.deviceManager() != null) {
            SessionManager.deviceManager().addDeviceListListener(this);
            SessionManager.deviceManager().addDeviceStatusListener(this);
        }
        // Fills the view from whatever list the manager holds now; later lists arrive through
        // deviceListChanged.
        updateDeviceList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callbacks write to this view's RecyclerView, so they must stop with the view. The
        // manager skips duplicate adds, so registering again in the next onCreateView is harmless.
        if (SessionManager.deviceManager() != null) {
            SessionManager.deviceManager().removeDeviceListListener(this);
            SessionManager.deviceManager().removeDeviceStatusListener(this);
        }
    }

    public void updateDeviceList() {
        showDevices(SessionManager.deviceManager() != null ? SessionManager.deviceManager().deviceList() : null);
    }

    /**
     * Shows the devices as rows, or the empty text when there are none.
     */
    protected void showDevices(List<Device> devices) {
        // A fresh adapter on every call takes up the current list reference. A null list counts as
        // zero rows in DeviceListAdapter.getItemCount.
        _adapter = new DeviceListAdapter(devices, this);
        _recyclerView.setAdapter(_adapter);
        if (_adapter.getItemCount() == 0) {
            _emptyView.setText(R.string.no_fans);
            _recyclerView.setVisibility(View.GONE);
            _emptyView.setVisibility(View.VISIBLE);
        } else {
            _recyclerView.setVisibility(View.VISIBLE);
            _emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void deviceListChanged() {
        updateDeviceList();
    }

    @Override
    public void statusUpdated(Device device, boolean changed) {
        // changed is false when a poll found the connection status and every property value
        // unchanged, so the redraw is skipped. _adapter is null only before showDevices has run.
        if (changed && _adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        handleItemClick(v);
    }

    /**
     * The tag is the position set when the row was bound by the adapter now in place, because
     * showDevices swaps adapters and the rows are bound again.
     */
    protected void handleItemClick(View v) {
        // The row's tag holds its position
        Device device = _adapter.getItem((int) v.getTag());
        MainActivity.getInstance().pushFragment(device.getDetailsFragment());
    }
}
