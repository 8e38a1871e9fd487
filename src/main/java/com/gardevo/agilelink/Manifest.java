/*
 * Holds the app's custom messaging permission name as a compile-time constant.
 */
package com.gardevo.agilelink;

public final class Manifest {

    public static final class permission{

        public final static String C2D_MESSAGE = "com.gardevo.agilelink.permission.C2D_MESSAGE";

    }
}
