package com.playhaven.android.req;

import android.content.Context;
import android.content.SharedPreferences;

import com.playhaven.android.PlayHaven;

/**
 * Stand-in for the Upsight (PlayHaven) open request: no ad server is reached. A request from a
 * configured app is counted as sent in the SDK's preferences.
 */
public class OpenRequest {
    public void send(Context context) {
        SharedPreferences preferences = PlayHaven.preferences(context);
        if (preferences.getString("token", null) == null) return;
        preferences.edit().putInt("opens", preferences.getInt("opens", 0) + 1).commit();
    }
}
