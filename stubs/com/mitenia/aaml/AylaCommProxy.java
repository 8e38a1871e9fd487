// Stand-in for the vendor SDK's LAN command proxy: reads a gateway's conn_status value,
// a JSON array [{"dsn":..,"mac":..,"status":true|false},..] (a missing dsn is found by mac).
package com.mitenia.aaml;

public class AylaCommProxy {
    public static AylaDeviceGateway.AylaGenericNodeConnectionStatus[] getNodeConnectionStatusFromString(String value, AylaDeviceGateway gateway) {
        AylaDeviceGateway.AylaGenericNodeConnectionStatus[] statuses;
        try {
            statuses = AylaSystemUtils.gson.fromJson(value, AylaDeviceGateway.AylaGenericNodeConnectionStatus[].class);
        } catch (RuntimeException e) {
            statuses = null;
        }
        if (statuses == null) {
            return new AylaDeviceGateway.AylaGenericNodeConnectionStatus[0];
        }
        for (AylaDeviceGateway.AylaGenericNodeConnectionStatus s : statuses) {
            AylaDeviceNode node = gateway.findNodeWithMacAddress(s.mac);
            if (s.dsn == null && node != null) {
                s.dsn = node.dsn;
            }
        }
        return statuses;
    }
}
