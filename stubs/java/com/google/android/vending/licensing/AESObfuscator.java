package com.google.android.vending.licensing;

/** Stand-in for the licensing library's obfuscator: only built, never used, by the app. */
public class AESObfuscator {
    /**
     * Ignores its arguments, from which the library derives its AES key.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
