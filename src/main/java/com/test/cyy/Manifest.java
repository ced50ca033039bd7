/*
 * Declares the app's C2D_MESSAGE permission name as a constant.
 */
package com.test.cyy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.test.cyy.permission.C2D_MESSAGE";
    }
}
