/*
 * Converts dp to pixels by display density; adding 0.5 before truncating rounds, so 3 dp at 1.5
 * gives 5.
 */
package com.obrilio.nagrand.tools;

import android.content.Context;

/**
 * 尺寸换算工具
 */
public class ViewUtils {

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
