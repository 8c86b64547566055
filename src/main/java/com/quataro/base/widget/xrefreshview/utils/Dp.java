package com.quataro.base.widget.xrefreshview.utils;

public class Dp {
    /**
     * dp to pixels at the given display density, rounded.
     */
    public static int dip2px(float dp, float density) {
        return (int) (dp * density + 0.5f);
    }
}
