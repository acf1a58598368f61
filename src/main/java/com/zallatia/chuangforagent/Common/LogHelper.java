/*
 * Appends a message to a log file in the "logs" folder of the app data path and returns the file's
 * full path, or null if nothing was written; a name without a dot gets ".txt" added.
 */
package com.zallatia.chuangforagent.Common;

public class LogHelper
{
    public static String writeLog(String fileName, String message)
    {
        return FileHelper.writeFileSdcard("/logs/" + fileName, message);
    }
}
