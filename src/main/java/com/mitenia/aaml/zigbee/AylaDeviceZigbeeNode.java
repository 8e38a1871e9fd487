package com.mitenia.aaml.zigbee;

import com.mitenia.aaml.AylaDeviceNode;
import com.mitenia.aaml.AylaRestService;
import com.mitenia.aaml.models.AylaCryptoEncapData;

/**
 * Zigbee node device object, reached through its Zigbee gateway.
 */
public class AylaDeviceZigbeeNode extends AylaDeviceNode {

    /**
     * Takes a property value that the gateway reported for this node; AylaZigBTranslate hands
     * the gateway's attribute updates on through here.
     */
    @Override
    protected int lanModeUpdateProperty(AylaRestService rs, int status, AylaCryptoEncapData data) {
        return super.lanModeUpdateProperty(rs, status, data);
    }
}
