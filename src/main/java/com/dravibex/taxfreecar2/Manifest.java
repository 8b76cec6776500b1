/*
 * Holds the custom permission name used for the app's JPush messages.
 */
package com.dravibex.taxfreecar2;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE=
                "com.dravibex.taxfreecar2.permission.JPUSH_MESSAGE";
    }
}
