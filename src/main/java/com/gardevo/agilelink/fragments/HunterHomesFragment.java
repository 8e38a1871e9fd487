/*
 * Lists the user's homes, taken from the keys of HunterDevice.homeJSON, and reuses the
 * RecyclerView and empty view that AllDevicesFragment sets up. When the view is created it asks
 * HunterDevice for the homes, redraws at once from whatever is cached, and redraws again when the
 * handler receives a message. Tapping a row opens HunterRoomsFragment for that home, and an
 * options-menu action adds a new home by name. The inherited device-list and status callbacks are
 * overridden to do nothing, so only home data drives this list.
 */
package com.gardevo.agilelink.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.gardevo.agilelink.MainActivity;
import com.gardevo.agilelink.R;
import com.gardevo.agilelink.device.HunterDevice;
import com.gardevo.agilelink.fragments.adapters.HomeListAdapter;
import com.gardevo.agilelink.framework.Device;

import java.util.Iterator;
import java.util.Vector;

/**
 * Fragment that lists the user's homes
 */
public class HunterHomesFragment extends AllDevicesFragment {

    private static final String LOG_TAG = "DeviceGroupsFragment";

    private HorizontalScrollView _buttonScrollView;

    private HomeListAdapter adapter;

    public static HunterHomesFragment newInstance() {
        return new HunterHomesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The handler ignores the message contents; any message triggers a redraw from homeJSON.
        // It is created in onCreateView, so it is bound to the main thread's looper and the redraw
        // runs on the UI thread.
        HunterDevice.getHomes(new Handler() {
            public void handleMessage(Message msg) {
                updateDeviceList();
            } });

        LinearLayout buttonTray = (LinearLayout) rootView.findViewById(R.id.button_tray);
        // The parent layout's button tray is not used for homes.
        buttonTray.setVisibility(View.GONE);
        _buttonScrollView = (HorizontalScrollView) rootView.findViewById(R.id.button_scroll_view);

        updateDeviceList();

        System.out.println("Hunter creating homes 1");

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_homes, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_add_home: {
                onAddHome();
                handled = true;
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }

    @Override
    public void updateDeviceList() {
        // Rows appear only when homeJSON has at least one key; a null or empty object shows the
        // create-a-home prompt. The rows follow the object's key iteration order.
        if (HunterDevice.homeJSON != null && HunterDevice.homeJSON.keys().hasNext()) {
            Vector<String> homes = new Vector<String>();
            Iterator<String> iter = HunterDevice.homeJSON.keys();
            while (iter.hasNext()) { homes.add(iter.next()); }
            adapter = new HomeListAdapter(homes,this);
            _recyclerView.setAdapter(adapter);
            _emptyView.setText("We have homes");
            _recyclerView.setVisibility(View.VISIBLE);
            _emptyView.setVisibility(View.GONE);

        } else {
            _emptyView.setText("Please create a home");
            _recyclerView.setVisibility(View.GONE);
            _emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void deviceListChanged() {
    }

    @Override
    public void statusUpdated(Device device, boolean statusChanged) {
    }

    @Override
    protected void handleItemClick(final View v) {
        // Relies on the clicked row view carrying its Integer position in the adapter as its tag.
        int itemIndex = (int) v.getTag();
        String home = adapter.getItem(itemIndex);
        // The chosen home name is set on the new fragment before it is pushed, so the rooms screen
        // knows which home to show.
        if (home != null) {
            HunterRoomsFragment frag = HunterRoomsFragment.newInstance();
            frag.selectedHome = home;
            MainActivity.getInstance().pushFragment(frag);
        }
    }

    /**
     * Shows a dialog with one name field and the keyboard already open. On Add Home the entered
     * text is passed to HunterDevice.addHome, even when it is empty, and the list is then redrawn
     * from homeJSON right away.
     */
    protected void onAddHome() {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        View dialogLayout = factory.inflate(R.layout.dialog_add_group, null);
        final EditText et = (EditText)dialogLayout.findViewById(R.id.group_name);
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle("Add new home")
                .setView(dialogLayout)
                .setPositiveButton("Add Home", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        System.out.println("Added home");

                        if (et.getText() != null) {
                            HunterDevice.addHome(et.getText().toString());
                        }
                        updateDeviceList();

                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dlg.show();

    }

}
