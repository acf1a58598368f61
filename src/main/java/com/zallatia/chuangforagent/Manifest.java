/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.zallatia.chuangforagent;

public final class Manifest {
    public static final class permission {
        public static final String chuangforagent = "getui.permission.GetuiService.com.zallatia.chuangforagent";
    }
}
