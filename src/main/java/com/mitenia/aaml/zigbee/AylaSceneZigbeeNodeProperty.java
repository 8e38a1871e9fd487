/*
 * Carries a scene node property's value, base type and name as Gson-exposed public fields. One
 * constructor copies these fields from an AylaProperty, and toString prints them one per line.
 */
package com.mitenia.aaml.zigbee;

import com.mitenia.aaml.AylaProperty;
import com.google.gson.annotations.Expose;

/**
 * The AylaSceneZigbeeNodeProperty class for Zigbee specific attributes.
 */
public class AylaSceneZigbeeNodeProperty {
    public AylaSceneZigbeeNodeProperty(){};

    /**
     * A null property leaves all three fields null, the same as the no-argument constructor.
     */
    public AylaSceneZigbeeNodeProperty(AylaProperty property) {
        if (property != null) {
            value = property.value;
            baseType = property.baseType;
            name = property.name;
        }
    }
    /** stored property value. */
    @Expose
    public String value;
    /** attribute base type. */
    @Expose
    public String baseType;
    /** attribute name. */
    @Expose
    public String name;

    @Override
    public String toString() {
        // Uses the platform line separator, so the printed text differs between systems.
        String NEW_LINE = System.getProperty("line.separator");

        String result = getClass().getName() + " Object {" + NEW_LINE;
        result += " value: " + value + NEW_LINE;
        result += " baseType: " + baseType + NEW_LINE;
        result += " name: " + name + NEW_LINE;
        result += "}";
        return result;
    }
}
