/*
 * Holds this app's C2D_MESSAGE permission name as a string constant.
 */
package com.ellalin.smartsubwaynyc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ellalin.smartsubwaynyc.permission.C2D_MESSAGE";
    }
}
