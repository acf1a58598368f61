package com.zallatia.chuangforagent.Common;

import java.util.UUID;

public class GuidHelper
{
    /**
     * Returns a random UUID as its 36-character hyphenated string.
     */
    public static String getNewGuid()
    {
        return UUID.randomUUID().toString();
    }
}
