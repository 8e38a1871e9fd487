/*
 * Checks how a node property is turned into gateway command JSON, and how commands are parsed from
 * plain JSON and from containers that wrap them under "command". It also checks the choice of
 * service base URL from AylaSystemUtils.serviceType and serviceLocation, and the library version
 * string. Those two fields are static and the last test changes them, so restoreService puts them
 * back after every test.
 */
package com.mitenia.aaml.zigbee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitenia.aaml.AylaProperty;
import com.mitenia.aaml.AylaSystemUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Zigbee commands to and from nodes, the service address and the library version. */
@RunWith(RobolectricTestRunner.class)
public class ZigbeeCommandTest extends ZigbeeTestSupport {

    @After
    public void restoreService() {
        AylaSystemUtils.serviceType = 0;
        AylaSystemUtils.serviceLocation = "USA";
    }

    @Test
    public void nodePropertyBecomesAGatewayCommand() {
        // Properties are fetched first, so findProperty can return "1_in_0x0008_0x0000".
        node1.getProperties(null, null);
        // The name "1_in_0x0008_0x0000" yields endpt 1, clusterId 0x0008 and attribId 0x0000. The
        // value "199" comes out as the number 199 and the id "9" stays a string.
        assertEquals("{\"id\":\"9\",\"is_group\":0,\"addr\":\"" + node1.mac + "\",\"endpt\":1,\"profId\":\"0x0104\","
                        + "\"clusterId\":\"0x0008\",\"cmd\": {\"actions\":[{\"attribId\":\"0x0000\",\"attribType\":16,\"value\":199}]}}",
                AylaZigBTranslate.zCmdToNode(node1, node1.findProperty("1_in_0x0008_0x0000"), "199", "9"));
        AylaProperty misnamed = new AylaProperty();
        misnamed.name = "1_in_0x0008";
        // A name with only three parts gives null instead of a command.
        assertNull(AylaZigBTranslate.zCmdToNode(node1, misnamed, "1", "9"));
        node1.mac = null;
        // Without the node's MAC there is no addr, and the result is null.
        assertNull(AylaZigBTranslate.zCmdToNode(node1, node1.findProperty("1_in_0x0008_0x0000"), "1", "9"));
    }

    @Test
    public void commandsAreReadFromJsonAndContainers() throws Exception {
        // The first entry of cmd.actions wins over the top-level fields: attribId 0x0003 over
        // 0x0009, and value 199 over 5. The second action, which has only an attribId, is not
        // used.
        AylaZigbeeCommand command = AylaZigbeeCommand.getAylaCommand(new JSONObject("{\"id\":\"3\",\"is_group\":1,"
                + "\"addr\":\"A1\",\"endpt\":2,\"clusterId\":\"0x0300\",\"attribId\":\"0x0009\",\"value\":5,"
                + "\"cmd\":{\"actions\":[{\"attribId\":\"0x0003\",\"attribType\":32,\"value\":199},{\"attribId\":\"0x0004\"}]}}"));
        assertTrue(command.isValid());
        assertTrue(command.isGroup);
        assertEquals("199", command.valueString);
        assertEquals("32", command.attribType);
        // The endpoint 2 and clusterId 0x0300 are combined with the action's attribId into both
        // the _in_ and the _out_ name.
        assertArrayEquals(new String[]{"2_in_0x0300_0x0003", "2_out_0x0300_0x0003"}, command.getPossbileInOutPropertyNamesFromCommand());
        // The get-property data is JSON with its quotes escaped by backslashes: one req entry
        // carrying clusterId, addr, attribId and endpt.
        assertEquals("{\\\"req\\\":[{\\\"clusterId\\\":\\\"0x0300\\\",\\\"addr\\\":\\\"A1\\\",\\\"attribId\\\":\\\"0x0003\\\",\\\"endpt\\\":2}]}",
                command.toGatewayGetPropertyCmdData());

        // With an empty actions list, the top-level attribId and value are used. A missing endpt
        // reads as 0 and a missing is_group as false, and with neither clusterId nor endpt, no
        // get-property data is made.
        AylaZigbeeCommand topLevel = AylaZigbeeCommand.getAylaCommand(new JSONObject(
                "{\"addr\":\"A1\",\"attribId\":\"0x0009\",\"value\":\"on\",\"cmd\":{\"actions\":[]}}"));
        assertEquals("0x0009", topLevel.attribId);
        assertEquals("on", topLevel.valueString);
        assertEquals(Integer.valueOf(0), topLevel.endpt);
        assertFalse(topLevel.isGroup);
        assertNull(topLevel.toGatewayGetPropertyCmdData());
        // A numeric value is kept as its text, so 1.5 becomes "1.5".
        assertEquals("1.5", AylaZigbeeCommand.getAylaCommand(new JSONObject("{\"value\":1.5}")).valueString);
        assertFalse(new AylaZigbeeCommand((JSONObject) null).isValid());
        // is_group is also accepted as the boolean true, not only as 1.
        AylaZigbeeCommand documented = AylaZigbeeCommand.getAylaCommand(new JSONObject("{\"is_group\":true,\"addr\":\"A1\"}"));
        assertTrue(documented.isGroup);
        assertEquals("A1", documented.addr);
        // An object holding only an empty cmd is not a valid command.
        assertFalse(AylaZigbeeCommand.getAylaCommand(new JSONObject("{\"cmd\":{}}")).isValid());

        // Each entry of the array wraps its command under "command". The second entry sets
        // valueString by that key directly.
        AylaZigbeeCommand[] listed = AylaZigbeeCommand.fromContainerToCommands("[{\"command\":{\"id\":\"1\",\"addr\":\"A1\","
                + "\"endpt\":1,\"clusterId\":\"0x0006\",\"attribId\":\"0x0000\"}},{\"command\":{\"id\":\"2\",\"valueString\":\"7\"}}]");
        assertEquals("A1", listed[0].addr);
        assertEquals(Integer.valueOf(1), listed[0].endpt);
        assertEquals("{\\\"req\\\":[{\\\"clusterId\\\":\\\"0x0006\\\",\\\"addr\\\":\\\"A1\\\",\\\"attribId\\\":\\\"0x0000\\\",\\\"endpt\\\":1}]}",
                listed[0].toGatewayGetPropertyCmdData());
        assertEquals("7", listed[1].valueString);
        AylaZigbeeCommand one = AylaZigbeeCommand.fromContainerToCommand("{\"command\":{\"id\":\"4\",\"clusterId\":\"0x0008\"}}");
        assertEquals("4", one.id);
        assertEquals("0x0008", one.clusterId);
        // A command with only id and clusterId already counts as valid; addr is not required.
        assertTrue(one.isValid());
        // A container without "command" gives null, and text that is not JSON gives a null array.
        assertNull(AylaZigbeeCommand.fromContainerToCommand("{}"));
        assertNull(AylaZigbeeCommand.fromContainerToCommands("not json"));
    }

    @Test
    public void serviceAddressFollowsTypeAndLocation() {
        // For the pair that restoreService sets back, the URL only has to fit the pattern, so the
        // exact host is left open.
        assertTrue(AylaSystemUtilsZigbee.zigbeeServiceBaseURL().matches("https://.+-zigbee\\.cloud\\.example/apiv1/"));
        AylaSystemUtils.serviceType = 1;
        AylaSystemUtils.serviceLocation = "EU";
        // Each serviceType picks its own host, and within the type the location can change it too,
        // as EU and CN show here.
        assertEquals("https://zigbee-eu.cloud.example/apiv1/", AylaSystemUtilsZigbee.zigbeeServiceBaseURL());
        AylaSystemUtils.serviceType = 2;
        AylaSystemUtils.serviceLocation = "CN";
        assertEquals("https://ads-dev.cloud-cn.example/apiv1/", AylaSystemUtilsZigbee.zigbeeServiceBaseURL());
        AylaSystemUtils.serviceType = 3;
        AylaSystemUtils.serviceLocation = "JP";
        assertEquals("https://staging-zigbee.clouddev.example/apiv1/", AylaSystemUtilsZigbee.zigbeeServiceBaseURL());
        AylaSystemUtils.serviceType = 4;
        AylaSystemUtils.serviceLocation = "USA";
        assertEquals("https://gray-zig.cloud.example/apiv1/", AylaSystemUtilsZigbee.zigbeeServiceBaseURL());
        AylaSystemUtils.serviceType = 5;
        // Type 5 has no address and yields null.
        assertNull(AylaSystemUtilsZigbee.zigbeeServiceBaseURL());
        assertEquals("v4.3.00 RC1", MiteNiaZigbee.getAamlVersion());
    }
}
