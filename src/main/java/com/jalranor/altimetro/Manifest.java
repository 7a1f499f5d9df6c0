/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.jalranor.altimetro;

public final class Manifest {
    public static final class permission {
        /**
         * The value starts with this class's own package name.
         */
        public static final String C2D_MESSAGE="com.jalranor.altimetro.permission.C2D_MESSAGE";
    }
}
