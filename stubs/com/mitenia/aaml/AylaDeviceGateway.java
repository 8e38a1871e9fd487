// Stand-in for the vendor SDK's gateway device: its nodes and their connection status.
package com.mitenia.aaml;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.annotations.Expose;

/**
 * Fetches the gateway's nodes from the service with request type 2600, executing at once unless
 * delayed. mGetNodeConnectionStatusHandler then handles the reply on the main looper. On success
 * it keeps the node array if none was held and marks nodes with a matching dsn Online or Offline.
 * It then passes the caller JSON with status as an "Online"/"Offline" string. Failures reach the
 * caller unchanged.
 */
public class AylaDeviceGateway extends AylaDevice {
    public AylaDeviceNode[] nodes;

    /** Connection status of one node: status true is online. */
    public static class AylaGenericNodeConnectionStatus {
        @Expose
        public String dsn;
        @Expose
        public String mac;
        @Expose
        public boolean status;
    }

    public AylaRestService getNodesConnectionStatus(Handler mHandle) {
        return getNodesConnectionStatus(mHandle, false);
    }

    public AylaRestService getNodesConnectionStatus(Handler mHandle, boolean delayExecution) {
        return getNodesFromService(new mGetNodeConnectionStatusHandler(mHandle, this), delayExecution);
    }

    /** The gateway's nodes from the service: obj AylaDeviceNode[]. */
    public AylaRestService getNodesFromService(Handler mHandle, boolean delayExecution) {
        AylaRestService rs = new AylaRestService(mHandle, "devices/" + dsn + "/nodes.json", 2600, dsn);
        if (!delayExecution) {
            rs.execute();
        }
        return rs;
    }

    /**
     * Turns the nodes from getNodesFromService into their connection statuses: they update the
     * gateway's nodes, and the caller gets [{"dsn":..,"mac":..,"status":"Online"|"Offline"},..].
     */
    public static class mGetNodeConnectionStatusHandler extends Handler {
        private final Handler mHandle;
        private final AylaDeviceGateway gateway;

        public mGetNodeConnectionStatusHandler(Handler mHandle, AylaDeviceGateway gateway) {
            super(Looper.getMainLooper());
            this.mHandle = mHandle;
            this.gateway = gateway;
        }

        @Override
        public void handleMessage(Message msg) {
            Object result = msg.obj;
            if (msg.what == 0) {
                AylaDeviceNode[] found = (AylaDeviceNode[]) msg.obj;
                AylaGenericNodeConnectionStatus[] statuses = new AylaGenericNodeConnectionStatus[found.length];
                for (int i = 0; i < found.length; i++) {
                    statuses[i] = new AylaGenericNodeConnectionStatus();
                    statuses[i].dsn = found[i].dsn;
                    statuses[i].mac = found[i].mac;
                    statuses[i].status = "Online".equals(found[i].connectionStatus);
                }
                if (gateway.nodes == null) {
                    gateway.nodes = found;
                }
                gateway.updateNodeConnectionStatus(statuses);
                result = gson.toJson(statuses, AylaGenericNodeConnectionStatus[].class)
                        .replaceAll("\"status\":true", "\"status\":\"Online\"")
                        .replaceAll("\"status\":false", "\"status\":\"Offline\"");
            }
            if (mHandle != null) {
                mHandle.sendMessage(mHandle.obtainMessage(msg.what, msg.arg1, msg.arg2, result));
            }
        }
    }

    protected int lanModeUpdateNodeConnectionStatus(AylaRestService rs, int status, AylaGenericNodeConnectionStatus[] connStatus) {
        updateNodeConnectionStatus(connStatus);
        return 200;
    }

    /** Sets each listed node's connectionStatus to "Online" or "Offline". */
    protected void updateNodeConnectionStatus(AylaGenericNodeConnectionStatus[] connStatus) {
        for (AylaGenericNodeConnectionStatus s : connStatus) {
            for (AylaDeviceNode node : nodes == null ? new AylaDeviceNode[0] : nodes) {
                if (s.dsn != null && s.dsn.equals(node.dsn)) {
                    node.connectionStatus = s.status ? "Online" : "Offline";
                }
            }
        }
    }

    protected boolean isZigbee() {
        return false;
    }

    public AylaDeviceNode findNodeWithMacAddress(String mac) {
        for (AylaDeviceNode node : nodes == null ? new AylaDeviceNode[0] : nodes) {
            if (node.mac != null && node.mac.equalsIgnoreCase(mac)) {
                return node;
            }
        }
        return null;
    }
}
