/*
 * Writes a message and its exception to the Android log at error level under a tag.
 */
package com.startapp.android.publish.common.logging;

import android.util.Log;

public final class Logger
{
    public static void log(final String tag, final String message, final Exception exception) {
        Log.e(tag, message, exception);
    }
}
