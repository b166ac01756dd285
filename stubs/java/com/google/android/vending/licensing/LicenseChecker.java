package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the licence server and its checker: not the real service. Every check is
 * refused: the callback always gets dontAllow.
 */
public class LicenseChecker {
    private static final String TAG = "LicenseChecker";
    /** The reason given with a refusal: not licensed. */
    private static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        Log.i(TAG, "checkAccess: not licensed");
        // Refuses at once, without asking the licensing server as the library does.
        callback.dontAllow(NOT_LICENSED);
    }

    public synchronized void onDestroy() {
        Log.i(TAG, "onDestroy");
    }
}
