// Stand-in for the vendor's cloud service and the devices behind it, all in memory: users and their
// data, stand-in fans (a datapoint written on SET_x shows on its GET_x twin), a stand-in Zigbee
// gateway with nodes (scenes, groups and bindings acknowledged by the nodes, commands applied to
// them), and the pushes the devices make into a LAN-mode session. AylaRestService.execute() asks
// answer() by request type and path. The public methods are for tests: reset(), and what the
// hardware side does (a gateway put in setup mode, a device going off or on line, a device
// changing a property of its own).
package com.mitenia.aaml;

import android.text.TextUtils;

import com.mitenia.aaml.zigbee.AylaDeviceZigbeeGateway;
import com.mitenia.aaml.zigbee.AylaDeviceZigbeeNode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AylaCloudStandIn {

    static final class Reply {
        final Object result;
        final int status;

        Reply(Object result, int status) {
            this.result = result;
            this.status = status;
        }
    }

    private static final class Prop {
        String baseType;
        String value;
        String at = now();

        Prop(String baseType, String value) {
            this.baseType = baseType;
            this.value = value;
        }
    }

    private static final class Dev {
        String dsn, kind, productName, model, swVersion, mac, lanIp, setupToken, registrationType, owner, gatewayDsn;
        String connectedAt = now();
        boolean online = true;
        final Map<String, Prop> props = new LinkedHashMap<>();
        /** a gateway's scenes, groups and bindings by id */
        final Map<String, TreeMap<Integer, JsonObject>> items = new HashMap<>();
    }

    private static final String[] FAN_BOOLEANS = {"SET_LIGHT_DIMMABLE_CTL", "GET_LIGHT0_ON_CTL", "SET_LIGHT0_ON_CTL",
            "GET_FAN_ON_CTL", "SET_FAN_ON_CTL", "OPEN_COMMAND_BOOL5", "GET_FAN_DOWNDRAFT_CTL", "SET_FAN_DOWNDRAFT_CTL",
            "GET_AUDIBLE_FB_CTL", "SET_AUDIBLE_FB_CTL"};
    private static final String[] FAN_INTEGERS = {"GET_FAN_SPEED_CTL", "SET_FAN_SPEED_CTL", "GET_TIMER_FAN",
            "SET_TIMER_FAN", "GET_TIMER_LIGHT", "SET_TIMER_LIGHT", "GET_LIGHT0_ILLUMINATION_CTL",
            "SET_LIGHT0_ILLUMINATION_CTL", "GET_SCHEDULE_19"};
    private static final int FAN_SCHEDULES = 19;

    private static final Map<String, Map<String, String>> users = new HashMap<>();
    private static final Map<String, Dev> devices = new LinkedHashMap<>();
    private static int serial;

    /** For tests: no users, devices, session, notifier or cache. */
    public static void reset() {
        users.clear();
        devices.clear();
        serial = 0;
        AylaUser.current = null;
        AylaDeviceManager.sharedManager().devices = new AylaDevice[0];
        AylaLanMode.disable();
        AylaNotify.notifierHandle = null;
        AylaDevice.propertiesCache.clear();
    }

    /**
     * A Zigbee gateway switched on with nodeCount paired nodes, waiting to be registered like a fan
     * after setupNewDevice: the owner sets registrationToken and calls registerNewDevice.
     */
    public static AylaDevice newZigbeeGateway(int nodeCount) {
        Dev gw = newDevice("gateway", "GW", "Zigbee Gateway", "ZB-GW1");
        gw.registrationType = "Same-LAN";
        for (String name : new String[]{"conn_status", "attr_set_cmd", "attr_set_result", "attr_read_data", "attr_read_result"}) {
            gw.props.put(name, new Prop("string", ""));
        }
        gw.props.put("join_enable", new Prop("boolean", "0"));
        for (int i = 0; i < nodeCount; i++) {
            Dev node = newDevice("node", "ND", "Zigbee Light " + (i + 1), "ZB-LIGHT1");
            node.gatewayDsn = gw.dsn;
            node.mac = String.format(Locale.US, "000D6F00%08X", serial);
            node.props.put("1_profile_id", new Prop("string", "0x0104"));
            node.props.put("1_in_0x0006_0x0000", new Prop("boolean", "0"));
            node.props.put("1_out_0x0006_0x0000", new Prop("boolean", "0"));
            node.props.put("1_in_0x0008_0x0000", new Prop("integer", "0"));
            node.props.put("1_out_0x0008_0x0000", new Prop("integer", "0"));
            node.props.put("1_out_0x0402_0x0000", new Prop("integer", "0"));
        }
        gw.props.get("conn_status").value = connStatus(gw);
        return fresh(gw);
    }

    /** The device goes off line (online false) or back on line. */
    public static void setOnline(String dsn, boolean online) {
        Dev d = devices.get(dsn);
        d.online = online;
        if (online) {
            d.connectedAt = now();
        }
        if (d.gatewayDsn != null) {
            setProp(devices.get(d.gatewayDsn), "conn_status", connStatus(devices.get(d.gatewayDsn)));
        }
    }

    /** The device itself changes one of its properties (a remote control, a sensor reading). */
    public static void reportFromDevice(String dsn, String name, String value) {
        Dev d = devices.get(dsn);
        setProp(d, name, coerce(d.props.get(name).baseType, value));
    }

    static String valueOf(String dsn, String name) {
        Dev d = devices.get(dsn);
        Prop p = d == null ? null : d.props.get(name);
        return p == null ? null : p.value;
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static Reply answer(AylaRestService rs) {
        Map<String, String> p = rs.params;
        if (rs.RequestType == 1000) {
            if (TextUtils.isEmpty(p.get("user_name")) || TextUtils.isEmpty(p.get("password"))) {
                return error("user name and password are required", 401);
            }
            // Any non-empty user name and password signs in here, and an unknown user name is
            // simply given a new empty data map, unlike the real service, which signs in only an
            // existing account whose password matches.
            users.computeIfAbsent(p.get("user_name"), k -> new LinkedHashMap<>());
            AylaUser.current = new AylaUser();
            AylaUser.current.email = p.get("user_name");
            return new Reply(AylaUser.current, 200);
        }
        if (rs.RequestType == 2030) {
            // an open network (security 0) has no password
            if (TextUtils.isEmpty(p.get("ssid")) || (!"0".equals(p.get("security")) && TextUtils.isEmpty(p.get("password")))) {
                return error("ssid and a secured network's password are required", 400);
            }
            Dev fan = newDevice("fan", "FAN", "Ceiling Fan", "AL-FAN1");
            fan.registrationType = "AP-Mode";
            for (String name : FAN_BOOLEANS) {
                fan.props.put(name, new Prop("boolean", "0"));
            }
            for (String name : FAN_INTEGERS) {
                fan.props.put(name, new Prop("integer", "0"));
            }
            for (int i = 0; i < FAN_SCHEDULES; i++) {
                fan.props.put("SET_SCHEDULE_" + i, new Prop("integer", "0"));
            }
            fan.props.put("OPEN_COMMAND_STR5", new Prop("string", ""));
            fan.props.put("VERSION_KRANKL", new Prop("string", "3.1"));
            return new Reply(fresh(fan), 200);
        }
        String user = AylaUser.current == null ? null : AylaUser.current.email;
        if (user == null) {
            return error("sign in first", 401);
        }
        Map<String, String> data = users.get(user);
        Dev d = devices.get(rs.getDSN());
        if (rs.RequestType >= 1100 && rs.RequestType < 1200) {
            String key = p.get("key");
            if (rs.RequestType != 1110 && !data.containsKey(key)) {
                return error("datum " + key + " not found", 404);
            } else if (rs.RequestType == 1110 && data.containsKey(key)) {
                return error("datum " + key + " exists", 422);
            } else if (rs.RequestType != 1100) {
                data.put(key, p.get("value"));
            }
            AylaDatum datum = new AylaDatum();
            datum.key = key;
            datum.value = data.get(key);
            return new Reply(datum, rs.RequestType == 1110 ? 201 : 200);
        }
        if (rs.RequestType == 2040) {
            // Registration here checks only that the device is unowned and the setup token
            // matches, and takes any non-empty registration token, unlike the real service, which
            // registers the device only when the token matches the one that device reported.
            if (d == null || d.owner != null || !TextUtils.equals(d.setupToken, p.get("setup_token"))
                    || TextUtils.isEmpty(p.get("registration_token"))) {
                return error("no device in setup with this dsn, setup token and registration token", 400);
            }
            for (Dev each : devices.values()) {
                if (each == d || d.dsn.equals(each.gatewayDsn)) {
                    each.owner = user;
                }
            }
            return new Reply(fresh(d), 201);
        }
        if (rs.RequestType == 2000) {
            List<AylaDevice> list = new ArrayList<>();
            for (Dev each : devices.values()) {
                if (user.equals(each.owner)) {
                    list.add(fresh(each));
                }
            }
            for (AylaDevice gw : list) {
                if (gw instanceof AylaDeviceGateway) {
                    List<AylaDeviceNode> nodes = new ArrayList<>();
                    for (AylaDevice node : list) {
                        if (node instanceof AylaDeviceNode && gw.dsn.equals(((AylaDeviceNode) node).gatewayDsn)) {
                            nodes.add((AylaDeviceNode) node);
                        }
                    }
                    ((AylaDeviceGateway) gw).nodes = nodes.toArray(new AylaDeviceNode[0]);
                }
            }
            return new Reply(list.toArray(new AylaDevice[0]), 200);
        }
        if (rs.RequestType >= 3000) {
            return zigbee(rs, user);
        }
        if (d == null || !user.equals(d.owner)) {
            return error("device " + rs.getDSN() + " not found", 404);
        }
        if (rs.RequestType == 2010) {
            if (p.containsKey("productName")) {
                d.productName = p.get("productName");
            }
            return new Reply(fresh(d), 200);
        }
        if (rs.RequestType == 2020) {
            for (Dev each : devices.values()) {
                if (each == d || d.dsn.equals(each.gatewayDsn)) {
                    each.owner = null;
                }
            }
            return new Reply(null, 204);
        }
        if (rs.RequestType == 2100) {
            List<AylaProperty> found = new ArrayList<>();
            for (Map.Entry<String, Prop> e : d.props.entrySet()) {
                if (p.get("names") == null || ("," + p.get("names") + ",").contains("," + e.getKey() + ",")) {
                    found.add(property(d, e.getKey()));
                }
            }
            return new Reply(found.toArray(new AylaProperty[0]), 200);
        }
        if (rs.RequestType == 2200) {
            Prop prop = d.props.get(p.get("name"));
            String value = prop == null ? null : coerce(prop.baseType, p.get("value"));
            if (value == null) {
                return error(prop == null ? "property not found" : "value does not fit " + prop.baseType, prop == null ? 404 : 422);
            }
            setProp(d, p.get("name"), value);
            return new Reply(property(d, p.get("name")).datapoint, 201);
        }
        if (rs.RequestType == 2600) {
            List<AylaDeviceNode> nodes = new ArrayList<>();
            for (Dev each : devices.values()) {
                if (d.dsn.equals(each.gatewayDsn)) {
                    nodes.add((AylaDeviceNode) fresh(each));
                }
            }
            return new Reply(nodes.toArray(new AylaDeviceNode[0]), 200);
        }
        return error("no such request", 400);
    }

    /** Scenes, groups and bindings: <base>devices/<gateway dsn>/<kind>[/<id>[/<action>]].json */
    private static Reply zigbee(AylaRestService rs, String user) {
        String[] parts = rs.url.substring(rs.url.indexOf("devices/") + 8).replace(".json", "").split("/");
        Dev gw = devices.get(parts[0]);
        if (gw == null || !user.equals(gw.owner) || !"gateway".equals(gw.kind) || parts.length < 2) {
            return error("gateway " + parts[0] + " not found", 404);
        }
        String kind = parts[1];
        String one = kind.substring(0, kind.length() - 1);
        TreeMap<Integer, JsonObject> all = gw.items.computeIfAbsent(kind, k -> new TreeMap<>());
        int op = rs.RequestType / 100 % 10;
        if (op == 3) {
            JsonArray list = new JsonArray();
            for (JsonObject item : all.values()) {
                if (!isDeleted(item)) {
                    list.add(wrap(one, acked(gw, kind, item)));
                }
            }
            return new Reply(list.toString(), 200);
        }
        JsonObject body = body(rs.entity, one);
        if (op == 0) {
            String problem = check(gw, kind, body);
            if (problem != null) {
                return error(problem, 422);
            }
            body.addProperty("id", ++serial);
            body.addProperty("gatewayDsn", gw.dsn);
            body.addProperty("createdAt", now());
            body.addProperty("updatedAt", now());
            body.addProperty("action", "create");
            all.put(serial, body);
            return new Reply(wrap(one, acked(gw, kind, body)).toString(), 201);
        }
        JsonObject item = parts.length > 2 && parts[2].matches("\\d+") ? all.get(Integer.valueOf(parts[2])) : null;
        if (item == null || isDeleted(item) && op != 2) {
            return error(one + " not found", 404);
        }
        if (op == 1 && parts.length > 3) {
            if ("recall".equals(parts[3])) {
                recall(gw, item);
            } else if (!trigger(gw, item, body(rs.entity, null))) {
                return error("clusterId, attribId and value are required", 422);
            }
            item.addProperty("action", parts[3]);
        } else if (op == 1) {
            JsonObject changed = item.deepCopy();
            for (Map.Entry<String, JsonElement> e : body == null ? new JsonObject().entrySet() : body.entrySet()) {
                if (!e.getKey().matches("id|gatewayDsn|createdAt|action|status")) {
                    changed.add(e.getKey(), e.getValue());
                }
            }
            String problem = body == null ? "body is invalid" : check(gw, kind, changed);
            if (problem != null) {
                return error(problem, 422);
            }
            changed.addProperty("action", "update");
            all.put(changed.get("id").getAsInt(), item = changed);
        } else if (op == 4) {
            if (!"scenes".equals(kind)) {
                all.remove(item.get("id").getAsInt());
                return new Reply("", 204);
            }
            // a deleted scene stays readable by id, so that its nodes' acknowledgement can be seen
            item.addProperty("action", "delete");
        }
        item.addProperty("updatedAt", now());
        return new Reply(wrap(one, acked(gw, kind, item)).toString(), 200);
    }

    private static boolean isDeleted(JsonObject item) {
        return item.has("action") && "delete".equals(item.get("action").getAsString());
    }

    private static JsonObject body(String entity, String container) {
        try {
            JsonObject o = JsonParser.parseString(entity).getAsJsonObject();
            return container == null ? o : o.getAsJsonObject(container);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject wrap(String one, JsonObject item) {
        JsonObject o = new JsonObject();
        o.add(one, item);
        return o;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** What makes a new or changed item invalid, or null. Fills a scene's nodes and nodeDsns from each other. */
    private static String check(Dev gw, String kind, JsonObject item) {
        if (item == null) {
            return "body is invalid";
        }
        String name = kind.substring(0, kind.length() - 1) + "Name";
        if (TextUtils.isEmpty(text(item, name))) {
            return name + " is invalid";
        }
        if ("bindings".equals(kind)) {
            Dev from = devices.get(text(item, "fromId"));
            Dev to = devices.get(text(item, "toId"));
            boolean toGroup = item.has("isGroup") && item.get("isGroup").getAsBoolean();
            if (from == null || !gw.dsn.equals(from.gatewayDsn)) {
                return "fromId is invalid";
            }
            if (toGroup ? !String.valueOf(text(item, "toId")).matches("\\d+")
                    || !gw.items.containsKey("groups") || !gw.items.get("groups").containsKey(Integer.valueOf(text(item, "toId")))
                    : to == null || !gw.dsn.equals(to.gatewayDsn)) {
                return "toId is invalid";
            }
        }
        if (!item.has("nodeDsns") || item.get("nodeDsns").isJsonNull()) {
            JsonArray dsns = new JsonArray();
            if (item.has("nodes") && item.get("nodes").isJsonArray()) {
                for (JsonElement node : item.getAsJsonArray("nodes")) {
                    dsns.add(node.getAsJsonObject().get("dsn"));
                }
            }
            item.add("nodeDsns", dsns);
        }
        if ("scenes".equals(kind) && (!item.has("nodes") || !item.get("nodes").isJsonArray())) {
            JsonArray nodes = new JsonArray();
            for (JsonElement dsn : item.getAsJsonArray("nodeDsns")) {
                JsonObject node = new JsonObject();
                node.add("dsn", dsn);
                nodes.add(node);
            }
            item.add("nodes", nodes);
        }
        return null;
    }

    /** The gateway's acknowledgement of a node: pending while the gateway is off line. */
    private static String ack(Dev gw, String nodeDsn) {
        Dev node = devices.get(nodeDsn);
        if (!gw.online) {
            return "pending";
        }
        return node != null && gw.dsn.equals(node.gatewayDsn) && node.online ? "success" : "failure";
    }

    /** A copy of the item with the nodes' acknowledgement in its status (and its scene nodes' statuses). */
    private static JsonObject acked(Dev gw, String kind, JsonObject item) {
        JsonObject copy = item.deepCopy();
        List<String> statuses = new ArrayList<>();
        if ("scenes".equals(kind)) {
            for (JsonElement node : copy.getAsJsonArray("nodes")) {
                String status = ack(gw, text(node.getAsJsonObject(), "dsn"));
                node.getAsJsonObject().addProperty("status", status);
                node.getAsJsonObject().addProperty("action", text(copy, "action"));
                statuses.add(status);
            }
        } else if ("groups".equals(kind)) {
            for (JsonElement dsn : copy.getAsJsonArray("nodeDsns")) {
                statuses.add(ack(gw, dsn.getAsString()));
            }
        } else {
            statuses.add(ack(gw, text(copy, "fromId")));
        }
        String status = !gw.online ? "pending" : statuses.contains("failure") ? "failure" : "success";
        copy.addProperty("status", status);
        if (!"pending".equals(status)) {
            copy.addProperty("ackedAt", text(copy, "updatedAt"));
        }
        return copy;
    }

    /** The scene's nodes take the property values it holds. */
    private static void recall(Dev gw, JsonObject scene) {
        for (JsonElement e : scene.getAsJsonArray("nodes")) {
            JsonObject node = e.getAsJsonObject();
            Dev d = devices.get(text(node, "dsn"));
            if ("success".equals(ack(gw, text(node, "dsn"))) && node.has("properties") && node.get("properties").isJsonArray()) {
                for (JsonElement pe : node.getAsJsonArray("properties")) {
                    String name = text(pe.getAsJsonObject(), "name");
                    if (d.props.containsKey(name)) {
                        setProp(d, name, coerce(d.props.get(name).baseType, text(pe.getAsJsonObject(), "value")));
                    }
                }
            }
        }
    }

    /** The group's nodes set the attribute {"clusterId","attribId","attribType","value"}. */
    private static boolean trigger(Dev gw, JsonObject group, JsonObject command) {
        if (command == null || text(command, "clusterId") == null || text(command, "attribId") == null || text(command, "value") == null) {
            return false;
        }
        for (JsonElement dsn : group.getAsJsonArray("nodeDsns")) {
            if ("success".equals(ack(gw, dsn.getAsString()))) {
                setAttribute(devices.get(dsn.getAsString()), null, text(command, "clusterId"), text(command, "attribId"), text(command, "value"));
            }
        }
        return true;
    }

    /** A node sets its <endpt>_in_ and <endpt>_out_ properties of the attribute (any endpoint when endpt is null). */
    private static void setAttribute(Dev node, Integer endpt, String clusterId, String attribId, String value) {
        for (Map.Entry<String, Prop> e : new ArrayList<>(node.props.entrySet())) {
            String[] part = e.getKey().split("_");
            if (part.length == 4 && part[1].matches("in|out") && part[2].equals(clusterId) && part[3].equals(attribId)
                    && (endpt == null || part[0].equals(String.valueOf(endpt)))) {
                String v = coerce(e.getValue().baseType, value);
                if (v != null) {
                    setProp(node, e.getKey(), v);
                }
            }
        }
    }

    /**
     * Sets a property and lets the device react: a LAN session with it gets the change; a fan copies
     * SET_x to GET_x; a node's gateway reports a node's _out_ attribute in attr_read_data; a gateway
     * applies a command written to attr_set_cmd and answers in attr_set_result.
     */
    private static void setProp(Dev d, String name, String value) {
        Prop prop = d.props.get(name);
        prop.value = value;
        prop.at = now();
        AylaLanMode.push(d.dsn, name, value);
        if ("fan".equals(d.kind) && name.startsWith("SET_") && d.props.containsKey("GET_" + name.substring(4))) {
            setProp(d, "GET_" + name.substring(4), value);
        } else if ("node".equals(d.kind) && name.split("_").length == 4 && name.contains("_out_")) {
            String[] part = name.split("_");
            try {
                JSONObject action = new JSONObject().put("attribId", part[3])
                        .put("attribType", "boolean".equals(prop.baseType) ? 16 : 33)
                        .put("value", "string".equals(prop.baseType) ? value : Long.valueOf(value));
                JSONObject read = new JSONObject().put("addr", d.mac).put("endpt", Integer.parseInt(part[0]))
                        .put("clusterId", part[2]).put("cmd", new JSONObject().put("actions", new JSONArray().put(action)));
                setProp(devices.get(d.gatewayDsn), "attr_read_data", new JSONObject().put("data", new JSONArray().put(read)).toString());
            } catch (Exception e) {
                AylaSystemUtils.saveToLog("%s, %s, %s:%s", "E", "AylaCloudStandIn", "attr_read_data", e.getMessage());
            }
        } else if ("gateway".equals(d.kind) && name.equals("attr_set_cmd")) {
            String id = null;
            String status = "failure";
            try {
                JSONObject cmd = new JSONObject(value);
                JSONObject action = cmd.getJSONObject("cmd").getJSONArray("actions").getJSONObject(0);
                id = cmd.optString("id", null);
                for (Dev node : devices.values()) {
                    if (d.dsn.equals(node.gatewayDsn) && node.mac.equalsIgnoreCase(cmd.getString("addr"))
                            && "success".equals(ack(d, node.dsn))) {
                        setAttribute(node, cmd.getInt("endpt"), cmd.getString("clusterId"), action.getString("attribId"),
                                action.get("value").toString());
                        status = "success";
                    }
                }
            } catch (Exception e) {
                AylaSystemUtils.saveToLog("%s, %s, %s:%s", "E", "AylaCloudStandIn", "attr_set_cmd", e.getMessage());
            }
            setProp(d, "attr_set_result", "{\"id\":" + JSONObject.quote(id) + ",\"status\":\"" + status + "\"}");
        }
    }

    /** The value as the base type keeps it ("1"/"0" for a boolean), or null when it does not fit. */
    private static String coerce(String baseType, String value) {
        if ("string".equals(baseType)) {
            return value == null ? "" : value;
        }
        try {
            if ("boolean".equals(baseType) && value.matches("true|false")) {
                return "true".equals(value) ? "1" : "0";
            }
            double d = Double.parseDouble(value);
            if ("boolean".equals(baseType)) {
                return d != 0 ? "1" : "0";
            }
            return "decimal".equals(baseType) ? String.valueOf(d) : d == Math.rint(d) ? String.valueOf((long) d) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String connStatus(Dev gw) {
        List<AylaDeviceGateway.AylaGenericNodeConnectionStatus> list = new ArrayList<>();
        for (Dev node : devices.values()) {
            if (gw.dsn.equals(node.gatewayDsn)) {
                AylaDeviceGateway.AylaGenericNodeConnectionStatus s = new AylaDeviceGateway.AylaGenericNodeConnectionStatus();
                s.dsn = node.dsn;
                s.mac = node.mac;
                s.status = node.online;
                list.add(s);
            }
        }
        return AylaSystemUtils.gson.toJson(list);
    }

    private static Dev newDevice(String kind, String prefix, String productName, String model) {
        Dev d = new Dev();
        d.kind = kind;
        d.dsn = String.format(Locale.US, "%s%05d", prefix, ++serial);
        d.productName = productName;
        d.model = model;
        d.swVersion = "1.0." + serial;
        d.mac = String.format(Locale.US, "F0A1B2%06X", serial);
        d.lanIp = "192.168.1." + (10 + serial % 240);
        d.setupToken = UUID.randomUUID().toString().substring(0, 8);
        devices.put(d.dsn, d);
        return d;
    }

    private static AylaDevice fresh(Dev d) {
        AylaDevice a = "gateway".equals(d.kind) ? new AylaDeviceZigbeeGateway()
                : "node".equals(d.kind) ? new AylaDeviceZigbeeNode() : new AylaDevice();
        a.dsn = d.dsn;
        a.productName = d.productName;
        a.model = d.model;
        a.oemModel = d.model;
        a.swVersion = d.swVersion;
        a.mac = d.mac;
        a.lanIp = d.lanIp;
        a.connectedAt = d.connectedAt;
        a.registrationType = d.registrationType;
        a.connectionStatus = d.online ? "Online" : "Offline";
        if (d.owner == null) {
            a.setupToken = d.setupToken;
        }
        if (a instanceof AylaDeviceNode) {
            ((AylaDeviceNode) a).gatewayDsn = d.gatewayDsn;
        }
        return a;
    }

    private static AylaProperty property(Dev d, String name) {
        Prop p = d.props.get(name);
        AylaProperty a = new AylaProperty();
        a.name = name;
        a.baseType = p.baseType;
        a.deviceDsn = d.dsn;
        a.set(p.value);
        a.datapoint.createdAt = p.at;
        return a;
    }

    private static Reply error(String text, int status) {
        return new Reply("{\"errors\":" + JSONObject.quote(text) + "}", status);
    }
}
