/*
 * Collects a Wi-Fi password, a security type and a device PIN in a dialog with no title, then
 * passes them to a delegate when the provision button is pressed. The PIN field inserts and
 * removes dashes as the user types. The last password and security choice are kept in static
 * fields, so a later dialog opens already filled in. The PIN is handed on in substituted form,
 * while the typed form is cached on AddDeviceFragment. The delegate and currentWifiSSID are read
 * by this dialog and should be set before it is shown.
 */
package com.gardevo.agilelink.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevo.agilelink.MainActivity;
import com.gardevo.agilelink.R;

/**
 * Dialog used for providing device configuration parameters
 */
public class HunterAddConfDialog extends DialogFragment {

    private TextView wifiNetworkName;
    private EditText wifiPassword;
    private EditText devicePin;
    private int wifiSecurity;
    private RadioButton noSecurity;
    private RadioButton wepSecurity;
    private RadioButton wpaSecurity;
    private RadioButton wapMixedSecurity;

    /**
     * These are static so that they outlive any one dialog instance. They are written on each
     * successful submit and read in onCreateView to prefill the form; -1 means no security choice
     * has been saved yet.
     */
    public static String savedWifiPassword;
    public static int savedWifiSecurity = -1;

    public String currentWifiSSID;

    /**
     * Receives the password, the substituted PIN and the security code: 0 for none, 1 for WEP, 4
     * for WPA and 5 for WPA mixed.
     */
    public interface ConfParamDelegate {
        void chooseConfParams(String wifiPassword, String devicePin, int wifiSecurity);
    }

    public ConfParamDelegate delegate = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before the content view is attached, because a window only accepts
        // requestFeature before its content is set.
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);

        View contentView = inflater.inflate(R.layout.dialog_add_conf, container, false);

        wifiNetworkName = (TextView) contentView.findViewById(R.id.textView2);
        wifiNetworkName.setText("Password for WIFI network " + currentWifiSSID);
        wifiPassword = (EditText) contentView.findViewById(R.id.networkPassword);
        devicePin = (EditText) contentView.findViewById(R.id.accessoryPin);
        devicePin.setHint("xxx-xx-xxx");
        devicePin.setInputType(InputType.TYPE_CLASS_PHONE);
        devicePin.addTextChangedListener(new TextWatcher() {
            // Length of the text after the previous edit; comparing it with the new length tells
            // typing apart from deleting.
            int lastCount = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isBackwards = lastCount > s.length();

                System.out.println("HunterDialog afterTextChanged " + s.length() + " " + lastCount + " " + isBackwards);

                // Example of typing: "12" becomes "123", length 3, not backwards, so a dash is
                // appended to give "123-". The append calls this method again at length 4, which
                // is neither 3 nor 6, so nothing more changes. Example of deleting: backspacing
                // "123-" to "123" gives length 3 with lastCount 4, so the "3" is also removed,
                // leaving "12".
                if (s.length() == 3 || s.length() == 6) {
                    if (!isBackwards) {
                        s.append('-');
                    } else {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                lastCount = s.length();
            }
        });
        noSecurity = (RadioButton) contentView.findViewById(R.id.radioButton);
        wepSecurity = (RadioButton) contentView.findViewById(R.id.radioButton2);
        wpaSecurity = (RadioButton) contentView.findViewById(R.id.radioButton3);
        wapMixedSecurity = (RadioButton) contentView.findViewById(R.id.radioButton4);

        if (HunterAddConfDialog.savedWifiPassword != null) {
            this.wifiPassword.setText(HunterAddConfDialog.savedWifiPassword);
        }
        if (HunterAddConfDialog.savedWifiSecurity != -1) {
            // Puts the saved code back on its radio button; any code other than 0, 1, 4 or 5
            // leaves every button unchecked.
            switch (HunterAddConfDialog.savedWifiSecurity) {
                case 0: // None
                    this.noSecurity.setChecked(true);
                    break;
                case 1: // WEP
                    this.wepSecurity.setChecked(true);
                    break;
                case 4: // WPA
                    this.wpaSecurity.setChecked(true);
                    break;
                case 5: // WPA Mixed
                    this.wapMixedSecurity.setChecked(true);
                    break;
            }
        }

        Button button = (Button) contentView.findViewById(R.id.provisionButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A password is required only when some security other than none is chosen, and
                // one of the four security buttons must be checked. If any check fails, only a
                // toast is shown and nothing is saved or sent.
                boolean complete = true;
                if (wifiNetworkName.getText() == null || wifiNetworkName.getText().length() < 1) complete = false;
                if (!noSecurity.isChecked() && (wifiPassword.getText() == null || wifiPassword.getText().length() < 1)) complete = false;
                if (devicePin.getText() == null || devicePin.getText().length() < 1) complete = false;
                if (!noSecurity.isChecked() && !wepSecurity.isChecked() && !wpaSecurity.isChecked() && !wapMixedSecurity.isChecked()) complete = false;

                if (!complete) {
                    Toast toast = Toast.makeText(MainActivity.getInstance(), "Incomplete fields. Please fill and select all fields", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    System.out.println("Marvell button complete");

                    // If several buttons were checked, the last matching line wins.
                    int savedWifiSecurity = 0;
                    if (noSecurity.isChecked()) savedWifiSecurity = 0; // None
                    if (wepSecurity.isChecked()) savedWifiSecurity = 1;
                    if (wpaSecurity.isChecked()) savedWifiSecurity = 4;
                    if (wapMixedSecurity.isChecked()) savedWifiSecurity = 5; // WPA Mixed

                    // These are saved only after validation passes, so an incomplete submit never
                    // overwrites the remembered values.
                    HunterAddConfDialog.savedWifiPassword =  wifiPassword.getText().toString();
                    HunterAddConfDialog.savedWifiSecurity = savedWifiSecurity;

                    // Called without a null check, so delegate must be set before the button is
                    // pressed.
                    delegate.chooseConfParams(wifiPassword.getText().toString(),
                            getHashedPIN(devicePin.getText().toString()),
                            savedWifiSecurity);
                }
            }
        });

        return contentView;
    }

    /**
     * Removes the dashes, then replaces each digit with a fixed letter, so "123-45-678" becomes an
     * eight-letter string. As a side effect, the dashed original is stored in
     * AddDeviceFragment.devicePinCache.
     */
    private String getHashedPIN(String originalPin) {
        String hashedPIN = originalPin.replace("-","").replace('0','h').replace('1','Y').replace('2','Z').replace('3','Q').replace('4','l').replace('5','k').replace('6','A').replace('7','I').replace('8','U').replace('9','m');
        AddDeviceFragment.devicePinCache = originalPin;
        return hashedPIN;
    }
}
