/*
 * Resolves a theme attribute pointing to a text style and reads that style's textSize as whole
 * pixels, returning -1 when the style sets none.
 */
package com.gallanex.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

public class ThemeUtil {
    public static float getTextSizeFromAttr(Context context, int id) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(id, value, true);
        int[] attribute = new int[]{android.R.attr.textSize};
        TypedArray array = context.obtainStyledAttributes(value.data, attribute);
        float textSize = array.getDimensionPixelSize(0, -1);
        array.recycle();
        return textSize;
    }

}
