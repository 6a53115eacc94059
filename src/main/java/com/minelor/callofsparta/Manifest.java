/*
 * Exposes one permission name as a compile-time string constant.
 */
package com.minelor.callofsparta;

public final class Manifest { 
    /**
     * Referenced as Manifest.permission.C2D_MESSAGE.
     */
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.minelor.callofsparta.permission.C2D_MESSAGE";
    }
}
