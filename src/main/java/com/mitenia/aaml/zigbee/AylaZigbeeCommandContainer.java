package com.mitenia.aaml.zigbee;

import com.google.gson.annotations.Expose;

/**
 * Wrapper of one Zigbee command as the service sends it: {"command":{..}}.
 */
public class AylaZigbeeCommandContainer {
    @Expose
    public AylaZigbeeCommand command;
}
