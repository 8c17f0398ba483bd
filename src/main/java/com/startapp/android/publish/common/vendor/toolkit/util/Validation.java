/*
 * Rejects a null argument with IllegalArgumentException; any non-null object passes unchanged.
 */
package com.startapp.android.publish.common.vendor.toolkit.util;

public final class Validation
{
    public static void check(final Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Object can't be null");
        }
    }
}
