/*
 * Turns a list of Device objects into RecyclerView rows. Each Device gives its own view type and
 * fills its row, and the session's DeviceCreator builds the row views. The adapter holds the list
 * reference it was given. Every row shares the one click listener passed in by the owning
 * fragment.
 */
package com.gardevo.agilelink.fragments.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gardevo.agilelink.framework.Device;
import com.gardevo.agilelink.framework.SessionManager;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  View.OnClickListener _onClickListener;
  List<Device> _deviceList;

  public DeviceListAdapter(List<Device> deviceList, View.OnClickListener onClickListener) {
    _onClickListener = onClickListener;
    _deviceList = deviceList;
  }

  /**
   * A null list gives zero rows.
   */
  @Override
  public int getItemCount() { return _deviceList == null ? 0 : _deviceList.size(); }

  public Device getItem(int position) { return _deviceList.get(position); }

  @Override
  public int getItemViewType(int position) { return _deviceList.get(position).getItemViewType(); }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return SessionManager.sessionParameters().deviceCreator.viewHolderForViewType(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    _deviceList.get(position).bindViewHolder(holder);
    holder.itemView.setOnClickListener(_onClickListener);
    // All rows share one click listener, so the position goes in the tag
    holder.itemView.setTag(position);
  }
}
