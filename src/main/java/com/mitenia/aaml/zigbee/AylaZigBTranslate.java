package com.mitenia.aaml.zigbee;

import android.text.TextUtils;

import com.mitenia.aaml.AylaDeviceGateway;
import com.mitenia.aaml.AylaDeviceManager;
import com.mitenia.aaml.AylaDeviceNode;
import com.mitenia.aaml.AylaNotify;
import com.mitenia.aaml.AylaProperty;
import com.mitenia.aaml.AylaRestService;
import com.mitenia.aaml.AylaSystemUtils;
import com.mitenia.aaml.AylaTranslate;
import com.mitenia.aaml.models.AylaCryptoEncapData;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AML zigbee translation class for generate commands for getting properties from Zigbee gateway. Mostly used internally by AML SDK.
 *
 */

public class AylaZigBTranslate extends AylaTranslate {
    /**
     * Gateway set through setCurrentDevice; the static helpers below take their gateway as a
     * parameter instead.
     */
    protected AylaDeviceGateway currentDevice;
    public static final String AYLA_ZIGB_GW_PROPERTY_CONN_STATUS = "conn_status";
    public static final String AYLA_ZIGB_GW_PROPERTY_ATTR_SET_CMD = "attr_set_cmd";
    public static final String AYLA_ZIGB_GW_PROPERTY_ATTR_SET_RESULT = "attr_set_result";
    public static final String AYLA_ZIGB_GW_PROPERTY_ATTR_READ_DATA = "attr_read_data";
    public static final String AYLA_ZIGB_GW_PROPERTY_ATTR_READ_RESULT = "attr_read_result";
    /**
     * The gateway attribute properties recognised by isGatewayAttributeProperty and
     * isGatewayPropertyForNode; conn_status is not among them.
     */
    public static final String[] AYLA_ZIGB_GW_PROPERTY_ATTRS = {
            AYLA_ZIGB_GW_PROPERTY_ATTR_SET_CMD, AYLA_ZIGB_GW_PROPERTY_ATTR_SET_RESULT, AYLA_ZIGB_GW_PROPERTY_ATTR_READ_DATA,
            AYLA_ZIGB_GW_PROPERTY_ATTR_READ_RESULT
    };
    private static AylaZigBTranslate sharedTranslate = null;
    private static final String tag = AylaZigBTranslate.class.getSimpleName();

    /**
     * Returns a shared instance of the AylaZigBTranslate class.
     * @return The shared instance of AylaZigBTranslate.
     */
    public static synchronized AylaZigBTranslate getInstance() {
        if (sharedTranslate == null) {
            sharedTranslate = new AylaZigBTranslate();
        }

        return sharedTranslate;
    }

    /**
     * sets the current Ayla Gateway Device to work with
     */
    protected void setCurrentDevice(AylaDeviceGateway currentDevice) {
        this.currentDevice = currentDevice;
    }

    /**
     * Creates Zigbee command for getting desired property from Zigbee gateway.
     * @param znode The gateway zigbee node which the zigbeeProperty resides on.
     * @param property The AylaProperty which is intended to be operated on.
     * @param value The new value that a desired zigbeeProperty to be set to (can be set as null for getting command).
     * @param commandId The id of the Zigbee command.
     * @return The JSON format of the Zigbee command, or null if the command is invalid.
     */
    public static String zCmdToNode(AylaDeviceNode znode, AylaProperty property, String value, String commandId) {
        AylaZigbeeCommand znodePropertyCmd = AylaZigbeeCommand.getAylaCommand(znode, property, value, commandId);
        // Returns null when the command is invalid, for example when the node has no mac or the
        // property name does not split into four parts.
        return (znodePropertyCmd.isValid()) ? toGatewayCommand(znodePropertyCmd) : null;
    }

    private static String toGatewayCommand(AylaZigbeeCommand command) {
        return composeCmdString(command);
    }

    /**
     * Builds the single-action gateway command JSON from the command fields.
     */
    private static String composeCmdString(AylaZigbeeCommand command) {
        String value;
        // Only "string" and "stream" values are wrapped in quotes, with quotes and backslashes
        // escaped; any other type is inserted as a raw JSON literal, so valueString must already
        // be valid JSON there. For example, "integer" with "199" gives "value":199, and "string"
        // with "on" gives "value":"on".
        if (TextUtils.equals(command.valueType, "string") || TextUtils.equals(command.valueType, "stream")) {
            value = new String("\"" + String.valueOf(command.valueString).replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        } else {
            value = command.valueString;
        }

        // attribType and endpt are written unquoted, so they must be numeric text, for example
        // "attribType":16,"endpt":2.
        String commandClause = new StringBuilder()
        .append("{\"id\":\"").append(command.id).append("\",")
        .append("\"is_group\":").append(command.isGroup ? 1 : 0).append(",")
        .append("\"addr\":\"").append(command.addr).append("\",")
        .append("\"endpt\":").append(command.endpt).append(",")
        .append("\"profId\":\"").append(command.profId).append("\",")
        .append("\"clusterId\":\"").append(command.clusterId).append("\",")
        .append("\"cmd\": {")
            .append("\"actions\":[{")
            .append("\"attribId\":\"").append(command.attribId).append("\",")
            .append("\"attribType\":").append(command.attribType).append(",")
            .append("\"value\":").append(value)
            .append("}]}").append("}").toString();
        return new String(commandClause);
    }

    /**
     * Updates the Zigbee Node of the gateway (identified by the provided mac address) with the attribute change resulting from the
     * Attribute change retrieved on the Zigbee Gateway (provided through the attribute key/value pair).
     * @param rs An AylaRestService that contains the response from the Gateway notification.
     * @param gateway The gateway that the attribute changes to update on.
     * @param status The status reported to the caller when the attribute could not be handled.
     * @param data The raw strings of the attribute retrieved from the Zigbee Gateway notification, will be
     *         first translated as certain format of the attribute and subsequently updated to the Zigbee Node
     * @param pushToSession Not used.
     * @return The status of the update operation.
     */
    public static int updateNodeWithGWAttr(AylaRestService rs, AylaDeviceZigbeeGateway gateway, int status, AylaCryptoEncapData data, boolean pushToSession) {
        AylaSystemUtils.saveToLog("%s, %s, %s, %s, %s, %s.", "D", tag, "updateNodeWithGWAttr", "gateway dsn:" + gateway.dsn, "property name:" + data.name, "property value:" + data.value);

        // Set result: a "success" status notifies with 200; any other status, including a missing
        // one, notifies with 400.
        if (TextUtils.equals(data.name, AYLA_ZIGB_GW_PROPERTY_ATTR_SET_RESULT)){
            //AYLA_ZIGB_GW_PROPERTY_ATTR_SET_RESULT
            JSONObject jsonObj = null;
            String dsn = gateway.dsn;
            try {
                // An empty value leaves jsonObj null, so setStatus stays null and the 400 branch
                // is taken.
                if(!TextUtils.isEmpty(data.value)){
                    jsonObj = new JSONObject(data.value);
                }
                /**jsonObj.getString("status") throw exception when this property is null*/
                String setStatus = null;
                if(jsonObj != null){
                    setStatus = jsonObj.isNull("status") ? null : jsonObj.getString("status");
                }
                if(TextUtils.equals("success", setStatus)){
                    String response = "{\"type\":\"property\",\"status\":\"success\",\"dsn\":\"" + dsn + "\",\"names\":[\"" + data.name + "\"]}";
                    AylaNotify.returnToMainActivity(rs, response, 200, 0, gateway);
                    return 200;
                }else{
                    // A missing status is written into the response as the text null.
                    String response = "{\"type\":\"property\",\"status\":\"" + setStatus + "\",\"dsn\":\"" + dsn + "\",\"names\":[\"" + data.name + "\"]}";
                    AylaNotify.returnToMainActivity(rs, response, 400, 0, gateway);
                    return 400;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(TextUtils.equals(data.name, AYLA_ZIGB_GW_PROPERTY_ATTR_SET_CMD)){
            //AYLA_ZIGB_GW_PROPERTY_ATTR_SET_CMD
            AylaDeviceZigbeeNode zDevice;
            AylaZigbeeCommand attrCmd;
            try {
                JSONObject jsonObject = new JSONObject(data.value);
                attrCmd = AylaZigbeeCommand.getAylaCommand(jsonObject);
                if (gateway != null) {
                    // The target node is looked up by the mac address in the command's addr field.
                    // A node that is not found only logs a warning and falls through to the final
                    // error response.
                    zDevice = (AylaDeviceZigbeeNode) gateway.findNodeWithMacAddress(attrCmd.addr);
                } else {
                    zDevice = null;
                }

                if ( zDevice != null ){
                    return updateWithZigbeeCommand(rs, zDevice, attrCmd);
                } else {
                    AylaSystemUtils.saveToLog("%s, %s, %s:%s, %s", "W", tag, "nodeMac", (attrCmd.addr != null ? attrCmd.addr : "null"), "updateNodeWithGWAttr");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Fall through to the error response: Incorrect json format.
                AylaSystemUtils.saveToLog("%s, %s, %s:%s, %s", "E", tag, "exception", e.getMessage(), "updateNodeWithGWAttr_ATTR_SET_CMD");
            }
        }else if(TextUtils.equals(data.name, AYLA_ZIGB_GW_PROPERTY_ATTR_READ_RESULT)){
            return 200;
        }else if(TextUtils.equals(data.name, AYLA_ZIGB_GW_PROPERTY_ATTR_READ_DATA)){
            //AYLA_ZIGB_GW_PROPERTY_ATTR_READ_DATA
            AylaDeviceZigbeeNode zDevice;
            AylaZigbeeCommand attrCmd;
            try {
                JSONObject jsonObject = new JSONObject(data.value);
                JSONArray dataArray = jsonObject.getJSONArray("data");
                if(dataArray.length() > 0){
                    // Returns on the first entry whose node is found; entries before it with
                    // unknown addresses are only logged, and later entries are not processed.
                    for(int index = 0; index < dataArray.length(); index ++){
                        JSONObject commandObject = dataArray.getJSONObject(index);
                        attrCmd = AylaZigbeeCommand.getAylaCommand(commandObject);
                        if (gateway != null) {
                            zDevice = (AylaDeviceZigbeeNode) gateway.findNodeWithMacAddress(attrCmd.addr);
                        } else {
                            zDevice = null;
                        }

                        if ( zDevice != null ){
                            return updateWithZigbeeCommand(rs, zDevice, attrCmd);
                        } else {
                            AylaSystemUtils.saveToLog("%s, %s, %s:%s, %s", "W", tag, "nodeMac", (attrCmd.addr != null ? attrCmd.addr : "null"), "updateNodeWithGWAttr_ATTR_READ_DATA");
                        }
                    }
                }else if (rs != null) {
                    String dsn = rs.getDSN();
                    // If the device is not an AylaDeviceZigbeeNode, the cast throws and the catch
                    // below falls through to the error response.
                    zDevice = (AylaDeviceZigbeeNode) AylaDeviceManager.sharedManager().deviceWithDSN(dsn);
                    return updateWithZigbeeCommand(rs, zDevice, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Fall through to the error response: Incorrect json format.
                AylaSystemUtils.saveToLog("%s, %s, %s:%s, %s", "E", tag, "exception", e.getMessage(), "updateNodeWithGWAttr");
            }
        }
        // All unhandled paths notify the caller with the supplied status but always return 400.
        AylaNotify.returnToMainActivity(rs, "{\"data\":\"Empty Server Response.\"}", status, 0, gateway);
        return 400;
    }

    /**
     * True only for the four names in AYLA_ZIGB_GW_PROPERTY_ATTRS.
     */
    public static boolean isGatewayAttributeProperty(String propertyName) {
        return Arrays.asList(AYLA_ZIGB_GW_PROPERTY_ATTRS).contains(propertyName);
    }

    /**
     * Applies the command's value to the node's matching _in_ or _out_ property. Returns 404 when
     * neither property exists or an exception is thrown.
     */
    private static int updateWithZigbeeCommand(AylaRestService rs, AylaDeviceZigbeeNode zDevice, AylaZigbeeCommand attrCommand){
        AylaProperty foundProperty;
        AylaCryptoEncapData property = new AylaCryptoEncapData();
        int ret;
        if ( attrCommand == null) {// invalid command
            // A null command reports status 400 through the node with an empty property.
            ret = zDevice.lanModeUpdateProperty(rs, 400, property);
        } else {
            try {
                // For endpt 1, clusterId 0x0006 and attribId 0x0000 this gives
                // "1_in_0x0006_0x0000" and "1_out_0x0006_0x0000".
                String[] inOutProperties = attrCommand.getPossbileInOutPropertyNamesFromCommand();
                if (zDevice.properties == null) {
                    // Loads the properties from cache first, so that findProperty has something to
                    // search.
                    zDevice.initPropertiesFromCache();
                }
                /** get property with name [0]: _in_ or name [1]: _out_, return 404 if it's neither name**/
                if (zDevice.findProperty(inOutProperties[0]) != null) {
                    //_in_ is the pair property name of the gateway set cmd
                    foundProperty = zDevice.findProperty(inOutProperties[0]);
                } else {
                    //_out_ is the pair property name of the gateway get cmd
                    foundProperty = zDevice.findProperty(inOutProperties[1]);
                }

                if(foundProperty != null){
                    AylaSystemUtils.saveToLog("%s, %s, %s, %s.", tag, "updateWithZigbeeCommand", "inOutProperties[0]:" + inOutProperties[0] + " inOutProperties[1]:" + inOutProperties[1], "toBeUpdatedProperty.name:" + foundProperty.name);
                    property.name = foundProperty.name;
                    property.value = attrCommand.valueString;
                    // Only the name and value are filled in; the value is the command's raw
                    // valueString.
                    ret = zDevice.lanModeUpdateProperty(rs, 200, property);
                } else {
                    AylaSystemUtils.saveToLog("%s, %s, %s:%s, %s:%s, %s", "W", tag, "property", "not found", "possbile[0]", inOutProperties[0], "updateWithZigbeeCommand");
                    ret = 404;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = 404;
            }
        }
        return ret;
    }

    /**
     * Check if the property belong to gateway zigbee property
     * @param propertyName The property name to check.
     * @return true if the property is one of the gateway attribute properties.
     */
    public static boolean isGatewayPropertyForNode(String propertyName) {
        return Arrays.asList(AYLA_ZIGB_GW_PROPERTY_ATTRS).contains(propertyName);
    }
}
