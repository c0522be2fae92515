/*
 * Holds the package-qualified name of the app's C2D_MESSAGE permission as a constant.
 */
package com.torbetia.alexandrov.stalk;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.torbetia.alexandrov.stalk.permission.C2D_MESSAGE";
    }
}
