/*
 * Holds the custom C2D_MESSAGE permission name as a constant, nested like Android's
 * Manifest.permission.
 */
package com.galtevel.sdk;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.galtevel.gca.permission.C2D_MESSAGE";
    }
}
