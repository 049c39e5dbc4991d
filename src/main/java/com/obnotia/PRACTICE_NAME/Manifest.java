/*
 * Holds one permission name, read as Manifest.permission.C2D_MESSAGE.
 */
package com.obnotia.PRACTICE_NAME;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obnotia.ortho.permission.C2D_MESSAGE";
    }
}
