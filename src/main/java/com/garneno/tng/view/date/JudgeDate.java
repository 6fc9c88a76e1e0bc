/*
 * Checks date text against a pattern.
 */
package com.garneno.tng.view.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class JudgeDate {

    /**
     * 文字能否按格式解析成日期
     */
    public static boolean isDate(String text, String pattern) {
        try {
            // Default parsing is lenient and ignores trailing text, so "2020-13-01" passes with
            // yyyy-MM-dd.
            new SimpleDateFormat(pattern).parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
