package com.google.android.vending.licensing;

import android.content.Context;

/** Stand-in for the licensing library's policy: the app only hands it to the checker. */
public class ServerManagedPolicy {
    /**
     * The body is empty here, while the library's constructor reads its saved license state from
     * the app's preferences.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
