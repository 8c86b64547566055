/*
 * Formats one integer into a pattern using the default locale.
 */
package com.quataro.base.widget.xrefreshview.utils;

public class Utils {
    public static String format(String format, int arg) {
        return String.format(format, arg);
    }
}
