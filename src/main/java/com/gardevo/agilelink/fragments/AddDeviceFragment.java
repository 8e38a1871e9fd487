package com.gardevo.agilelink.fragments;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.aaml.AylaDevice;
import com.gardevo.agilelink.MainActivity;
import com.gardevo.agilelink.R;
import com.gardevo.agilelink.framework.SessionManager;

/**
 * Adds a fan: asks for the Wi-Fi password, security and the fan's PIN through HunterAddConfDialog,
 * sets the fan up on the current Wi-Fi network and registers it with the hashed PIN.
 */
public class AddDeviceFragment extends Fragment implements HunterAddConfDialog.ConfParamDelegate {

    // The PIN as typed, kept by HunterAddConfDialog when it hashes it.
    public static String devicePinCache;

    private HunterAddConfDialog _confDialog;
    private TextView _statusText;
    private String _ssid;

    public static AddDeviceFragment newInstance() {
        return new AddDeviceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_device, container, false);
        _statusText = (TextView) v.findViewById(R.id.add_device_status);

        // The SSID comes in quotes when it is readable as text; without a network it is unknown,
        // and the fan cannot be set up.
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        _ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        if (WifiManager.UNKNOWN_SSID.equals(_ssid)) {
            _ssid = "";
        }

        _confDialog = new HunterAddConfDialog();
        _confDialog.currentWifiSSID = _ssid;
        _confDialog.delegate = this;
        _confDialog.show(getFragmentManager(), "confDialog");

        return v;
    }

    @Override
    public void chooseConfParams(String wifiPassword, final String devicePin, int wifiSecurity) {
        _statusText.setText(R.string.add_fan_working);
        AylaDevice.setupNewDevice(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 0) {
                    failed();
                    return;
                }
                AylaDevice device = (AylaDevice) msg.obj;
                device.registrationToken = devicePin;
                device.registerNewDevice(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what != 0) {
                            failed();
                            return;
                        }
                        SessionManager.deviceManager().refreshDeviceList();
                        _confDialog.dismiss();
                        MainActivity.getInstance().popBackstackToRoot();
                    }
                });
            }
        }, _ssid, wifiPassword, wifiSecurity);
    }

    private void failed() {
        _statusText.setText(R.string.add_fan_prompt);
        Toast.makeText(MainActivity.getInstance(), R.string.add_fan_failed, Toast.LENGTH_LONG).show();
    }
}
