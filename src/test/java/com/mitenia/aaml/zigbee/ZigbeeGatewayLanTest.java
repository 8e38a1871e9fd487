/*
 * Checks the gateway in LAN mode: node status carried in its conn_status property, values the
 * devices push into the session, commands written to attr_set_cmd and answered in attr_set_result,
 * and how lanModeUpdateProperty routes a reply by request type. notes collects what AylaNotify
 * sends, while replies collects the answers to the gateway's own calls. Both are handled on the
 * main looper, so every check calls settle() first.
 */
package com.mitenia.aaml.zigbee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.mitenia.aaml.AylaCloudStandIn;
import com.mitenia.aaml.AylaDatapoint;
import com.mitenia.aaml.AylaNotify;
import com.mitenia.aaml.AylaRestService;
import com.mitenia.aaml.models.AylaCryptoEncapData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gateway in LAN mode: node status, and the property updates it pushes or answers. */
@RunWith(RobolectricTestRunner.class)
public class ZigbeeGatewayLanTest extends ZigbeeTestSupport {
    /**
     * notes is registered with AylaNotify in startLanMode, so it holds notifications only, apart
     * from the replies handler passed to calls.
     */
    private final Replies notes = new Replies();

    @Before
    public void startLanMode() {
        AylaNotify.register(notes);
        gateway.lanModeEnable();
        // Both devices' properties are fetched once, so findProperty works in every test.
        gateway.getProperties(null, null);
        node1.getProperties(null, null);
    }

    /**
     * Returns true when any notice has arg1 equal to status and obj text containing the given
     * text. obj is cast to String, so a notice carrying anything else would throw
     * ClassCastException.
     */
    private boolean noted(int status, String text) {
        for (Message msg : notes.got) {
            if (msg.arg1 == status && ((String) msg.obj).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void nodeStatusComesFromTheConnStatusProperty() {
        AylaCloudStandIn.setOnline(node1.dsn, false);
        settle();
        // The notice writes its pairs with "=", while the direct status reply checked below uses
        // ":".
        assertTrue(noted(200, "{\"dsn\"=\"" + node1.dsn + "\",\"mac\"=\"" + node1.mac + "\",\"status\"=\"Offline\"}"));
        assertEquals("Offline", node1.connectionStatus);

        AylaCloudStandIn.setOnline(node1.dsn, true);
        // Asking the gateway directly gives a 200 reply whose JSON lists the node's dsn, mac and
        // status.
        gateway.getNodesConnectionStatus(replies);
        Message msg = settle();
        assertEquals(200, msg.arg1);
        assertTrue((String) msg.obj, ((String) msg.obj).contains("\"dsn\":\"" + node1.dsn + "\",\"mac\":\"" + node1.mac + "\",\"status\":\"Online\""));
        assertEquals("Online", node1.connectionStatus);
    }

    @Test
    public void pushedPropertiesUpdateTheGatewayAndItsNodes() {
        AylaCloudStandIn.reportFromDevice(gateway.dsn, "join_enable", "1");
        settle();
        assertEquals("1", gateway.findProperty("join_enable").value);
        // A pushed change is noted as a property notice that names only the changed property.
        assertTrue(noted(200, "{\"type\":\"property\",\"dsn\":\"" + gateway.dsn + "\",\"properties\":[\"join_enable\"]}"));

        // The command sets the on/off attribute 0x0000 of cluster 0x0006 on endpoint 1 of node1,
        // with id "5". Written as a datapoint to attr_set_cmd, it must change the node's _in_
        // property and produce a success notice naming attr_set_result.
        String command = AylaZigBTranslate.zCmdToNode(node1, node1.findProperty("1_in_0x0006_0x0000"), "1", "5");
        AylaDatapoint datapoint = new AylaDatapoint();
        datapoint.sValue(command);
        gateway.findProperty("attr_set_cmd").createDatapoint(replies, datapoint);
        settle();
        assertEquals("1", node1.findProperty("1_in_0x0006_0x0000").value);
        assertTrue(noted(200, "\"status\":\"success\",\"dsn\":\"" + gateway.dsn + "\",\"names\":[\"attr_set_result\"]"));

        AylaCloudStandIn.reportFromDevice(node1.dsn, "1_out_0x0402_0x0000", "2150");
        settle();
        assertEquals("2150", node1.findProperty("1_out_0x0402_0x0000").value);

        AylaCloudStandIn.setOnline(node1.dsn, false);
        // The same command sent while node1 is off line must end in a 400 notice with failure
        // status.
        gateway.findProperty("attr_set_cmd").createDatapoint(replies, datapoint);
        settle();
        assertTrue(noted(400, "\"status\":\"failure\""));
    }

    @Test
    public void lanRepliesAreRoutedByRequestType() {
        // Request type 2110 answers with an array of properties, each with name and value. Type
        // 2120, below, answers with an array of datapoints that starts with the value.
        AylaRestService properties = new AylaRestService(replies, "lan", 2110, gateway.dsn);
        gateway.lanModeUpdateProperty(properties, 200, new AylaCryptoEncapData("join_enable", "1"));
        assertTrue((String) settle().obj, ((String) replies.last().obj).matches("\\[\\{\"name\":\"join_enable\",\"value\":\"1\".*\\]"));

        AylaRestService datapoint = new AylaRestService(replies, "lan", 2120, gateway.dsn);
        gateway.lanModeUpdateProperty(datapoint, 200, new AylaCryptoEncapData("join_enable", "0"));
        assertTrue((String) settle().obj, ((String) replies.last().obj).startsWith("[{\"value\":\"0\""));

        int before = replies.got.size();
        AylaRestService unknown = new AylaRestService(replies, "lan", 2999, gateway.dsn);
        // An unknown type 2999 returns 405 whether the status is 200 or 500, and the handler gets
        // no message.
        assertEquals(405, gateway.lanModeUpdateProperty(unknown, 200, new AylaCryptoEncapData("join_enable", "1")));
        AylaRestService refused = new AylaRestService(replies, "lan", 2999, gateway.dsn);
        assertEquals(405, gateway.lanModeUpdateProperty(refused, 500, new AylaCryptoEncapData("join_enable", "0")));
        settle();
        assertEquals(before, replies.got.size());
        assertEquals("1", gateway.findProperty("join_enable").value);

        // 2112 goes to the node translation whatever the name; 2123 only for a node-carrying name
        AylaRestService anyName = new AylaRestService(replies, "lan", 2112, gateway.dsn);
        // The name join_enable carries no node, so the node translation fails with 400 and the
        // handler gets the "Empty Server Response." data.
        assertEquals(400, gateway.lanModeUpdateProperty(anyName, 200, new AylaCryptoEncapData("join_enable", "1")));
        assertEquals("{\"data\":\"Empty Server Response.\"}", settle().obj);
        AylaRestService plainName = new AylaRestService(replies, "lan", 2123, gateway.dsn);
        assertEquals(405, gateway.lanModeUpdateProperty(plainName, 200, new AylaCryptoEncapData("join_enable", "1")));
        AylaRestService nodeRead = new AylaRestService(replies, "lan", 2123, node1.dsn);
        // A node-carrying name with an empty data list also ends in 400.
        assertEquals(400, gateway.lanModeUpdateProperty(nodeRead, 200, new AylaCryptoEncapData("attr_read_data", "{\"data\":[]}")));
        assertEquals(400, settle().arg1);

        AylaRestService status = new AylaRestService(replies, "lan", 3603, gateway.dsn);
        // Type 3603 with status 404 answers with a "firmware exception" error.
        gateway.lanModeUpdateProperty(status, 404, new AylaCryptoEncapData("conn_status", "[]"));
        assertEquals("{\"errors\":\"firmware exception\"}", settle().obj);
    }
}
