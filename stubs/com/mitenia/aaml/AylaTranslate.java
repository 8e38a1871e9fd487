// Stand-in for the vendor SDK's translation base class (the Zigbee translator extends it).
package com.mitenia.aaml;

public class AylaTranslate {
}
