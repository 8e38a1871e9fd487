package com.mitenia.aaml.zigbee;

import android.os.Handler;
import android.text.TextUtils;

import com.mitenia.aaml.AylaRestService;
import com.mitenia.aaml.AylaSystemUtils;
import com.google.gson.annotations.Expose;

import java.util.Map;

import org.json.JSONObject;

/**
 * Defines a class for a Zigbee Binding in MiteNia Service Cloud (ADS): a cluster of one node
 * (fromId, a node dsn) bound to another node or, with isGroup, to a group (toId, its id).
 */
public class AylaBindingZigbee extends AylaSystemUtilsZigbee {
    private static final String tag = AylaBindingZigbee.class.getSimpleName();

    @Expose
    protected Integer id;
    @Expose
    public String bindingName;
    @Expose
    public String gatewayDsn;
    @Expose
    public String fromId;
    @Expose
    public String toId;
    @Expose
    public Boolean isGroup;
    @Expose
    public String clusterId;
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

    @Override
    public String toString() {
        final String NEW_LINE = System.getProperty("line.separator");
        return getClass().getName() + " Object {" + NEW_LINE
                + " id: " + id + NEW_LINE
                + " bindingName: " + bindingName + NEW_LINE
                + " gatewayDsn: " + gatewayDsn + NEW_LINE
                + " fromId: " + fromId + NEW_LINE
                + " toId: " + toId + NEW_LINE
                + " isGroup: " + isGroup + NEW_LINE
                + " clusterId: " + clusterId + NEW_LINE
                + " status: " + status + NEW_LINE
                + "}";
    }

    public Integer getId() { return id; }

    /**
     * AylaRestService to create a binding on the gateway.
     * @param   mHandle Post process in the MainActivity for the response, or null if not in use.
     * @param   gateway      Parent device
     * @param   mParams     A map object for call parameters (not in use)
     * @param   isNonInstant true to leave execution to the caller when a handler is given.
     * @return                  AylaRestService for this operation.
     */
    public AylaRestService create(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams, Boolean isNonInstant) {
        return AylaGroupZigbee.send(mHandle, gateway, errors(false, true), 3020, "/bindings.json", container(), isNonInstant, "create");
    }

    public AylaRestService update(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams, Boolean isNonInstant) {
        return AylaGroupZigbee.send(mHandle, gateway, errors(true, true), 3120, "/bindings/" + id + ".json", container(), isNonInstant, "update");
    }

    public AylaRestService get(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams, Boolean isNonInstant) {
        return AylaGroupZigbee.send(mHandle, gateway, errors(true, false), 3220, "/bindings/" + id + ".json", null, isNonInstant, "get");
    }

    public AylaRestService gets(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams, Boolean isNonInstant) {
        return AylaGroupZigbee.send(mHandle, gateway, errors(false, false), 3320, "/bindings.json", null, isNonInstant, "gets");
    }

    public AylaRestService delete(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams, Boolean isNonInstant) {
        return AylaGroupZigbee.send(mHandle, gateway, errors(true, false), 3420, "/bindings/" + id + ".json", null, isNonInstant, "delete");
    }

    private String container() {
        AylaBindingZigbeeContainer container = new AylaBindingZigbeeContainer();
        container.binding = this;
        return AylaSystemUtils.gson.toJson(container, AylaBindingZigbeeContainer.class);
    }

    /**
     * The errors of this object's id (when needed) and of its name and ends (for create and update).
     */
    private JSONObject errors(boolean needId, boolean needContent) {
        JSONObject errors = new JSONObject();
        try {
            if (needId && id == null) {
                errors.put("id", "is invalid");
            }
            if (needContent && TextUtils.isEmpty(bindingName)) {
                errors.put("bindingName", "is invalid");
            }
            if (needContent && TextUtils.isEmpty(fromId)) {
                errors.put("fromId", "is invalid");
            }
            if (needContent && TextUtils.isEmpty(toId)) {
                errors.put("toId", "is invalid");
            }
        } catch (Exception e) {
            saveToLog("%s, %s, %s:%s, %s", "E", tag, "exception", e.getMessage(), "errors");
        }
        return errors;
    }

    // Strip the wrapper around the single binding returned; delete may return an empty body (204).
    public static String stripContainer(String jsonBindingZigbeeContainer, Integer operation) throws Exception {
        if (TextUtils.isEmpty(jsonBindingZigbeeContainer) && operation == 3420) {
            return "";
        }
        AylaBindingZigbeeContainer container = AylaSystemUtils.gson.fromJson(jsonBindingZigbeeContainer, AylaBindingZigbeeContainer.class);
        return AylaSystemUtils.gson.toJson(container.binding, AylaBindingZigbee.class);
    }

    // Strip the wrapper around each binding of the returned array.
    public static String stripContainers(String jsonBindingZigbeeContainers) throws Exception {
        AylaBindingZigbeeContainer[] containers = AylaSystemUtils.gson.fromJson(jsonBindingZigbeeContainers, AylaBindingZigbeeContainer[].class);
        AylaBindingZigbee[] bindings = new AylaBindingZigbee[containers.length];
        for (int i = 0; i < containers.length; i++) {
            bindings[i] = containers[i].binding;
        }
        return AylaSystemUtils.gson.toJson(bindings, AylaBindingZigbee[].class);
    }
}
