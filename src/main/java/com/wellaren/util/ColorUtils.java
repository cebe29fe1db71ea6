/*
 * Picks black or white text for a background by its perceived brightness.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {

    /**
     * -1 when white reads best on the colour (a dark colour), 1 when black does.
     */
    public static int contrastType(int color) {
        // Green weighs most. Pure red gives 0.299, which is below 0.5, so the result is -1 and
        // white.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5 ? -1 : 1;
    }

    public static int getContrastColor(int color) {
        return contrastType(color) == -1 ? Color.WHITE : Color.BLACK;
    }
}
