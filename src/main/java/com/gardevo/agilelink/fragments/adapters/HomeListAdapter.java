/*
 * Shows a list of home names in a RecyclerView, one row per string. Row holders come from the
 * session's device creator, and each bound row gets the name in its controllers label, the shared
 * click listener, and its position as the view tag, which a listener can pass to getItem.
 */
package com.gardevo.agilelink.fragments.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gardevo.agilelink.device.HunterDeviceViewHolder;
import com.gardevo.agilelink.framework.DeviceCreator;
import com.gardevo.agilelink.framework.SessionManager;

import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final String LOG_TAG = HomeListAdapter.class.getSimpleName();

  View.OnClickListener _onClickListener;
  List<String> homeList;
  @Override
  public int getItemViewType(int position){
    // Every row reports the fan row view type, so onCreateViewHolder always asks the device
    // creator for that one type.
    return DeviceCreator.ITEM_VIEW_TYPE_HUNTER_DEVICE;
  }

  public HomeListAdapter(List<String> homeList, View.OnClickListener onClickListener) {
    _onClickListener = onClickListener;
    this.homeList = homeList;
  }

  @Override
  public int getItemCount() { return homeList == null ? 0 : homeList.size(); }

  public String getItem(int position) { return homeList.get(position); }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    return SessionManager.sessionParameters().deviceCreator.viewHolderForViewType(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

      String home = homeList.get(position);
      holder.itemView.setOnClickListener(_onClickListener);
      // The tag holds the position, boxed as an Integer, at bind time; it goes stale if rows shift
      // without being rebound.
      holder.itemView.setTag(position);
      HunterDeviceViewHolder rowHolder = (HunterDeviceViewHolder) holder;
      rowHolder.controllersLabel.setText(home);
  }
}
