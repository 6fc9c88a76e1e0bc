/*
 * String helpers for locale-independent number formatting and stripping a repeated trailing
 * character.
 */
package com.garneno.tng.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringUtils {

    /**
     * always '.' as the decimal point
     */
    public static String getFormateDouble(double d, String pattern) {
        // With "0.00", for example, 1.5 gives "1.50" even on locales that use a comma.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(d);
    }

    /**
     * drops trailing c
     */
    public static String endTrim(String s, char c) {
        int end = s.length();
        // For example, endTrim("1.500", '0') gives "1.5", and a string made only of c gives "".
        while (end > 0 && s.charAt(end - 1) == c) {
            end--;
        }
        return s.substring(0, end);
    }
}
