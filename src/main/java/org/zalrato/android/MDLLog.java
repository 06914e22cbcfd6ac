/*
 * Static debug and error logging entry points, each with an optional exception. Every call first
 * checks the shared loggingEnabled flag, which starts false.
 */
package org.zalrato.android;

public class MDLLog
{
    public static Boolean loggingEnabled = false;
    public static void d(String tag, String message)
    {
        // Boolean.TRUE.equals treats a null flag as disabled instead of failing on unboxing.
        if(Boolean.TRUE.equals(loggingEnabled))
        {
        }
    }

    public static void d(String tag, String message, Exception exception)
    {
        if(Boolean.TRUE.equals(loggingEnabled))
        {
        }
    }

    public static void e(String tag, String message)
    {
        if(Boolean.TRUE.equals(loggingEnabled))
        {
        }
    }

    public static void e(String tag, String message, Exception exception)
    {
        if(Boolean.TRUE.equals(loggingEnabled))
        {
        }
    }
}
