package com.muzhiwan.embed.sdk;

import android.app.Activity;

/** Stand-in for the Muzhiwan store SDK's pop-up window: it keeps only whether the window is shown. */
public class PopUtils {
    private static boolean windowShown = false;

    public static void xiaozemaliya(Activity activity) {
    }

    public static void showWindow(Activity activity) {
        windowShown = true;
    }

    public static void hideWindow(Activity activity) {
        windowShown = false;
    }

    public static boolean isWindowShown() {
        return windowShown;
    }
}
