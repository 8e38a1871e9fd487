package com.mitenia.aaml.zigbee;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mitenia.aaml.AylaRestService;
import com.mitenia.aaml.AylaSystemUtils;
import com.google.gson.annotations.Expose;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a class for a Zigbee Scene in MiteNia Service Cloud (ADS).
 */
public class AylaSceneZigbee extends AylaSystemUtilsZigbee {
    /**
     * Used as the log tag in stripContainer.
     */
    private static final String tag = AylaSceneZigbee.class.getSimpleName();
    private static final String kAylaSceneZigbeeParamNodes = "nodes";
    private static final String kAylaSceneZigbeeParamGatewayDsn = "gateway_dsn";
    private static final String kAylaSceneZigbeeParamId = "id";

    @Expose
    protected Integer id;
    @Expose
    public String sceneHexId;
    @Expose
    public String sceneName;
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
    public String errorCode;
    @Expose
    public String ackedAt;
    @Expose
    public String[] nodeDsns;
    @Expose
    public AylaSceneZigbeeNodeEntity[] nodes;
    @Expose
    public Integer[] groups;
    /**
     * Overrides toString method to print out this object fields nicely.
     */
    @Override
    public String toString()
    {
        // The platform line separator puts each field on its own line. Null arrays print as
        // "null".
        final String NEW_LINE = System.getProperty("line.separator");

        String result = this.getClass().getName() + " Object {" + NEW_LINE;
        result += " id: " + this.id + NEW_LINE;
        result += " sceneHexId: " + this.sceneHexId + NEW_LINE;
        result += " sceneName: " + this.sceneName + NEW_LINE;
        result += " gatewayDsn: " + this.gatewayDsn + NEW_LINE;
        result += " createdAt: " + this.createdAt + NEW_LINE;
        result += " updatedAt: " + this.updatedAt + NEW_LINE;
        result += " action: " + this.action + NEW_LINE;
        result += " status: " + this.status + NEW_LINE;
        result += " errorCode: " + this.errorCode + NEW_LINE;
        result += " ackedAt: " + this.ackedAt + NEW_LINE;
        result += " nodeDsns: " + Arrays.toString(this.nodeDsns) + NEW_LINE;
        result += " nodes: " + Arrays.toString(this.nodes) + NEW_LINE;
        result += " groups: " + Arrays.toString(this.groups) + NEW_LINE;

        result += "}";
        return result;
    }
    public Integer getId() { return id; }

    /**
     * AylaRestService to create a scene on the gateway, to be executed by the caller.
     *
     * @param   gateway      Parent device
     * @param   mParams     A map object for call parameters (optional, set to null if not in use)
     * @return                  AylaRestService for this operation.
     */
    public AylaRestService create(AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams) {
        return create(null, gateway, mParams, true);
    }

    /**
     * AylaRestService to create a scene on the gateway, executed immediately.
     * @param   mHandle Post process in the MainActivity for the response, or setting to null if not in use.
     * @param   gateway      Parent device
     * @param   mParams     A map object for call parameters (optional, set to null if not in use)
     * @return                  AylaRestService for this operation.
     */
    public AylaRestService create(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams) {
        return create(mHandle, gateway, mParams, false);
    }

    public AylaRestService create(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams, Boolean isNonInstant) {
        // This placeholder service with the "ERRORS" path carries the operation code. Validation
        // and exception results go through it before any request is built.
        AylaRestService rs = new AylaRestService(mHandle, "ERRORS", 3010);
        JSONObject errors = new JSONObject();
        try {
            if (gateway == null) {
                errors.put("gateway", "is invalid");
            } else if (TextUtils.isEmpty(gateway.dsn)) {
                errors.put("gateway.dsn", "is invalid");
            }
            if(TextUtils.isEmpty(sceneName)) {
                errors.put(kAylaSceneZigbeeParamNodes, "is invalid");
            }
            if (errors.length() != 0) { // errors found
                saveToLog("%s, %s, %s:%s, %s", "E", "AylaSceneZigbee", "ERRORS", errors.toString(), "create");
                returnToMainActivity(rs, errors.toString(), 1004, 0);
            } else {
                // Create posts to the gateway's scene collection, a path ending in
                // devices/<gateway dsn>/scenes.json.
                final String url = String.format(Locale.getDefault(), "%s%s%s%s",
                        zigbeeServiceBaseURL(),
                        "devices/", gateway.dsn,
                        "/scenes.json");
                // On success this handler does not report straight to mHandle. It first polls the
                // scene until it settles or times out, then reports through mHandle.
                ServiceModeHandler handler = new ServiceModeHandler(mHandle, gateway, this);
                rs = new AylaRestService(handler, url, 3010);
                AylaSceneZigbeeContainer mSceneZigbeeContainer = new AylaSceneZigbeeContainer();
                mSceneZigbeeContainer.scene = this;
                // The scene is sent wrapped in a container, so the body is the container object
                // with this scene as its member.
                String jsonSceneZigbeeContainer = AylaSystemUtils.gson.toJson(mSceneZigbeeContainer, AylaSceneZigbeeContainer.class);
                rs.setEntity(jsonSceneZigbeeContainer);
                saveToLog("%s, %s, %s:%s, %s", "I", "SceneZigbee", "scene", jsonSceneZigbeeContainer, "create");
                // Execution is left to the caller only when a handler is given and isNonInstant is
                // true. With a null handler the service is executed here, so the two-argument
                // overload, which passes null and true, still runs the request at once.
                if (mHandle == null || !isNonInstant) {
                    rs.execute();
                }
            }
        } catch (Exception e) {
            saveToLog("%s, %s, %s:%s, %s", "E", "AylaSceneZigbee", "exception", e.getMessage(), "create");
            // If the exception comes after rs was replaced, the error is reported through the
            // request service rather than the placeholder.
            returnToMainActivity(rs, e.getMessage(), 1107, 0);
        }
        return rs;
    }
    /**
     * AylaRestService to update a scene, to be executed by the caller.
     * @param   gateway      Parent device
     * @param   mParams     A map object for call parameters (optional, set to null if not in use)
     * @return                  AylaRestService for this operation.
     */
    public AylaRestService update(AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams) {
        return update(null, gateway, mParams, true);
    }

    /**
     * AylaRestService to update a scene, executed immediately.
     * @param   mHandle Post process in the MainActivity for the response, or setting to null if not in use.
     * @param   gateway      Parent device
     * @param   mParams     A map object for call parameters (optional, set to null if not in use)
     * @return                  AylaRestService for this operation.
     */
    public AylaRestService update(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams) {
        return update(mHandle, gateway, mParams, false);
    }

    public AylaRestService update(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams, Boolean isNonInstant) {
        AylaRestService rs = new AylaRestService(mHandle, "ERRORS", 3110);
        JSONObject errors = new JSONObject();
        try {
            // Update is addressed by this scene's own gatewayDsn and id. The gateway argument is
            // used only for the ack polling.
            if (TextUtils.isEmpty(gatewayDsn)) {
                errors.put(kAylaSceneZigbeeParamGatewayDsn, "is invalid");
            }
            if (id == null) {
                errors.put(kAylaSceneZigbeeParamId, "is invalid");
            }
            if(TextUtils.isEmpty(sceneName)) {
                errors.put(kAylaSceneZigbeeParamNodes, "is invalid");
            }
            if (errors.length() != 0) { // errors found
                saveToLog("%s, %s, %s:%s, %s", "E", "SceneZigbee", "ERRORS", errors.toString(), "update");
                returnToMainActivity(rs, errors.toString(), 1004, 0);
            } else {
                // The Integer id fills the %d conversion. For example, id 42 on
                // gateway "ABC" gives a path ending in devices/ABC/scenes/42.json.
                final String url = String.format(Locale.getDefault(), "%s%s%s%s%d%s",
                        zigbeeServiceBaseURL(),
                        "devices/", gatewayDsn,
                        "/scenes/", id,
                        ".json");
                ServiceModeHandler handler = new ServiceModeHandler(mHandle, gateway, this);
                rs = new AylaRestService(handler, url, 3110);
                AylaSceneZigbeeContainer mSceneZigbeeContainer = new AylaSceneZigbeeContainer();
                mSceneZigbeeContainer.scene = this;
                String jsonSceneZigbeeContainer = AylaSystemUtils.gson.toJson(mSceneZigbeeContainer, AylaSceneZigbeeContainer.class);
                rs.setEntity(jsonSceneZigbeeContainer);
                saveToLog("%s, %s, %s:%s, %s", "I", "SceneZigbee", "scene", jsonSceneZigbeeContainer, "update");
                if (mHandle == null || !isNonInstant) {
                    rs.execute();
                }
            }
        } catch (Exception e) {
            saveToLog("%s, %s, %s:%s, %s", "E", "AylaSceneZigbee", "exception", e.getMessage(), "update");
            returnToMainActivity(rs, e.getMessage(), 1107, 0);
        }
        return rs;
    }
    /**
     * AylaRestService to get a scene.
     * @param   mParams     A map object for call parameters (optional, set to null if not in use)
     * @return                  AylaRestService for this operation.
     */
    public AylaRestService get(Map<String, Object> mParams) {
        // With a null handler the request is executed here, whatever isNonInstant says.
        return get(null, mParams, false);
    }

    /**
     * AylaRestService to get a scene, executed immediately.
     * @param   mHandle Post process in the MainActivity for the response, or setting to null if not in use.
     * @param   mParams     A map object for call parameters (optional, set to null if not in use)
     * @return                  AylaRestService for this operation.
     */
    public AylaRestService get(Handler mHandle, Map<String, Object> mParams) {
        return get(mHandle, mParams, false);
    }

    /**
     * AylaRestService to get a scene.
     * <p>
     * Optional call parameters are "detail" (only "false" is passed on) and "status".
     *
     * @param   mHandle Post process in the MainActivity for the response, or setting to null if not in use.
     * @param   mParams     A map object for call parameters (optional, set to null if not in use)
     * @param   isNonInstant true to leave execution to the caller when a handler is given.
     * @return                  AylaRestService for this operation.
     */
    public AylaRestService get(Handler mHandle, Map<String, Object> mParams, Boolean isNonInstant) {
        AylaRestService rs = new AylaRestService(mHandle, "ERRORS", 3210);
        JSONObject errors = new JSONObject();
        try {
            if (TextUtils.isEmpty(gatewayDsn)) {
                errors.put("gatewayDsn", "is invalid");
            }
            if (id == null) {
                errors.put(kAylaSceneZigbeeParamId, "is invalid");
            }
            if (errors.length() != 0) { // errors found
                saveToLog("%s, %s, %s:%s, %s", "E", "SceneZigbee", "ERRORS", errors.toString(), "get");
                returnToMainActivity(rs, errors.toString(), 1004, 0);
            } else {
                final String url = String.format(Locale.getDefault(), "%s%s%s%s%d%s",
                        zigbeeServiceBaseURL(),
                        "devices/", gatewayDsn,
                        "/scenes/", id,
                        ".json");
                // Get uses the caller's handler directly, so no ack polling follows it.
                rs = new AylaRestService(mHandle, url, 3210);
                if (mParams != null) {
                    String mValue;
                    final String mKey = "detail";
                    mValue = (String) mParams.get(mKey);
                    // Only a "detail" value of "false", in any letter case, is sent. Any other
                    // value is dropped.
                    if (mValue != null && mValue.toLowerCase(Locale.getDefault()).equals("false")) {
                        rs.addParam(mKey, "false");
                    }
                    final String statusKey = "status";
                    String statusValue = (String) mParams.get(statusKey);
                    if (!TextUtils.isEmpty(statusValue)) {
                        // An unrecognized status is only logged as a warning. The value is still
                        // sent, in the caller's original case.
                        switch (statusValue.toLowerCase(Locale.getDefault())) {
                            case "success":
                            case "failure":
                            case "pending":
                            case "active":
                            case "all":
                                break;
                            default:
                                saveToLog("%s, %s, %s:%s, %s", "W", "SceneZigbee", "Unrecognized optional parameter status", statusValue, "get");
                                break;
                        }
                        rs.addParam(statusKey, statusValue);
                    }
                }
                saveToLog("%s, %s, %s:%s, %s", "I", "SceneZigbee", "url", url, "get");
                if (mHandle == null || !isNonInstant) {
                    rs.execute();
                }
            }
        } catch (Exception e) {
            saveToLog("%s, %s, %s:%s, %s", "E", "AylaSceneZigbee", "exception", e.getMessage(), "get");
            returnToMainActivity(rs, e.getMessage(), 1107, 0);
        }
        return rs;
    }
    /**
     * AylaRestService to recall a scene, to be executed by the caller.
     * @param   gateway      Parent device
     * @param   mParams     A map object for call parameters (optional, set to null if not in use)
     * @return                  AylaRestService for this operation.
     */
    public AylaRestService recall(AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams) {
        return recall(null, gateway, mParams, true);
    }

    /**
     * AylaRestService to recall a scene, executed immediately.
     * @param   mHandle Post process in the MainActivity for the response, or setting to null if not in use.
     * @param   gateway      Parent device
     * @param   mParams     A map object for call parameters (optional, set to null if not in use)
     * @return                  AylaRestService for this operation.
     */
    public AylaRestService recall(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams) {
        return recall(mHandle, gateway, mParams, false);
    }

    public AylaRestService recall(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams, Boolean isNonInstant) {
        AylaRestService rs = new AylaRestService(mHandle, "ERRORS", 3115);
        JSONObject errors = new JSONObject();
        try {
            // Recall, like update and delete, builds its path from this scene's fields, not from
            // the gateway argument.
            if (TextUtils.isEmpty(gatewayDsn)) {
                errors.put("gatewayDsn", "is invalid");
            }
            if (id == null) {
                errors.put(kAylaSceneZigbeeParamId, "is invalid");
            }
            if (errors.length() != 0) { // errors found
                saveToLog("%s, %s, %s:%s, %s", "E", "AylaSceneZigbee", "ERRORS", errors.toString(), "get");
                returnToMainActivity(rs, errors.toString(), 1004, 0);
            } else {
                final String url = String.format(Locale.getDefault(), "%s%s%s%s%d%s",
                        zigbeeServiceBaseURL(),
                        "devices/", gatewayDsn,
                        "/scenes/", id,
                        "/recall.json");
                // Recall waits only on the scene's own status. Node statuses are not polled for
                // this operation.
                boolean checkNodes = false;
                ServiceModeHandler handler = new ServiceModeHandler(mHandle, gateway, this, checkNodes);
                rs = new AylaRestService(handler, url, 3115);
                saveToLog("%s, %s, %s:%s, %s", "I", "AylaSceneZigbee", "url", url, "get");
                if (mHandle == null || !isNonInstant) {
                    rs.execute();
                }
            }
        } catch (Exception e) {
            saveToLog("%s, %s, %s:%s, %s", "E", "AylaSceneZigbee", "exception", e.getMessage(), "get");
            returnToMainActivity(rs, e.getMessage(), 1107, 0);
        }
        return rs;
    }
    // Strip wrapper around the single thing returned, then return single detail RPC
    // to processing in MainActivity.
    public static String stripContainer(String jsonSceneZigbeeContainer, Integer operation) throws Exception {
        // Stays empty and is returned as such when an empty body is accepted for 3510 or 3410.
        String jsonSceneZigbee = "";
        // Delete and scene ack may return an empty body (204)
        if (TextUtils.isEmpty(jsonSceneZigbeeContainer) && ((operation == 3510) || (operation == 3410))) {
            AylaSystemUtils.saveToLog("%s, %s, %s, %s.", "I", tag, "stripContainer", "jsonSceneZigbeeContainer is empty, could be for 204");
        } else {
            String OperationString;
            // The operation code only picks the label for logging. Any code other than 3010, 3110
            // or 3115 is logged as "get".
            if (operation == 3010) {
                OperationString = "create";
            } else if (operation == 3110) {
                OperationString = "update";
            } else if (operation == 3115) {
                OperationString = "recall";
            } else {
                OperationString = "get";
            }
            try {
                // The body must be a single object wrapping the scene in the container. A parse
                // failure is logged and rethrown to the caller.
                AylaSceneZigbeeContainer sceneZigbeeContainer = AylaSystemUtils.gson.fromJson(jsonSceneZigbeeContainer, AylaSceneZigbeeContainer.class);
                AylaSceneZigbee sceneZigbee = sceneZigbeeContainer.scene;
                jsonSceneZigbee = AylaSystemUtils.gson.toJson(sceneZigbee, AylaSceneZigbee.class);
                AylaSystemUtils.saveToLog("%s %s %s:%s %s.%s", "I", "AylaSceneZigbee", "jsonSceneZigbee", sceneZigbee.sceneName, OperationString, "stripContainer");
            } catch (Exception e) {
                AylaSystemUtils.saveToLog("%s %s %s:%s %s.%s", "E", "AylaSceneZigbee", "jsonSceneZigbee", jsonSceneZigbee, OperationString, "stripContainer");
                e.printStackTrace();
                throw e;
            }
        }
        return jsonSceneZigbee;
    }

    /**
     * AylaRestService to get the scenes of a gateway, to be executed by the caller.
     * @param   gateway      Parent device
     * @param   mParams     A map object for call parameters (optional, set to null if not in use)
     * @return                  AylaRestService for this operation.
     */
    // AylaSceneZigbee GET MULTIPLE
    public AylaRestService gets(AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams) {
        return gets(null, gateway, mParams, true);
    }

    /**
     * AylaRestService to get the scenes of a gateway, executed immediately.
     * @param   mHandle Post process in the MainActivity for the response, or setting to null if not in use.
     * @param   gateway      Parent device
     * @param   mParams     A map object for call parameters (optional, set to null if not in use)
     * @return                  AylaRestService for this operation.
     */
    public AylaRestService gets(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams) {
        return gets(mHandle, gateway, mParams, false);
    }

    public AylaRestService gets(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams, Boolean isNonInstant) {
        AylaRestService rs = new AylaRestService(mHandle, "ERRORS", 3310);
        JSONObject errors = new JSONObject();
        try {
            if (gateway == null) {
                errors.put("gateway", "is invalid");
            } else if (TextUtils.isEmpty(gateway.dsn)) {
                errors.put("gateway.dsn", "is invalid");
            }
            if (errors.length() != 0) { // errors found
                saveToLog("%s, %s, %s:%s, %s", "E", "SceneZigbee", "ERRORS", errors.toString(), "gets");
                returnToMainActivity(rs, errors.toString(), 1004, 0);
            } else {
                final String url = String.format(Locale.getDefault(), "%s%s%s%s",
                        zigbeeServiceBaseURL(),
                        "devices/", gateway.dsn,
                        "/scenes.json");
                // Gets uses the caller's handler directly, so the listing is returned without ack
                // polling.
                rs = new AylaRestService(mHandle, url, 3310);
                if (mParams != null) {
                    String mValue;
                    final String mKey = "detail";
                    mValue = (String) mParams.get(mKey);
                    if (mValue != null && mValue.toLowerCase(Locale.getDefault()).equals("false")) {
                        rs.addParam(mKey, "false");
                    }
                    final String statusKey = "status";
                    String statusValue = (String) mParams.get(statusKey);
                    if (!TextUtils.isEmpty(statusValue)) {
                        // As in get, an unknown status only warns, and the value is sent
                        // unchanged.
                        switch (statusValue.toLowerCase(Locale.getDefault())) {
                            case "success":
                            case "failure":
                            case "pending":
                            case "active":
                            case "all":
                                break;
                            default:
                                saveToLog("%s, %s, %s:%s, %s", "W", "SceneZigbee", "Unrecognized optional parameter status", statusValue, "get");
                                break;
                        }
                        rs.addParam(statusKey, statusValue);
                    }
                }
                saveToLog("%s, %s, %s:%s, %s", "I", "SceneZigbee", "url", url, "gets");
                if (mHandle == null || !isNonInstant) {
                    rs.execute();
                }
            }
        } catch (Exception e) {
            saveToLog("%s, %s, %s:%s, %s", "E", "AylaSceneZigbee", "exception", e.getMessage(), "gets");
            returnToMainActivity(rs, e.getMessage(), 1107, 0);
        }
        return rs;
    }
    // Strip the wrapper around each scene of the returned array, then return the
    // array of scenes to the processing in MainActivity.
    public static String stripContainers(String jsonSceneZigbeeContainers) throws Exception {
        // count is both the write index and, in the error log, the number of scenes unwrapped
        // before a failure.
        int count = 0;
        try {
            AylaSceneZigbeeContainer[] sceneZigbeeContainers = AylaSystemUtils.gson.fromJson(jsonSceneZigbeeContainers, AylaSceneZigbeeContainer[].class);
            // The output has exactly one slot per container, so the order is kept. An empty input
            // array gives "[]".
            AylaSceneZigbee[] sceneZigbees = new AylaSceneZigbee[sceneZigbeeContainers.length];
            for (AylaSceneZigbeeContainer sceneZigbeeContainer : sceneZigbeeContainers) {
                sceneZigbees[count++] = sceneZigbeeContainer.scene;
            }
            String jsonSceneZigbees = AylaSystemUtils.gson.toJson(sceneZigbees, AylaSceneZigbee[].class);
            AylaSystemUtils.saveToLog("%s %s %s:%s %s", "I", "AylaSceneZigbees", "count", count, "stripContainers");
            return jsonSceneZigbees;
        } catch (Exception e) {
            // The raw input is logged with the count, then the exception is rethrown.
            AylaSystemUtils.saveToLog("%s %s %s:%s %s:%s %s", "E", "SceneZigbees", "count", count, "jsonDeviceContainers", jsonSceneZigbeeContainers, "stripContainers");
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * AylaRestService to delete a scene, to be executed by the caller.
     * @param   gateway      Parent device
     * @param   mParams     A map object for call parameters (optional, set to null if not in use)
     * @return                  AylaRestService for this operation.
     */
    public AylaRestService delete(AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams) {
        return delete(null, gateway, mParams, true);
    }

    /**
     * AylaRestService to delete a scene, executed immediately.
     * @param   mHandle Post process in the MainActivity for the response, or setting to null if not in use.
     * @param   gateway      Parent device
     * @param   mParams     A map object for call parameters (optional, set to null if not in use)
     * @return                  AylaRestService for this operation.
     */
    public AylaRestService delete(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams) {
        return delete(mHandle, gateway, mParams, false);
    }

    /**
     * AylaRestService to delete a scene.
     * @param   mHandle Post process in the MainActivity for the response, or setting to null if not in use.
     * @param   gateway      Parent device
     * @param   mParams     A map object for call parameters (optional, set to null if not in use)
     * @param   isNonInstant true to leave execution to the caller when a handler is given.
     * @return                  AylaRestService for this operation.
     */
    public AylaRestService delete(Handler mHandle, AylaDeviceZigbeeGateway gateway, Map<String, Object> mParams, Boolean isNonInstant) {
        AylaRestService rs = new AylaRestService(mHandle, "ERRORS", 3410);
        JSONObject errors = new JSONObject();
        try {
            // Delete is addressed by this scene's gatewayDsn and id. The gateway argument only
            // feeds the ack polling.
            if (TextUtils.isEmpty(gatewayDsn)) {
                errors.put(kAylaSceneZigbeeParamGatewayDsn, "is invalid");
            }
            if (id == null) {
                errors.put(kAylaSceneZigbeeParamId, "is invalid");
            }
            if (errors.length() != 0) { // errors found
                saveToLog("%s, %s, %s:%s, %s", "E", "SceneZigbee", "ERRORS", errors.toString(), "delete");
                returnToMainActivity(rs, errors.toString(), 1004, 0);
            } else {
                final String url = String.format(Locale.getDefault(), "%s%s%s%s%d%s",
                        zigbeeServiceBaseURL(),
                        "devices/", gatewayDsn,
                        "/scenes/", id,
                        ".json");
                ServiceModeHandler handler = new ServiceModeHandler(mHandle, gateway, this);
                rs = new AylaRestService(handler, url, 3410);
                saveToLog("%s, %s, %s:%s, %s", "I", "AylaSceneZigbee", "path", url, "delete");
                if (mHandle == null || !isNonInstant) {
                    rs.execute();
                }
            }
        } catch (Exception e) {
            saveToLog("%s, %s, %s:%s, %s", "E", "AylaSceneZigbee", "exception", e.getMessage(), "delete");
            returnToMainActivity(rs, e.getMessage(), 1107, 0);
        }
        return rs;
    }

    /**
     * Presets result text, response code and subtask on rs, then executes it. Callers receive a
     * locally made result through the same service object they hold.
     */
    private static void returnToMainActivity(AylaRestService rs, String thisJsonResults, int thisResponseCode, int thisSubTaskId) {
        rs.jsonResults = thisJsonResults;
        rs.responseCode = thisResponseCode;
        rs.subTaskFailed = thisSubTaskId;
        rs.execute();
    }

    // Polls the scene until it and (optionally) its nodes are no longer pending
    private static class SceneAck {
        /**
         * Sets both the number of retries and, multiplied by 200 ms, the delay between polls.
         */
        static final int ackRetries = 10;
        AylaDeviceZigbeeGateway gateway = null;
        private AylaSceneZigbee mScene = null;
        private int scenesRetries = 0;
        AylaRestService rs = null;
        JSONObject errors = null;
        boolean failures = false;
        boolean _checkNodes = true;
        /**
         * rs gets code 3510 here, so every end of the wait, including the timeout, is reported
         * through the handler passed in.
         */
        public SceneAck(final Handler handler, final AylaDeviceZigbeeGateway zigbeeGateway, final AylaSceneZigbee scene, boolean checkNodes) {
            this.gateway = zigbeeGateway;
            this.rs = new AylaRestService(handler, "ERRORS", 3510);
            this.mScene = scene;
            this._checkNodes = checkNodes;
        }
        /**
         * The Handler is an inner class that holds its SceneAck. The ack stays reachable while a
         * poll or delayed retry is pending.
         */
        @SuppressLint("HandlerLeak")
        private final Handler waitForScenesAck = new Handler() {
            @Override public void handleMessage(Message msg) {
                String jsonResults = (String) msg.obj;
                if (msg.what == 0) {
                    AylaSceneZigbee scene = AylaSystemUtils.gson.fromJson(jsonResults, AylaSceneZigbee.class);
                    // Polling ends only when the scene has a status that is not "pending" and,
                    // when nodes are checked, no node is "pending". A null scene status keeps
                    // polling until the retries run out.
                    if (scene.status != null && !scene.status.equals("pending") && !anyPending(scene)) {
                        // Failure is judged only on the final, settled scene. waitForScenesAck
                        // clears failures before each wait.
                        failures = failures || anyFailing(scene);
                        AylaSystemUtils.saveToLog("%s, %s, %s:%s, %s",
                                "I", "AylaSceneZigbee", "scene ack finished",
                                scene.sceneName, "waitForScenesAck");
                        String jsonSceneToWaitFor;
                        try {
                            jsonSceneToWaitFor = AylaSystemUtils.gson.toJson(scene, AylaSceneZigbee.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If serializing the settled scene fails, the result is still
                            // delivered, with an empty body.
                            jsonSceneToWaitFor = new String();
                        }
                        // A failing scene or node turns the result into code 206, with the settled
                        // scene as body, whatever code the last poll returned. Otherwise the last
                        // poll's code in arg1 is passed on.
                        if (failures) {
                            // Pass the failure to the UI
                            returnToMainActivity(rs, jsonSceneToWaitFor, 206, 3510);
                            AylaSystemUtils.saveToLog("%s, %s, %s:%d, %s",
                                    "W", "AylaSceneZigbee", "returnCode",
                                    206, "waitForScenesAck");
                        } else {
                            // Pass success to the UI
                            returnToMainActivity(rs, jsonSceneToWaitFor, msg.arg1, 3510);
                            AylaSystemUtils.saveToLog("%s, %s, %s:%d, %s",
                                    "I", "AylaSceneZigbee", "returnCode", msg.arg1, "waitForScenesAck");
                        }
                    } else {
                        AylaSystemUtils.saveToLog("%s, %s, %s:%s, %s:%s, %s",
                                "I", "AylaSceneZigbee", "scene", scene.sceneName,
                                "pending", jsonResults, "waitForScenesAck");
                        // Each retry waits ackRetries * 200 = 2000 ms. The no-argument Handler
                        // binds to the looper of the thread running this handleMessage, so the
                        // repoll is posted back to that thread.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scenesRetries--;
                                waitForScenesAckRaw();
                            }
                        }, (ackRetries * 200));
                    }
                } else {
                    // A failed poll ends the wait at once. Its body, code and subtask are passed
                    // on without a retry.
                    returnToMainActivity(rs, (String) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };

        /**
         * Returns true when the scene itself or, with node checking on, any node is "pending". It
         * expects a non-null scene.status, which the caller checks first.
         */
        private boolean anyPending(AylaSceneZigbee scene) {
            boolean result = true;
            if (!scene.status.equals("pending")) {
                // Node statuses are consulted only when _checkNodes is set. Recall turns it off.
                if (_checkNodes) {
                    for (AylaSceneZigbeeNodeEntity node : scene.nodes) {
                        if (node.status.equals("pending")) {
                            return result;
                        }
                    }
                }
                result = false;
            }
            return result;
        }

        /**
         * Same shape as anyPending but looks for "failure": true when the scene or a checked node
         * has failed.
         */
        private boolean anyFailing(AylaSceneZigbee scene) {
            boolean result = true;
            if (!scene.status.equals("failure")) {
                if (_checkNodes) {
                    for (AylaSceneZigbeeNodeEntity node : scene.nodes) {
                        if (node.status.equals("failure")) {
                            return result;
                        }
                    }
                }
                result = false;
            }
            return result;
        }

        public void waitForScenesAck() {
            scenesRetries = ackRetries;
            errors = new JSONObject();
            failures = false;
            waitForScenesAckRaw();
        }

        private void waitForScenesAckRaw() {
            // scenesRetries starts at ackRetries and drops by one before each repoll. That gives
            // one first poll plus ten retries before the timeout. With 2000 ms between polls, the
            // 408 TIMEOUT comes after about 20 seconds plus request time.
            if (scenesRetries < 0) {
                try { errors.put("result", "TIMEOUT"); } catch (JSONException e) { e.printStackTrace(); }
                returnToMainActivity(rs, errors.toString(), 408, 3510);
            } else {
                gateway.getScene(waitForScenesAck, mScene, null);
            }
        }
    }

    // On success starts waiting for the scene ack, otherwise forwards the message
    private static class ServiceModeHandler extends Handler {
        private Handler mPostProcessing = null;
        private AylaDeviceZigbeeGateway mGateway;
        private AylaSceneZigbee mCurScene;
        private boolean mCheckNodes = false;

        public ServiceModeHandler(Handler post, AylaDeviceZigbeeGateway gateway, AylaSceneZigbee scene) {
            this.mPostProcessing = post;
            this.mGateway = gateway;
            this.mCurScene = scene;
            this.mCheckNodes = true;
        }

        public ServiceModeHandler(Handler post, AylaDeviceZigbeeGateway gateway, AylaSceneZigbee scene, boolean checkNodes) {
            this.mPostProcessing = post;
            this.mGateway = gateway;
            this.mCurScene = scene;
            this.mCheckNodes = checkNodes;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String jsonResults = (String) msg.obj;
                try {
                    if (!TextUtils.isEmpty(jsonResults)) {
                        // A non-empty response replaces the scene to poll, so polling uses what
                        // the service returned. An empty body or a parse error keeps the scene
                        // given at construction.
                        mCurScene = AylaSystemUtils.gson.fromJson(jsonResults, AylaSceneZigbee.class);
                    }
                } catch (Exception e) {
                    AylaSystemUtils.saveToLog("%s, %s, %s:%s.", "I", "ServiceModehandler.handleMessage", "Exception", e.getMessage());
                }
                // A new SceneAck is made per response, so retry count and failures are never
                // shared between requests.
                SceneAck ack = new SceneAck(mPostProcessing, mGateway, mCurScene, mCheckNodes);
                ack.waitForScenesAck();
            } else {
                // The looper recycles msg once handleMessage returns, so a copy is sent on instead
                // of the original instance. The copy keeps what, arg1, arg2 and obj.
                // Without a handler the message goes nowhere.
                if (mPostProcessing != null) {
                    Message m = Message.obtain(msg);
                    m.setTarget(mPostProcessing);
                    mPostProcessing.sendMessage(m);
                }
            }
        }
    }
}
