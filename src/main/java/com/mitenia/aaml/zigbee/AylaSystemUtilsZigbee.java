/*
 * Picks the Zigbee cloud API base URL from the inherited serviceType and serviceLocation settings,
 * and logs a version line on every call. Type 0 builds the URL from appId once and caches it in a
 * static field. Types 1 to 4 choose a fixed URL for each location, and any unlisted location falls
 * to that type's default. Any other type logs an error and yields null.
 */
package com.mitenia.aaml.zigbee;

import com.mitenia.aaml.AylaSystemUtils;

/**
 * A utility class providing static methods for getting the system's configuration at runtime.
 *
 */
public class AylaSystemUtilsZigbee extends AylaSystemUtils {
    private static final String tag = AylaSystemUtilsZigbee.class.getSimpleName();

    /**
     * Stays null until the first type-0 call builds it; later calls reuse it even if appId
     * changes.
     */
    private static String amlZigbeeService = null;

    private static void systemInfo() {
        saveToLog("%s, %s, %s:%s, %s.", "I", tag, "AML_Zigbee_Version", "v4.3.00 RC1", "systemInfo");
    }

    public static String zigbeeServiceBaseURL() {
        systemInfo();
        String baseURL = null;

        if (serviceType == 0) {
            if (amlZigbeeService == null) {
                amlZigbeeService = "https://" + appId + "-zigbee.cloud.example/apiv1/";
                // The cache is assigned on the line above, so the nested call here takes the
                // cached branch and returns at once instead of recursing again.
                saveToLog("%s, %s, %s:%s, %s", "I", "SystemUtils", "zigbeeServiceBaseURL", zigbeeServiceBaseURL(), "settingsInitialize");
            }
            baseURL = amlZigbeeService;
        } else if (serviceType == 1) {
            // A string switch throws NullPointerException if serviceLocation is null; for example,
            // type 1 with "EU" picks the EU URL, while "JP" falls to the default case.
            switch (serviceLocation) {
                case "USA":
                    baseURL = "https://zigbee-field.cloud.example/apiv1/";
                    break;
                case "CN":
                    baseURL = "https://ads-field.cloud-cn.example/apiv1/";
                    break;
                case "EU":
                    baseURL = "https://zigbee-eu.cloud.example/apiv1/";
                    break;
                default:
                    baseURL = "https://zigbee-field.cloud.example/apiv1/";
                    break;
            }
        } else if (serviceType == 2) {
            // For this type, USA, EU and the default share one URL; only CN differs.
            switch (serviceLocation) {
                case "USA":
                    baseURL = "https://zigbee.cloud.example/apiv1/";
                    break;
                case "CN":
                    baseURL = "https://ads-dev.cloud-cn.example/apiv1/";
                    break;
                case "EU":
                    baseURL = "https://zigbee.cloud.example/apiv1/";
                    break;
                default:
                    baseURL = "https://zigbee.cloud.example/apiv1/";
                    break;
            }
        } else if (serviceType == 3) {
            switch (serviceLocation) {
                case "USA":
                    baseURL = "https://staging-zigbee.clouddev.example/apiv1/";
                    break;
                case "CN":
                    baseURL = "https://staging-zigbee.clouddev-cn.example/apiv1/";
                    break;
                case "EU":
                    baseURL = "https://staging-zigbee.clouddev.example/apiv1/";
                    break;
                default:
                    baseURL = "https://staging-zigbee.clouddev.example/apiv1/";
                    break;
            }
        } else if (serviceType == 4) {
            switch (serviceLocation) {
                case "USA":
                    baseURL = "https://gray-zig.cloud.example/apiv1/";
                    break;
                case "CN":
                    baseURL = "https://gray-zig.cloud-cn.example/apiv1/";
                    break;
                case "EU":
                    baseURL = "https://gray-zig.cloud.example/apiv1/";
                    break;
                default:
                    baseURL = "https://gray-zig.cloud.example/apiv1/";
                    break;
            }
        } else {
            // baseURL stays null on this path, so callers receive null.
            saveToLog("%s, %s, %s:%s, %s", "E", "SystemUtils", "serviceType", "null", "deviceServiceBaseURL");
        }
        return baseURL;
    }
}
