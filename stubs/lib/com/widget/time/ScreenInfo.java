// Stand-in for the com.widget.time wheel date picker (demo code, not served by Maven): screen size.
package com.widget.time;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
    private final int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        height = metrics.heightPixels;
    }

    /** Screen height in pixels. */
    public int getHeight() {
        return height;
    }
}
