package com.mitenia.aaml.zigbee;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mitenia.aaml.AylaCloudStandIn;
import com.mitenia.aaml.AylaDevice;
import com.mitenia.aaml.AylaDeviceManager;
import com.mitenia.aaml.AylaSystemUtils;
import com.mitenia.aaml.AylaUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

/** An owner's account with a Zigbee gateway and its two nodes, set up as the owner would. */
abstract class ZigbeeTestSupport {
    AylaDeviceZigbeeGateway gateway;
    AylaDeviceZigbeeNode node1;
    AylaDeviceZigbeeNode node2;
    final Replies replies = new Replies();

    @Before
    public void putGatewayOnAccount() {
        AylaCloudStandIn.reset();
        AylaUser.login(null, "owner@example.com", "secret");
        AylaDevice inSetup = AylaCloudStandIn.newZigbeeGateway(2);
        inSetup.registrationToken = "4711";
        inSetup.registerNewDevice(null);
        AylaDevice.getDevices(null);
        ShadowLooper.idleMainLooper();
        gateway = (AylaDeviceZigbeeGateway) AylaDeviceManager.sharedManager().deviceWithDSN(inSetup.dsn);
        node1 = (AylaDeviceZigbeeNode) gateway.nodes[0];
        node2 = (AylaDeviceZigbeeNode) gateway.nodes[1];
    }

    /** Runs what is due on the main looper and returns the last reply. */
    Message settle() {
        ShadowLooper.idleMainLooper();
        return replies.last();
    }

    static <T> T parse(Message msg, Class<T> type) {
        return AylaSystemUtils.gson.fromJson((String) msg.obj, type);
    }

    /** Keeps a copy of every message it gets. */
    static class Replies extends Handler {
        final List<Message> got = new ArrayList<>();

        Replies() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            got.add(Message.obtain(msg));
        }

        Message last() {
            return got.isEmpty() ? null : got.get(got.size() - 1);
        }
    }
}
