/*
 * Converts density-independent pixels to pixels, rounding to nearest by adding 0.5 before
 * truncation.
 */
package com.solmetro.planet.utils;

import android.content.res.Resources;

public class DensityUtil {
    public static float scale = Resources.getSystem().getDisplayMetrics().density;
    public static int dipToPixel(int dip) {
        return (int) (dip * scale + 0.5f);
    }
}
