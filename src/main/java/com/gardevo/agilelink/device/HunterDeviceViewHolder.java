/*
 * Holds the two text views of one device row, looked up once when the holder is built so that
 * binding code can set their text directly without searching the layout again.
 */
package com.gardevo.agilelink.device;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gardevo.agilelink.R;

/**
 * View Holder for a Hunter Device
 */
public class HunterDeviceViewHolder extends RecyclerView.ViewHolder {
    public TextView roomsLabel;
    public TextView controllersLabel;

    public HunterDeviceViewHolder(View itemView) {
        super(itemView);
        roomsLabel = (TextView) itemView.findViewById(R.id.rooms);
        controllersLabel = (TextView) itemView.findViewById(R.id.controllers);
    }
}
