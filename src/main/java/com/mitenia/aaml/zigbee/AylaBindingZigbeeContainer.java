package com.mitenia.aaml.zigbee;

import com.google.gson.annotations.Expose;

/**
 * Wrapper of one binding as the service sends and receives it: {"binding":{..}}.
 */
public class AylaBindingZigbeeContainer {
    @Expose
    public AylaBindingZigbee binding;
}
