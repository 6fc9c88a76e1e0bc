/*
 * Reads the height in pixels of the activity's default display.
 */
package com.garneno.tng.view.date;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
    private Activity activity;

    public ScreenInfo(Activity activity) {
        this.activity = activity;
    }

    /**
     * 屏幕高度（像素）
     */
    public int getHeight() {
        // Filled fresh on each call, so a rotation shows in the next result.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
