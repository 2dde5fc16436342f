/*
 * Holds this app's cloud-to-device messaging permission name as a constant.
 */
package com.pelberen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelberen.permission.C2D_MESSAGE";
    }
}
