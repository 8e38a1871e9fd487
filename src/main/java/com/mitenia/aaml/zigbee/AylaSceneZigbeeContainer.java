package com.mitenia.aaml.zigbee;

import com.google.gson.annotations.Expose;

/**
 * Wrapper of one scene as the service sends and receives it: {"scene":{..}}.
 */
public class AylaSceneZigbeeContainer {
    @Expose
    public AylaSceneZigbee scene;
}
