package com.gardevo.agilelink.framework;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitenia.aaml.AylaDevice;
import com.gardevo.agilelink.R;
import com.gardevo.agilelink.device.HunterDevice;
import com.gardevo.agilelink.device.HunterDeviceViewHolder;

/**
 * Makes the app's Device for each SDK device, and the list rows for each view type.
 */
public class DeviceCreator {
    /** The view type of a HunterDevice row (HunterDevice.getItemViewType). */
    public static final int ITEM_VIEW_TYPE_HUNTER_DEVICE = 4;

    public Device deviceForAylaDevice(AylaDevice aylaDevice) {
        return new HunterDevice(aylaDevice);
    }

    public RecyclerView.ViewHolder viewHolderForViewType(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_HUNTER_DEVICE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hunter_device_row, parent, false);
            return new HunterDeviceViewHolder(v);
        }
        return null;
    }
}
