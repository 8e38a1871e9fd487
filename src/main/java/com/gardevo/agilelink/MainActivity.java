package com.gardevo.agilelink;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.gardevo.agilelink.fragments.HunterDevicesFragment;
import com.gardevo.agilelink.fragments.HunterHomesFragment;
import com.gardevo.agilelink.framework.MenuHandler;
import com.gardevo.agilelink.framework.SessionManager;

/**
 * The app's start: signs in with the user named in the settings and shows the fans screen as the
 * root. Other screens are pushed over it.
 */
public class MainActivity extends AppCompatActivity {
    private static MainActivity _instance;

    private ProgressDialog _waitDialog;

    public static MainActivity getInstance() {
        return _instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because fragments it restores read it when they are built
        _instance = this;
        // A re-created activity keeps the running session and its screens. Without a session (the
        // process was ended) the screens can't be restored, so the app starts afresh.
        boolean newSession = savedInstanceState == null || SessionManager.deviceManager() == null;
        super.onCreate(newSession ? null : savedInstanceState);
        setContentView(R.layout.activity_main);

        if (newSession) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new HunterDevicesFragment())
                    .commit();
            _waitDialog = ProgressDialog.show(this, null, getString(R.string.signing_in), true);
            SessionManager.startSession(getString(R.string.login_user), getString(R.string.login_password));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_homes: {
                pushFragment(HunterHomesFragment.newInstance());
                return true;
            }
            case R.id.action_add_fan: {
                MenuHandler.handleAddDevice();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    public void pushFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void popBackstackToRoot() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void dismissWaitDialog() {
        if (_waitDialog != null) {
            _waitDialog.dismiss();
            _waitDialog = null;
        }
    }
}
