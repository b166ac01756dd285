package com.google.example.games.basegameutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games sign-in helper: not the real sign-in service. Starting or
 * reconnecting signs in the device's first Google account as the local player and tells the
 * listener; with no such account the sign-in fails.
 */
public class GameHelper {
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_PLUS = 0x02;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final Activity mActivity;
    private GameHelperListener mListener;
    private final GoogleApiClient mGoogleApiClient = new GoogleApiClient();

    /**
     * The clientsToUse flags are ignored here, while the library's helper uses them to choose
     * which APIs its client connects to.
     */
    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
    }

    /**
     * Here the client is never null, even before setup(), while the library's helper throws until
     * setup() has built its client.
     */
    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public void onStart(Activity activity) {
        connect();
    }

    public void onStop() {
        mGoogleApiClient.disconnect();
    }

    public void reconnectClient() {
        mGoogleApiClient.disconnect();
        connect();
    }

    public boolean isSignedIn() {
        return mGoogleApiClient.isConnected();
    }

    public void signOut() {
        mGoogleApiClient.disconnect();
    }

    /** The stand-in starts no sign-in screen, so no result is its own. */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    private void connect() {
        Account[] accounts = AccountManager.get(mActivity).getAccountsByType("com.google");
        if (accounts.length == 0) {
            mListener.onSignInFailed();
            return;
        }
        mGoogleApiClient.connect(accounts[0].name);
        mListener.onSignInSucceeded();
    }
}
