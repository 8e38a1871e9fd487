/*
 * Exercises the gateway's scene, group and binding calls against the service, and node status
 * outside LAN mode. Each call answers on the replies handler; settle() runs the main looper and
 * returns the last message, which parse() reads with gson. In the successes checked here, what is
 * 0, while an invalid call gets what 1 and code 1004 in arg1. Scene acknowledgements report 206
 * when a node fails and 408 when no answer comes within 19 to 24 seconds.
 */
package com.mitenia.aaml.zigbee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;

import com.mitenia.aaml.AylaCloudStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Scenes, groups, bindings and node status through the gateway's calls on the service. */
@RunWith(RobolectricTestRunner.class)
public class ZigbeeGatewayServiceTest extends ZigbeeTestSupport {

    /**
     * Builds a scene named "Evening" with one node whose boolean on/off input 1_in_0x0006_0x0000
     * is to be "1".
     */
    private AylaSceneZigbee eveningScene(String nodeDsn) {
        AylaSceneZigbeeNodeProperty on = new AylaSceneZigbeeNodeProperty();
        on.name = "1_in_0x0006_0x0000";
        on.value = "1";
        on.baseType = "boolean";
        AylaSceneZigbeeNodeEntity node = new AylaSceneZigbeeNodeEntity();
        node.dsn = nodeDsn;
        node.properties = new AylaSceneZigbeeNodeProperty[]{on};
        AylaSceneZigbee scene = new AylaSceneZigbee();
        scene.sceneName = "Evening";
        scene.nodes = new AylaSceneZigbeeNodeEntity[]{node};
        return scene;
    }

    @Test
    public void scenesAreCreatedRecalledChangedListedAndDeleted() {
        gateway.createScene(replies, eveningScene(node1.dsn), null);
        Message created = settle();
        assertEquals(0, created.what);
        AylaSceneZigbee scene = parse(created, AylaSceneZigbee.class);
        // A created scene comes back with a new id, the gateway's dsn and a success status.
        assertNotNull(scene.getId());
        assertEquals(gateway.dsn, scene.gatewayDsn);
        assertEquals("success", scene.status);

        gateway.recallScene(replies, scene, null);
        assertEquals(0, settle().what);
        // Only the on/off property is re-read, to see the value the recall set on the node.
        node1.getProperties(null, new String[]{"1_in_0x0006_0x0000"});
        assertEquals("1", node1.findProperty("1_in_0x0006_0x0000").value);

        scene.sceneName = "Night";
        gateway.updateScene(replies, scene, null);
        assertEquals(200, settle().arg1);
        gateway.getScene(replies, scene, null);
        assertEquals("Night", parse(settle(), AylaSceneZigbee.class).sceneName);
        gateway.getScenes(replies, null);
        // The renamed scene is still the only one listed, so an update does not add a second
        // entry.
        assertEquals(1, parse(settle(), AylaSceneZigbee[].class).length);

        gateway.deleteScene(replies, scene, null);
        assertEquals(0, settle().what);
        gateway.getScenes(replies, null);
        // After deleteScene, getScenes lists no scenes.
        assertEquals(0, parse(settle(), AylaSceneZigbee[].class).length);
        gateway.deleteScene(scene, null); // no handler, so its 404 goes nowhere
        settle();
    }

    @Test
    public void groupsAreCreatedTriggeredChangedListedAndDeleted() {
        AylaGroupZigbee hall = new AylaGroupZigbee();
        hall.groupName = "Hall";
        // The group holds both nodes, so a trigger reaches node2 as well as node1.
        hall.nodeDsns = new String[]{node1.dsn, node2.dsn};
        gateway.createGroup(replies, hall, null);
        AylaGroupZigbee group = parse(settle(), AylaGroupZigbee.class);
        assertEquals("success", group.status);

        gateway.triggerGroup(replies, group, AylaZigbeeLibrary.AylaZigbeeClusterId.ON_OFF, "0x0000",
                AylaZigbeeLibrary.AylaZigbeeAttribType.BOOLEAN, 1);
        assertEquals(0, settle().what);
        node2.getProperties(null, null);
        // node2's _out_ property reads "1" after the trigger, not only its _in_ property.
        assertEquals("1", node2.findProperty("1_out_0x0006_0x0000").value);

        group.groupName = "Hallway";
        gateway.updateGroup(replies, group, null);
        settle();
        gateway.getGroup(replies, group, null);
        assertEquals("Hallway", parse(settle(), AylaGroupZigbee.class).groupName);
        gateway.deleteGroup(replies, group, null);
        // Deleting a group is answered with 204, unlike a scene's delete, which is checked by
        // what.
        assertEquals(204, settle().arg1);
        gateway.getGroups(replies, null);
        assertEquals(0, parse(settle(), AylaGroupZigbee[].class).length);
    }

    @Test
    public void bindingsAreCreatedChangedListedAndDeleted() {
        AylaBindingZigbee switchToLight = new AylaBindingZigbee();
        switchToLight.bindingName = "switch";
        switchToLight.fromId = node1.dsn;
        switchToLight.toId = node2.dsn;
        // The binding links node1 to node2 on cluster 0x0006 and is created with 201.
        switchToLight.clusterId = "0x0006";
        gateway.createBinding(replies, switchToLight, null);
        Message created = settle();
        assertEquals(201, created.arg1);
        AylaBindingZigbee binding = parse(created, AylaBindingZigbee.class);

        binding.bindingName = "dimmer";
        gateway.updateBinding(replies, binding, null);
        settle();
        gateway.getBinding(replies, binding, null);
        assertEquals("dimmer", parse(settle(), AylaBindingZigbee.class).bindingName);
        gateway.getBindings(replies, null);
        // The listed binding keeps node2 as its target.
        assertEquals(node2.dsn, parse(settle(), AylaBindingZigbee[].class)[0].toId);
        gateway.deleteBinding(replies, binding, null);
        assertEquals(0, settle().what);
        gateway.getBindings(replies, null);
        assertEquals(0, parse(settle(), AylaBindingZigbee[].class).length);
    }

    @Test
    public void nodeStatusComesFromTheServiceWithoutLanMode() {
        // Without LAN mode, getNodesConnectionStatus must still list both nodes and update node2's
        // connectionStatus to Offline.
        AylaCloudStandIn.setOnline(node2.dsn, false);
        gateway.getNodesConnectionStatus(replies);
        Message msg = settle();
        assertEquals(0, msg.what);
        String json = (String) msg.obj;
        assertTrue(json, json.contains("\"dsn\":\"" + node1.dsn + "\",\"mac\":\"" + node1.mac + "\",\"status\":\"Online\""));
        assertTrue(json, json.contains("\"dsn\":\"" + node2.dsn + "\",\"mac\":\"" + node2.mac + "\",\"status\":\"Offline\""));
        assertEquals("Offline", node2.connectionStatus);
    }

    @Test
    public void invalidCallsGet1004AndSendNothing() {
        AylaSceneZigbee unnamed = eveningScene(node1.dsn);
        // An empty scene name fails before anything is sent, with what 1 and code 1004.
        unnamed.sceneName = "";
        gateway.createScene(replies, unnamed, null);
        Message msg = settle();
        assertEquals(1, msg.what);
        assertEquals(1004, msg.arg1);
        AylaSceneZigbee noId = eveningScene(node1.dsn);
        // A scene with no id gets an error whose obj marks "id" as invalid.
        noId.gatewayDsn = gateway.dsn;
        gateway.getScene(replies, noId, null);
        assertTrue(((String) settle().obj).contains("\"id\":\"is invalid\""));
        gateway.recallScene(replies, noId, null);
        gateway.updateScene(replies, noId, null);
        gateway.deleteScene(replies, noId, null);
        gateway.createGroup(replies, new AylaGroupZigbee(), null);
        gateway.triggerGroup(replies, new AylaGroupZigbee(), null, "0x0000", null, 1);
        AylaBindingZigbee oneEnded = new AylaBindingZigbee();
        oneEnded.bindingName = "half";
        oneEnded.fromId = node1.dsn;
        gateway.createBinding(replies, oneEnded, null);
        settle();
        // replies started empty, so its eight messages are the eight invalid calls above: create
        // and get scene, recall, update and delete scene, create and trigger group, and a binding
        // with no toId.
        int[] codes = new int[replies.got.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = replies.got.get(i).arg1;
        }
        assertArrayEquals(new int[]{1004, 1004, 1004, 1004, 1004, 1004, 1004, 1004}, codes);

        // None of the invalid calls reached the service, so all three lists are still "[]".
        gateway.getScenes(replies, null);
        assertEquals("[]", settle().obj);
        gateway.getGroups(replies, null);
        assertEquals("[]", settle().obj);
        gateway.getBindings(replies, null);
        assertEquals("[]", settle().obj);
    }

    @Test
    public void sceneAckGives206WhenANodeFails() {
        // With node1 off line, the scene is still created, but with 206 and a failure status on
        // that node.
        AylaCloudStandIn.setOnline(node1.dsn, false);
        gateway.createScene(replies, eveningScene(node1.dsn), null);
        Message msg = settle();
        assertEquals(206, msg.arg1);
        assertEquals("failure", parse(msg, AylaSceneZigbee.class).nodes[0].status);
    }

    @Test
    public void sceneAckGives408WhenTheNodesNeverAnswer() {
        AylaCloudStandIn.setOnline(gateway.dsn, false);
        gateway.createScene(replies, eveningScene(node1.dsn), null);
        // With the gateway off line, no answer comes within 19 seconds. By 24 seconds exactly one
        // 408 reply with TIMEOUT has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(0, replies.got.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, replies.got.size());
        assertEquals(408, replies.last().arg1);
        assertEquals("{\"result\":\"TIMEOUT\"}", replies.last().obj);
    }
}
