/*
 * Two UI helpers: a blank-string test and a short toast.
 */
package com.garneno.tng.utils;

import android.content.Context;
import android.widget.Toast;

public class ExampleUtil {

    /**
     * null or blank
     */
    public static boolean isEmpty(String s) {
        // Trimming makes a string of only whitespace count as empty.
        return s == null || s.trim().length() == 0;
    }

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
