package com.mitenia.aaml.zigbee;

import android.os.Handler;
import android.text.TextUtils;

import com.mitenia.aaml.AylaRestService;
import com.mitenia.aaml.AylaSystemUtils;
import com.google.gson.annotations.Expose;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

/**
 * Defines a class for a Zigbee Group of gateway nodes in MiteNia Service Cloud (ADS).
 */
public class AylaGroupZigbee extends AylaSystemUtilsZigbee {
    private static final String tag = AylaGroupZigbee.class.getSimpleName();
    private static final String kAylaGroupZigbeeParamId = "id";

    @Expose
    protected Integer id;
    @Expose
    public String groupName;
    @Expose
    public String gatewayDsn;
    @Expose
    public String createdAt;
    @Expose
    public String updatedAt;
    @Expose
    public String action;
    @Expose
    public String status;
    @Expose
    public String ackedAt;
    @Expose
    public String[] nodeDsns;

    @Override
    public String toString() {
        final String NEW_LINE = System.getProperty("line.separator");
        return getClass().getName() + " Object {" + NEW_LINE
                + " id: " + id + NEW_LINE
                + " groupName: " + groupName + NEW_LINE
                + " gatewayDsn: " + gatewayDsn + NEW_LINE
                + " status: " + status + NEW_LINE
                + " nodeDsns: " + Arrays.toString(nodeDsns) + NEW_LINE
                + "}";
    }

    public Integer getId() { return id; }

    /**
     * AylaRestService to create a group on the gateway.
     * @param   mHandle Post process in the MainActivity for the response, or null if not in use.
     * @param   gateway      Parent device
     * @param   mParams     A map object for call parameters (not in use)
     * @param   isNonInstant true to leave execution to the caller when a handler is given.
     * @return                  AylaRestService for this operation.
     */
    public AylaRestService create(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams, Boolean isNonInstant) {
        return send(mHandle, gateway, errors(false, "groupName", groupName), 3000, "/groups.json", container(), isNonInstant, "create");
    }

    public AylaRestService update(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams, Boolean isNonInstant) {
        return send(mHandle, gateway, errors(true, "groupName", groupName), 3100, "/groups/" + id + ".json", container(), isNonInstant, "update");
    }

    public AylaRestService get(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams, Boolean isNonInstant) {
        return send(mHandle, gateway, errors(true, null, null), 3200, "/groups/" + id + ".json", null, isNonInstant, "get");
    }

    public AylaRestService gets(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams, Boolean isNonInstant) {
        return send(mHandle, gateway, errors(false, null, null), 3300, "/groups.json", null, isNonInstant, "gets");
    }

    public AylaRestService delete(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams, Boolean isNonInstant) {
        return send(mHandle, gateway, errors(true, null, null), 3400, "/groups/" + id + ".json", null, isNonInstant, "delete");
    }

    public AylaRestService trigger(AylaDeviceZigbeeGateway gateway, AylaZigbeeLibrary.AylaZigbeeClusterId cluster, String attribute, AylaZigbeeLibrary.AylaZigbeeAttribType type, Integer value) {
        return trigger(null, gateway, cluster, attribute, type, value, true);
    }

    public AylaRestService trigger(Handler mHandle, AylaDeviceZigbeeGateway gateway, AylaZigbeeLibrary.AylaZigbeeClusterId cluster, String attribute, AylaZigbeeLibrary.AylaZigbeeAttribType type, Integer value) {
        return trigger(mHandle, gateway, cluster, attribute, type, value, false);
    }

    /**
     * AylaRestService to set an attribute on every node of the group: the command body is
     * {"clusterId":"0x0006","attribId":"0x0000","attribType":16,"value":1}.
     */
    public AylaRestService trigger(Handler mHandle, AylaDeviceZigbeeGateway gateway, AylaZigbeeLibrary.AylaZigbeeClusterId cluster, String attribute, AylaZigbeeLibrary.AylaZigbeeAttribType type, Integer value, Boolean isNonInstant) {
        JSONObject errors = errors(true, null, null);
        JSONObject command = new JSONObject();
        try {
            if (cluster == null) {
                errors.put("cluster", "is invalid");
            }
            if (TextUtils.isEmpty(attribute)) {
                errors.put("attribute", "is invalid");
            }
            if (type == null) {
                errors.put("type", "is invalid");
            }
            if (value == null) {
                errors.put("value", "is invalid");
            }
            if (errors.length() == 0) {
                command.put("clusterId", cluster.value).put("attribId", attribute).put("attribType", type.value).put("value", value);
            }
        } catch (Exception e) {
            saveToLog("%s, %s, %s:%s, %s", "E", tag, "exception", e.getMessage(), "trigger");
        }
        return send(mHandle, gateway, errors, 3105, "/groups/" + id + "/trigger.json", command.toString(), isNonInstant, "trigger");
    }

    private String container() {
        AylaGroupZigbeeContainer container = new AylaGroupZigbeeContainer();
        container.group = this;
        return AylaSystemUtils.gson.toJson(container, AylaGroupZigbeeContainer.class);
    }

    /**
     * The errors of this object's id (when needed) and name (when nameKey is given), as a 1004 body lists them.
     */
    private JSONObject errors(boolean needId, String nameKey, String name) {
        JSONObject errors = new JSONObject();
        try {
            if (needId && id == null) {
                errors.put(kAylaGroupZigbeeParamId, "is invalid");
            }
            if (nameKey != null && TextUtils.isEmpty(name)) {
                errors.put(nameKey, "is invalid");
            }
        } catch (Exception e) {
            saveToLog("%s, %s, %s:%s, %s", "E", tag, "exception", e.getMessage(), "errors");
        }
        return errors;
    }

    /**
     * Checks the gateway, then reports the errors found with 1004 and sends no request, or sends
     * the request to devices/<gateway dsn><path>. It is executed here unless a handler is given
     * and isNonInstant is true. Used by groups and bindings alike.
     */
    static AylaRestService send(Handler mHandle, AylaDeviceZigbeeGateway gateway, JSONObject errors, int requestType, String path, String entity, Boolean isNonInstant, String operation) {
        AylaRestService rs = new AylaRestService(mHandle, "ERRORS", requestType);
        try {
            if (gateway == null) {
                errors.put("gateway", "is invalid");
            } else if (TextUtils.isEmpty(gateway.dsn)) {
                errors.put("gateway.dsn", "is invalid");
            }
            if (errors.length() != 0) { // errors found
                saveToLog("%s, %s, %s:%s, %s", "E", "ZigbeeGateway", "ERRORS", errors.toString(), operation);
                returnToMainActivity(rs, errors.toString(), 1004, 0);
            } else {
                final String url = zigbeeServiceBaseURL() + "devices/" + gateway.dsn + path;
                rs = new AylaRestService(mHandle, url, requestType);
                if (entity != null) {
                    rs.setEntity(entity);
                }
                saveToLog("%s, %s, %s:%s, %s", "I", "ZigbeeGateway", "url", url, operation);
                if (mHandle == null || !isNonInstant) {
                    rs.execute();
                }
            }
        } catch (Exception e) {
            saveToLog("%s, %s, %s:%s, %s", "E", "ZigbeeGateway", "exception", e.getMessage(), operation);
            returnToMainActivity(rs, e.getMessage(), 1107, 0);
        }
        return rs;
    }

    // Strip the wrapper around the single group returned; delete may return an empty body (204).
    public static String stripContainer(String jsonGroupZigbeeContainer, Integer operation) throws Exception {
        if (TextUtils.isEmpty(jsonGroupZigbeeContainer) && operation == 3400) {
            return "";
        }
        AylaGroupZigbeeContainer container = AylaSystemUtils.gson.fromJson(jsonGroupZigbeeContainer, AylaGroupZigbeeContainer.class);
        return AylaSystemUtils.gson.toJson(container.group, AylaGroupZigbee.class);
    }

    // Strip the wrapper around each group of the returned array.
    public static String stripContainers(String jsonGroupZigbeeContainers) throws Exception {
        AylaGroupZigbeeContainer[] containers = AylaSystemUtils.gson.fromJson(jsonGroupZigbeeContainers, AylaGroupZigbeeContainer[].class);
        AylaGroupZigbee[] groups = new AylaGroupZigbee[containers.length];
        for (int i = 0; i < containers.length; i++) {
            groups[i] = containers[i].group;
        }
        return AylaSystemUtils.gson.toJson(groups, AylaGroupZigbee[].class);
    }

    /**
     * Presets result text, response code and subtask on rs, then executes it.
     */
    static void returnToMainActivity(AylaRestService rs, String thisJsonResults, int thisResponseCode, int thisSubTaskId) {
        rs.jsonResults = thisJsonResults;
        rs.responseCode = thisResponseCode;
        rs.subTaskFailed = thisSubTaskId;
        rs.execute();
    }
}
