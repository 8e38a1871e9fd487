package com.mitenia.aaml.zigbee;

/**
 * Zigbee cluster ids and attribute data types used by group commands.
 */
public class AylaZigbeeLibrary {

    /** Cluster ids, sent as their hex text. */
    public enum AylaZigbeeClusterId {
        ON_OFF("0x0006"),
        LEVEL_CONTROL("0x0008"),
        COLOR_CONTROL("0x0300");

        public final String value;

        AylaZigbeeClusterId(String value) {
            this.value = value;
        }
    }

    /** Attribute data types, sent as their Zigbee type number. */
    public enum AylaZigbeeAttribType {
        BOOLEAN(16),
        UINT8(32),
        UINT16(33);

        public final int value;

        AylaZigbeeAttribType(int value) {
            this.value = value;
        }
    }
}
