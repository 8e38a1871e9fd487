/*
 * Shows a list of device groups in a RecyclerView, one row per group, labelled with the group's
 * name. Row holders come from the session's device creator, and each bound row gets the shared
 * click listener and its position as the view tag, which a listener can pass to getItem to reach
 * the group.
 */
package com.gardevo.agilelink.fragments.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gardevo.agilelink.device.HunterDeviceViewHolder;
import com.gardevo.agilelink.framework.DeviceCreator;
import com.gardevo.agilelink.framework.DeviceGroup;
import com.gardevo.agilelink.framework.SessionManager;

import java.util.List;

public class RoomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final String LOG_TAG = RoomListAdapter.class.getSimpleName();

  View.OnClickListener _onClickListener;
  List<DeviceGroup> roomList;
  @Override
  public int getItemViewType(int position){
    // Every row reports the fan row view type, so each holder comes from the device creator for
    // that single type. The cast to HunterDeviceViewHolder below relies on this.
    return DeviceCreator.ITEM_VIEW_TYPE_HUNTER_DEVICE;
  }

  public RoomListAdapter(List<DeviceGroup> roomList, View.OnClickListener onClickListener) {
    _onClickListener = onClickListener;
    this.roomList = roomList;
  }

  @Override
  public int getItemCount() { return roomList == null ? 0 : roomList.size(); }

  public DeviceGroup getItem(int position) { return roomList.get(position); }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    return SessionManager.sessionParameters().deviceCreator.viewHolderForViewType(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

      DeviceGroup room = roomList.get(position);
      holder.itemView.setOnClickListener(_onClickListener);
      // The position is fixed at bind time; after an insert or removal without rebinding, the tag
      // points at the wrong group.
      holder.itemView.setTag(position);
      HunterDeviceViewHolder rowHolder = (HunterDeviceViewHolder) holder;
      rowHolder.controllersLabel.setText(room.getGroupName());
  }
}
