package com.mitenia.aaml.zigbee;

import com.google.gson.annotations.Expose;
import com.mitenia.aaml.AylaCommand;
import com.mitenia.aaml.AylaDeviceNode;
import com.mitenia.aaml.AylaProperty;
import com.mitenia.aaml.AylaSystemUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class that encapsulates an Ayla Zigbee Command object, which stores the parameters of an Ayla Zigbee node's
 * command, represented by a (in/out) property. Mostly used internally by AML SDK, and generally should not be customized once
 * they are properly formed.
 * A valid description of a command takes a form of a JSON string shown as below details:
 *
 * {
 * "is_group": false,
 * "id": "0",
 * "addr": "<node mac address>",
 * "endpt": 2,
 * "profId": "0x0104",
 * "clusterId": "0x0300",
 * "cmd":{
 *            "values":[
 *                        {
 *                                "value":199,
 *                                "attribId":"0x0003",
 *                                "attribType":16
 *                        },
 *                        {
 *                                "value":199,
 *                                "attribId":"0x0004",
 *                                "attribType":16
 *                        }],
 *                        "actions":[
 *                    {
 *                                "value":199,
 *                                "attribId":"0x0003",
 *                                "attribType":16
 *                        }]
 * }
 * }
 */
public class AylaZigbeeCommand extends AylaCommand {
    /**
     * Zigbee addressing fields; id, addr, valueString, valueType and isValid come from
     * AylaCommand.
     */
    @Expose
    protected Integer status;
    @Expose
    protected boolean isGroup;
    @Expose
    protected String clusterType;
    @Expose
    protected String attribId;
    @Expose
    protected String attribType;
    @Expose
    protected Integer endpt;
    @Expose
    protected String profId;
    @Expose
    protected String clusterId;


    private static final String tag =  AylaZigbeeCommand.class.getSimpleName();

    // Values used in JSON representation
    final static String kTextIsGroup       = "is_group";
    final static String kTextAddr          = "addr";
    final static String kTextValues        = "values";
    final static String kTextValue         = "value";
    final static String kTextAttribId      = "attribId";
    final static String kTextAttribType    = "attribType";
    final static String kTextActions       = "actions";
    final static String kTextStatus        = "status";
    final static String kTextData          = "data";
    final static String kTextId            = "id";
    final static String kTextEndpt         = "endpt";
    final static String kTextProfId        = "profId";
    final static String kTextClusterId     = "clusterId";
    final static String kTextCmd           = "cmd";

    /**
     * Profile id used when the node has no <endpt>_profile_id property.
     */
    final static String kCmdDefaultProfId  = "0x0104";
    /**
     * attribType always given to commands built from a node property.
     */
    final static String kCmdDefaultAttrType = "16";

    /**
     * A property name must split on "_" into exactly four parts, for example "1_in_0x0006_0x0000".
     * A cluster type or id containing "_" makes the command invalid.
     */
    final static Integer kPropertyNameComponentsCount = 4; // <endpt>_<clusterType>_<clusterId>_<attribId>

    /**
     * <p>
     *     Creates a Zigbee command from its JSON representation.
     * </p>
     * @param jsonObj The JSON object of the command.
     * @return Returns the created AylaZigbeeCommand object.
     */
    public static AylaZigbeeCommand getAylaCommand(JSONObject jsonObj) {
        return new AylaZigbeeCommand(jsonObj);
    }

    public static AylaZigbeeCommand getAylaCommand(AylaDeviceNode zigbeeNode, AylaProperty property, String value, String commandId) {
        return new AylaZigbeeCommand(zigbeeNode, property,value, commandId);
    }


    /**
     * Parses a JSON array of command containers and returns their inner commands in the same
     * order. Returns null on a parse error or a null parse result.
     */
    public static AylaZigbeeCommand[] fromContainerToCommands(String jsonCmdContainers) {
        try {
            AylaZigbeeCommandContainer[] cmdContainers= AylaSystemUtils.gson.fromJson(jsonCmdContainers, AylaZigbeeCommandContainer[].class);
            if(cmdContainers != null){
                AylaZigbeeCommand[] commands = new AylaZigbeeCommand[cmdContainers.length];
                int index = 0;
                for(AylaZigbeeCommandContainer container : cmdContainers){
                    commands[index ++] = container.command;
                }
                return commands;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses one container and marks its command valid. Returns null when parsing fails or the
     * container is null, because the resulting NullPointerException is caught.
     */
    public static AylaZigbeeCommand fromContainerToCommand(String jsonCmdContainer) {
        AylaZigbeeCommand command;
        try {
            AylaZigbeeCommandContainer cmdContainer= AylaSystemUtils.gson.fromJson(jsonCmdContainer, AylaZigbeeCommandContainer.class);
            command = cmdContainer.command;
            command.isValid = true;
        } catch (Exception e) {
            command = null;
            e.printStackTrace();
        }
        return command;
    }

    /**
     * A non-null object yields isValid true once every read succeeds. If a read throws part way,
     * the command stays invalid and fields read before the exception keep their values. A null
     * object gives an invalid command.
     */
    public AylaZigbeeCommand(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                id       = (jsonObj.isNull(kTextId))     ? null : jsonObj.getString(kTextId);
                // is_group is true for the boolean true or the integer 1; absent or null means false.
                isGroup  = (jsonObj.isNull(kTextIsGroup)) ? false : (jsonObj.get(kTextIsGroup) instanceof Boolean
                        ? jsonObj.getBoolean(kTextIsGroup) : jsonObj.getInt(kTextIsGroup) == 1);
                addr     = (jsonObj.isNull(kTextAddr))   ? null : jsonObj.getString(kTextAddr);
                // A missing endpt defaults to 0.
                endpt    = (jsonObj.isNull(kTextEndpt))  ? 0 : jsonObj.getInt(kTextEndpt);
                profId   = (jsonObj.isNull(kTextProfId)) ? null : jsonObj.getString(kTextProfId);
                clusterId = (jsonObj.isNull(kTextClusterId)) ? null : jsonObj.getString(kTextClusterId);

                // When cmd is present, attribId, value and attribType are read from its first
                // action, not from the top level. With an empty actions array, the top-level
                // object is used.
                if(!jsonObj.isNull(kTextCmd)){
                    JSONObject cmdObj = jsonObj.getJSONObject(kTextCmd);
                    JSONArray actionArray = cmdObj.getJSONArray(kTextActions);
                    if (actionArray.length() > 0 ) {
                        jsonObj = actionArray.getJSONObject(0);
                    }
                }
                if ( !jsonObj.isNull(kTextAttribId) ) {
                    this.attribId = jsonObj.getString(kTextAttribId);
                }

                if ( !jsonObj.isNull(kTextValue) ) {
                    // Integer 199 becomes "199"; a Float or Double such as 1.5 becomes "1.5";
                    // anything else is read as a string.
                    if ( jsonObj.get(kTextValue) instanceof Integer) {
                        valueString = String.valueOf(jsonObj.getInt(kTextValue));
                    } else if ((jsonObj.get(kTextValue) instanceof Float) || (jsonObj.get(kTextValue) instanceof Double) ) {
                        valueString = String.valueOf(jsonObj.getDouble(kTextValue));
                    } else {
                        valueString = jsonObj.getString(kTextValue);
                    }
                }

                if( !jsonObj.isNull(kTextAttribType) ) {
                    attribType = jsonObj.getString(kTextAttribType);
                }
                isValid = true;
            } catch (Exception e) {
                e.printStackTrace();
                AylaSystemUtils.saveToLog("%s, %s, %s:%s, %s", "E", "AylaZigbeeCommand", "exception", e.getMessage(), "create_JSONObj");
            }
        } else {
            isValid = false;
        }
    }

    /**
     * Creates a Zigbee command for a property of a Zigbee node.
     * @param zigbeeNode The node the property resides on.
     * @param property The property, named <endpt>_<clusterType>_<clusterId>_<attribId>.
     * @param value The value of the command.
     * @param commandId The id of the command.
     */
    public AylaZigbeeCommand(AylaDeviceNode zigbeeNode, AylaProperty property, String value, String commandId) {
        id = commandId;
        valueString=value;
        isValid = true;
        this.isGroup = false;
        AylaProperty profIdProperty;
        String profIdPropertyName;

        if (zigbeeNode.mac != null) {
            addr = zigbeeNode.mac;
        } else {
            isValid = false;
            AylaSystemUtils.saveToLog("%s, %s, %s:%s, %s", "W", "AylaZigbeeCommand", "node.mac", "null", "create");
        }

        if (property != null) {
            valueType = property.baseType;
            String[] propNameComponents = property.name.split("_");
            if ( propNameComponents.length == kPropertyNameComponentsCount ) {
                // The first part must be numeric; otherwise parseInt throws NumberFormatException
                // out of the constructor.
                this.endpt = Integer.parseInt(propNameComponents[0]);
                this.clusterType = propNameComponents[1];
                this.clusterId = propNameComponents[2];
                this.attribId = propNameComponents[3];
                /**
                 * Find the possible profId property of the given property's endpoint on the zigbee node
                 *      * profile id is formed like <endpoint nr>_profile_id on the node
                 */
                profIdPropertyName = new String( endpt + "_profile_id" );
                profIdProperty = zigbeeNode.findProperty(profIdPropertyName);
                if(profIdProperty != null && profIdProperty.value != null) {
                    this.profId = profIdProperty.value;
                }else{
                    /* Try to fill in the default profId. */
                    this.profId = kCmdDefaultProfId;

                    AylaSystemUtils.saveToLog("%s, %s, %s, %s.", "W", tag, "AylaZigbeeCommand", "ProfId property " + profIdPropertyName + "not found on device " + zigbeeNode.dsn + ", Default " + kCmdDefaultProfId);
                }

                // attribType is always the default "16" for commands built here.
                this.attribType = kCmdDefaultAttrType;
                if ( this.attribType == null ) {
                    this.attribType = kCmdDefaultAttrType;
                    AylaSystemUtils.saveToLog("%s, %s, %s:%s, %s:%s, %s", "W", "AylaZigbeeCommand", "attrType", "not found", "useDefault", kCmdDefaultAttrType, "create");
                }
            } else {
                isValid = false;
                AylaSystemUtils.saveToLog("%s, %s, %s:%d, %s:%s, %s", "W", "AylaZigbeeCommand", "propNameComponents.count", propNameComponents.length, "propertyName", property.name, "create");
            }
        } else {
            isValid = false;
            AylaSystemUtils.saveToLog("%s, %s, %s:%s, %s", "E", "AylaZigbeeCommand", "property", "null", "create");
        }
    }

    /**
     * Commands built from JSON never set clusterType, so the second part reads "null" for them.
     */
    protected String getPropertyNameFromCommand() {
        return new String(endpt + "_" + clusterType + "_" + clusterId + "_" + attribId);
    }

    /**
     * Get possible inbound/outbound property name.
     * Format [0]: _in_ or [1]: _out_
     * @return possible property names for this command
     */
    public String[] getPossbileInOutPropertyNamesFromCommand() {
        String[] possibleProperties = new String[2];
        possibleProperties[0] = new String(endpt + "_in_" + clusterId + "_" + attribId);
        possibleProperties[1] = new String( endpt + "_out_" + clusterId + "_" + attribId );
        return possibleProperties;
    }

    @Override
    public String toGatewayGetPropertyCmdData(){
        String propertyCmdInString;
        if ( this.clusterId == null || this.attribId == null || this.addr == null){
            AylaSystemUtils.saveToLog("%s, %s, %s:%s, %s:%s, %s", "E", "AylaZigBTran", "cluster", this.clusterId, "edpt", "" + this.endpt, "toGatewayGetPropertyCmdData");
            propertyCmdInString = null;
        } else {
            // The quotes are backslash-escaped so the result can be embedded as a string inside
            // another JSON value, for example
            // {\"req\":[{\"clusterId\":\"0x0006\",...,\"endpt\":1}]}.
            String dataInString = new String(
                    "{\\\"clusterId\\\":\\\"" + this.clusterId +
                            "\\\",\\\"addr\\\":\\\"" + this.addr +
                            "\\\",\\\"attribId\\\":\\\"" + this.attribId +
                            "\\\",\\\"endpt\\\":" + this.endpt + "}");
            propertyCmdInString = "{\\\"req\\\":[" + dataInString + "]}";
        }
        return propertyCmdInString;
    }

}
