/*
 * Names a path with the given name inside the app's cache directory; nothing is created on disk.
 */
package com.startapp.android.publish.common.vendor.toolkit.util;

import android.content.Context;

import java.io.File;

public final class StorageUtils
{
    public static File getCacheDir(final Context context, final String name) {
        return new File(context.getCacheDir(), name);
    }
}
