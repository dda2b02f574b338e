package com.valberex.fm;

/**
 * Holds the permission string that GCM message delivery is bound to; it lives under the app's own
 * package name.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission required to receive GCM messages.
         */
        public static final String C2D_MESSAGE="com.valberex.fm.gcm.permission.C2D_MESSAGE";
    }
}
