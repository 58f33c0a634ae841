/*
 * Returns true only when the context's current configuration is landscape; portrait and undefined
 * give false.
 */
package com.raldania.herovsalien.qihoo.qihooutils;

import android.content.Context;
import android.content.res.Configuration;

public class Utils {

    /**
     * 判断当前是否横屏
     */
    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
