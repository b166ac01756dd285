/*
 * Forwards the activity's lifecycle and results to a GameHelper built for the Plus client, which
 * answers through the two listener methods. Each of those writes the XDKJNIActivity statics before
 * setResult and finish, so the caller's onActivityResult already finds user_id_request set.
 */
package xdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

/**
 * Google+ sign-in screen, started by OpenGooglePlus for GOOGLEPLUS_RESP: it signs the player
 * in, leaves the player's id for getUserAuth and finishes with the outcome.
 */
public class XDKGPlusActivity extends Activity implements GameHelper.GameHelperListener {
	private GameHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new GameHelper(this, GameHelper.CLIENT_PLUS);
		mHelper.setup(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The helper needs the results of screens it starts while resolving a sign-in, so every
		// result is forwarded to it.
		mHelper.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onSignInSucceeded() {
		XDKJNIActivity.user_id = Games.Players.getCurrentPlayerId(mHelper.getApiClient());
		XDKJNIActivity.user_id_request = XDKJNIActivity.user_id;
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onSignInFailed() {
		// Only user_id_request changes here; user_id keeps whatever value it had before.
		XDKJNIActivity.user_id_request = "FAILED";
		setResult(RESULT_CANCELED);
		finish();
	}
}
