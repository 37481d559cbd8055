/*
 * Holds the app's custom permission name as a compile-time constant.
 */
package com.evdatra.canes;

public final class Manifest {
    public static final class permission {
        public static final String canes="getui.permission.GetuiService.com.parsec.canes";
    }
}
