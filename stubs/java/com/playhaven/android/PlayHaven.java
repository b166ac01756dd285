package com.playhaven.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Upsight (PlayHaven) ad SDK: not the ad service. It keeps the app's token and
 * secret in the app's preferences, where its requests read them.
 */
public class PlayHaven {
    public static final String PREFERENCES = "playhaven";

    public static void configure(Context context, String token, String secret) throws PlayHavenException {
        if (token == null || secret == null) throw new PlayHavenException("token and secret are required");
        preferences(context).edit().putString("token", token).putString("secret", secret).commit();
    }

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
