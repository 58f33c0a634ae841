// FG platform SDK replacement (outside code that cannot be had), written from its callers.
package com.fivegame.fgsdk.utils;

public class LibSysUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** 用第一个参数填{1}，第二个填{2}…… */
    public static String FormatString(String format, Object... args) {
        for (int i = 0; i < args.length; i++) {
            format = format.replace("{" + (i + 1) + "}", String.valueOf(args[i]));
        }
        return format;
    }
}
