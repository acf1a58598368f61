/*
 * Downloads the app's installer package from a fixed address and saves it under an .apk name that
 * contains the given version string.
 */
package com.zallatia.chuangforagent.Common;

import android.content.Context;

public class DownloadLatestAppTask extends DownloadFileTask
{
    /**
     * Without a Context, no progress dialog is shown.
     */
    public DownloadLatestAppTask(final String latestVersion)
    {
        this(latestVersion, null, null);
    }

    public DownloadLatestAppTask(final String latestVersion, final Context context)
    {
        this(latestVersion, context, null);
    }

    public DownloadLatestAppTask(final String latestVersion, final Context context, final String message)
    {
        super("https://downloads.example/App?t=1", "AiShangYun_v" + latestVersion + ".apk", context, message);
    }
}
