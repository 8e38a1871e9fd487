// Stand-in for the vendor SDK's device: the user's devices, their properties and datapoints, fan setup
// and registration, rename and unregister, all on the in-memory stand-in service; and the device's
// side of a LAN-mode session (AylaLanMode).
package com.mitenia.aaml;

import android.os.Handler;
import android.text.TextUtils;

import com.mitenia.aaml.models.AylaCryptoEncapData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AylaDevice extends AylaSystemUtils {
    public String productName;
    public String model;
    public String dsn;
    public String oemModel;
    public String connectedAt;
    public String mac;
    public String lanIp;
    public String templateId;
    public String registrationType;
    public String setupToken;
    public String registrationToken;
    public String swVersion;
    /** "Online" or "Offline" */
    public String connectionStatus;
    public AylaProperty[] properties;

    /** Properties last fetched from the service, by dsn. */
    static final Map<String, AylaProperty[]> propertiesCache = new HashMap<>();

    public String getProductName() {
        return productName;
    }

    /** The current user's devices (obj AylaDevice[]); they also fill AylaDeviceManager. */
    public static AylaRestService getDevices(Handler h) {
        AylaRestService rs = new AylaRestService(h, "devices.json", 2000);
        rs.execute();
        if (rs.responseCode == 200) {
            AylaDeviceManager.sharedManager().devices = (AylaDevice[]) rs.result;
        }
        return rs;
    }

    /** Fetches the named properties (all with null names) into this.properties; obj AylaProperty[]. */
    public AylaRestService getProperties(Handler h, String[] names) {
        AylaRestService rs = new AylaRestService(h, "devices/" + dsn + "/properties.json", 2100, dsn);
        if (names != null) {
            rs.addParam("names", TextUtils.join(",", names));
        }
        rs.execute();
        if (rs.responseCode == 200) {
            Map<String, AylaProperty> merged = new LinkedHashMap<>();
            for (AylaProperty p : properties == null ? new AylaProperty[0] : properties) {
                merged.put(p.name, p);
            }
            for (AylaProperty p : (AylaProperty[]) rs.result) {
                merged.put(p.name, p);
            }
            properties = merged.values().toArray(new AylaProperty[0]);
            propertiesCache.put(dsn, properties);
        }
        return rs;
    }

    public AylaProperty findProperty(String name) {
        if (properties != null) {
            for (AylaProperty p : properties) {
                if (TextUtils.equals(p.name, name)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** "productName" in params renames the device on the service; obj AylaDevice. */
    public AylaRestService update(Handler h, Map<String, String> params) {
        AylaRestService rs = new AylaRestService(h, "devices/" + dsn + ".json", 2010, dsn);
        for (Map.Entry<String, String> e : params.entrySet()) {
            rs.addParam(e.getKey(), e.getValue());
        }
        rs.execute();
        if (rs.responseCode == 200) {
            productName = ((AylaDevice) rs.result).productName;
        }
        return rs;
    }

    /** The device leaves the user's list (204). */
    public AylaRestService unregisterDevice(Handler h) {
        AylaRestService rs = new AylaRestService(h, "devices/" + dsn + ".json", 2020, dsn);
        rs.execute();
        return rs;
    }

    /** A stand-in fan in setup mode joins the Wi-Fi: obj AylaDevice (new dsn, setupToken, not registered). */
    public static AylaRestService setupNewDevice(Handler h, String ssid, String wifiPassword, int wifiSecurity) {
        AylaRestService rs = new AylaRestService(h, "setup", 2030);
        rs.addParam("ssid", ssid);
        rs.addParam("password", wifiPassword);
        rs.addParam("security", String.valueOf(wifiSecurity));
        rs.execute();
        return rs;
    }

    /** Registers the device in setup (setupToken) to the current user with registrationToken; obj AylaDevice. */
    public AylaRestService registerNewDevice(Handler h) {
        AylaRestService rs = new AylaRestService(h, "devices/register.json", 2040, dsn);
        rs.addParam("setup_token", setupToken);
        rs.addParam("registration_token", registrationToken);
        rs.execute();
        return rs;
    }

    /** Starts a LAN-mode session with this device (ending any other); didEnableLanMode follows. */
    public void lanModeEnable() {
        AylaLanMode.enable(this);
    }

    public boolean isLanModeActive() {
        return AylaLanMode.device != null && TextUtils.equals(AylaLanMode.device.dsn, dsn);
    }

    public void didEnableLanMode() {
    }

    public void didDisableLanMode() {
    }

    /**
     * A property value from the LAN session: pushed by the device (rs null, a notification follows)
     * or answering the call rs (2xx updates the property and rs gets it).
     */
    protected int lanModeUpdateProperty(AylaRestService rs, int status, AylaCryptoEncapData data) {
        int result = AylaRestService.isSuccess(status) ? updateProperty(data, rs == null) : status;
        if (rs == null) {
            AylaNotify.returnToMainActivity(null, "{\"type\":\"property\",\"dsn\":\"" + dsn
                    + "\",\"properties\":[\"" + data.name + "\"]}", result, 0, this);
        } else {
            AylaProperty property = findProperty(data.name);
            AylaProperty.returnToMainActivity(rs, property == null ? null : gson.toJson(property), result, 0, false);
        }
        return result;
    }

    /** Sets the named property to the value from the device; 404 if the device has no such property. */
    protected int updateProperty(AylaCryptoEncapData data, boolean pushed) {
        AylaProperty property = findProperty(data.name);
        saveToLog("%s, %s, %s:%s, %s", "I", "AylaDevice", data.name, pushed ? "pushed" : "answered", "updateProperty");
        if (property == null) {
            return 404;
        }
        property.set(data.value);
        return 200;
    }

    protected AylaProperty[] getCollectiveResult(List<String> names) {
        List<AylaProperty> found = new ArrayList<>();
        for (String name : names) {
            if (findProperty(name) != null) {
                found.add(findProperty(name));
            }
        }
        return found.toArray(new AylaProperty[0]);
    }

    public static void returnToMainActivity(AylaRestService rs, String jsonResults, int responseCode, int subTask, boolean delayed) {
        rs.reply(jsonResults, responseCode, subTask);
    }
}
