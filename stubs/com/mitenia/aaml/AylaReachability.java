// Stand-in for the vendor SDK's reachability check: the in-memory stand-in service is always reachable.
package com.mitenia.aaml;

public class AylaReachability {
    public static boolean isCloudServiceAvailable() {
        return true;
    }
}
