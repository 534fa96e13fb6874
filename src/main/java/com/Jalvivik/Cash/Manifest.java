/*
 * Holds, as a constant, this app's own permission name for C2D messages.
 */
package com.Jalvivik.Cash;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.Jalvivik.Cash.permission.C2D_MESSAGE";
    }
}
