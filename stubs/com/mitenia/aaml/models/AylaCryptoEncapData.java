// Stand-in for the vendor SDK's LAN-mode payload: one property name and value from the device.
package com.mitenia.aaml.models;

public class AylaCryptoEncapData {
    public String name;
    public String value;

    public AylaCryptoEncapData() {
    }

    public AylaCryptoEncapData(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return "{name:" + name + ", value:" + value + "}";
    }
}
