package com.muzhiwan.embed.utils;

import android.content.Context;

/** Stand-in for the Muzhiwan store SDK's crash reporter: it reports nothing. */
public class SDKUtils {
    public static void setUnCaughtHandler(Context context) {
    }
}
