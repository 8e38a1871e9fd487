// Stand-in for the vendor SDK's gateway node: a device reached through its gateway.
package com.mitenia.aaml;

public class AylaDeviceNode extends AylaDevice {
    public String gatewayDsn;

    /** Takes the properties last fetched for this node's dsn. */
    public void initPropertiesFromCache() {
        properties = propertiesCache.get(dsn);
    }
}
