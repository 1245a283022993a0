/*
 * Writes messages at error level while the static enabled flag is true, tagged with the given tag
 * or the context's simple class name.
 */
package com.melvitix.iap.util;

import android.content.Context;
import android.util.Log;

/**
 * 调试日志类
 *
 */
public class DebugLog
{
    public static boolean enabled = true;

    public static void logForContext(Context context, String message)
    {
        logTag(context.getClass().getSimpleName(), message);
    }

    public static void logTag(String tag, String message)
    {
        if (enabled == true)
            Log.e(tag, message + "  ");
    }
}
