package com.mitenia.aaml.zigbee;

import com.google.gson.annotations.Expose;

/**
 * Wrapper of one group as the service sends and receives it: {"group":{..}}.
 */
public class AylaGroupZigbeeContainer {
    @Expose
    public AylaGroupZigbee group;
}
