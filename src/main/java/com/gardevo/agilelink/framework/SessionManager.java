package com.gardevo.agilelink.framework;

import android.os.Handler;
import android.os.Message;

import com.mitenia.aaml.AylaUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's session: signs in and holds the device manager of the signed-in user.
 */
public class SessionManager {

    public interface SessionListener {
        void reachabilityChanged(int reachabilityStatus);

        void loginStateChanged(boolean loggedIn, AylaUser aylaUser);

        void lanModeChanged(boolean lanModeEnabled);
    }

    public static class SessionParameters {
        public DeviceCreator deviceCreator = new DeviceCreator();
    }

    private static final SessionParameters _sessionParameters = new SessionParameters();
    private static final List<SessionListener> _sessionListeners = new ArrayList<SessionListener>();
    private static DeviceManager _deviceManager;

    public static SessionParameters sessionParameters() {
        return _sessionParameters;
    }

    /**
     * The signed-in user's device manager, or null before sign-in.
     */
    public static DeviceManager deviceManager() {
        return _deviceManager;
    }

    /**
     * Starts a new session: signs the user in, then creates the device manager and tells the
     * session listeners. A session that was running ends first.
     */
    public static void startSession(String userName, String password) {
        if (_deviceManager != null) {
            _deviceManager.stop();
            _deviceManager = null;
        }
        AylaUser.login(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AylaUser user = null;
                if (msg.what == 0) {
                    user = (AylaUser) msg.obj;
                    _deviceManager = new DeviceManager();
                }
                for (SessionListener listener : new ArrayList<SessionListener>(_sessionListeners)) {
                    listener.loginStateChanged(user != null, user);
                }
            }
        }, userName, password);
    }

    public static void addSessionListener(SessionListener listener) {
        if (!_sessionListeners.contains(listener)) {
            _sessionListeners.add(listener);
        }
    }

    public static void removeSessionListener(SessionListener listener) {
        _sessionListeners.remove(listener);
    }
}
