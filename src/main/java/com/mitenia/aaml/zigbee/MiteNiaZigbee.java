package com.mitenia.aaml.zigbee;

/**
 * Holds per-environment, per-region base service addresses, node query parameter names and the
 * library version. Everything is static. Some regional entries share the same address as the
 * default one, so picking a region does not always change the host. The suffix constant begins
 * with a hyphen and is joined after a host prefix.
 */
public class MiteNiaZigbee {

    /**
     * GBL_ZIGBEE_DEMO_URL: demo base service URL for Zigbee control clients
     */
    static final String GBL_ZIGBEE_DEMO_URL = "https://demo-zb.vendor.example/apiv1/";
    
    /**
     * GBL_ZIGBEE_DEMO_EU_URL: demo EU base service URL for Zigbee control clients
     */
    static final String GBL_ZIGBEE_DEMO_EU_URL = "https://demo-zb.vendor.example/apiv1/";
    
    /**
     * GBL_ZIGBEE_DEMO_CN_URL: demo CN base service URL for Zigbee control clients
     */
    static final String GBL_ZIGBEE_DEMO_CN_URL = "https://demo-zb.vendor-cn.example//apiv1/";
    
    /** GBL_ZIGBEE_DEVELOP_URL: develop base service URL */
    static final String GBL_ZIGBEE_DEVELOP_URL = "https://zb.vendor.example/apiv1/";
    
    /** GBL_ZIGBEE_DEVELOP_EU_URL: develop EU base service URL */
    static final String GBL_ZIGBEE_DEVELOP_EU_URL = "https://zb.vendor.example/apiv1/";
    
    /** GBL_ZIGBEE_DEVELOP_CN_URL: develop CN base service URL */
    static final String GBL_ZIGBEE_DEVELOP_CN_URL = "https://dev.vendor-cn.example/apiv1/";
    
    /** GBL_ZIGBEE_STAGING_URL: staging base service URL */
    static final String GBL_ZIGBEE_STAGING_URL = "https://staging-zb.vendordev.example/apiv1/";

    /** GBL_ZIGBEE_STAGING_EU_URL: staging EU base service URL */
    static final String GBL_ZIGBEE_STAGING_EU_URL = "https://staging-zb.vendordev.example/apiv1/";

    /** GBL_ZIGBEE_STAGING_CN_URL: staging CN base service URL */
    static final String GBL_ZIGBEE_STAGING_CN_URL = "https://staging-zb.vendordev-cn.example/apiv1/";
    
    /** GBL_ZIGBEE_FIELD_URL: field base service URL */
    static final String GBL_ZIGBEE_FIELD_URL = "https://zb-field.vendor.example/apiv1/";
    
    /** GBL_ZIGBEE_FIELD_EU_URL: field EU base service URL */
    static final String GBL_ZIGBEE_FIELD_EU_URL = "https://zb-eu.vendor.example/apiv1/";
    
    /** GBL_ZIGBEE_FIELD_CN_URL: field CN base service URL */
    static final String GBL_ZIGBEE_FIELD_CN_URL = "https://field.vendor-cn.example/apiv1/";

    /**
     * GBL_ZIGBEE_SUFFIX_URL: service URL suffix
     */
    static final String GBL_ZIGBEE_SUFFIX_URL = "-zb.vendor.example/apiv1/";
    
    /** Zigbee param for retrieving gateway nodes */
    public static final String kAylaZigbeeNodeParamDetail = "detail";
    
    /** Zigbee param for getting list of status when retrieving gateway nodes */
    public static final String kAylaZigbeeNodeParamStatusFilter = "status";
    
    /** aamlVersion field - library version */
    static final String aamlVersion = "v4.3.00 RC1";

	/**
	 * Get the version number of this library
	 * 
	 * @return  AAML version
	 */
	public static String getAamlVersion() {
		// Returns the fixed constant in this class. It is not read from the build or from the
		// platform.
		return aamlVersion;
	}
}
