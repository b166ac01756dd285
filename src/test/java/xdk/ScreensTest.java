/*
 * Drives the activity's screen methods directly and checks what the user would see through
 * Robolectric's shadows of dialogs, web views, started intents and the media player. It also
 * checks what the engine is told in return: alerts answer the engine at once, while web view
 * answers wait for the next frame.
 */
package xdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Jobs 8, 9, 10, 11, 12 and 16: alerts, web views, browser, music and Google+ sign-in. */
public class ScreensTest extends LaunchedGame {
    @Test
    public void alertsAnswerEngineOneAtATime() {
        activity.OpenAlert("title", "Continue?", "OK", "Cancel");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue?", shadowOf(alert).getMessage());
        activity.OpenAlert("title", "Another", "OK", "Cancel");
        // While an alert is open, a second OpenAlert shows nothing new and is dropped, not queued:
        // no answer ever comes for it.
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so work posted by the click is done before the next alert opens.
        shadowOf(Looper.getMainLooper()).idle();

        activity.OpenAlert("title", "Again?", "OK", "Cancel");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.OpenAlertNotLicensing("title", "Not licensed");
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Positive answers 1 and negative answers 0, and the licensing alert's Exit answers
        // AlertNotLicensing 1. All of these reach the engine without a frame.
        assertEquals("AlertAnswer 1\nAlertAnswer 0\nAlertNotLicensing 1\n", engine());
    }

    @Test
    public void webViewPausesFramesUntilRefusedClosedBackOrPause() {
        WebView page = openWebView("http://example.com/news");
        assertEquals("http://example.com/news", shadowOf(page).getLastLoadedUrl());
        // The view refuses a market: link (true), which ends the web view; the next frame resumes
        // with ContinueBrowsing and that link.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details"));
        assertFrames("ContinueBrowsing market://details\ndrive 3 0 0 0 0\n");

        page = openWebView("https://example.com");
        // The view loads a web link itself (false), yet the link is remembered: closing later
        // reports it.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/next"));
        activity.CloseWebView();
        assertFrames("ContinueBrowsing https://example.com/next\ndrive 3 0 0 0 0\n");

        openWebView("https://example.com");
        activity.onBackPressed();
        // Back closes the web view with an empty link, shown by the space before the newline, and
        // is not counted in back_button_pressed; pause closes it the same way.
        assertFrames("ContinueBrowsing \ndrive 3 0 0 0 0\n");
        assertEquals(0, XDKJNIActivity.back_button_pressed);

        openWebView("https://example.com");
        game.pause();
        assertFrames("ContinueBrowsing \ndrive 3 0 0 0 0\n");
    }

    /** Opens the in-game web view and checks that it is shown over the game, frames paused. */
    private WebView openWebView(String url) {
        activity.OpenWebView(url);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The web view's layout is added last to the content view, over the game view.
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        XDKJNIActivity.mView.onDrawFrame(null);
        // Opening the web view pauses frames, so this frame gives nothing.
        assertEquals("", engine());
        return (WebView) layout.getChildAt(0);
    }

    private void assertFrames(String expected) {
        XDKJNIActivity.mView.onDrawFrame(null);
        assertEquals(expected, engine());
    }

    @Test
    public void webPageScreenLoadsUrlAndFinishesOnRefusedNavigation() {
        XDKWebViewActivity screen = Robolectric.buildActivity(XDKWebViewActivity.class,
                new Intent().putExtra("url", "https://example.com/help")).setup().get();
        WebView page = screen.mWebView;
        assertEquals("https://example.com/help", shadowOf(page).getLastLoadedUrl());
        // An https link loads in the same view and keeps the screen open.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/faq");
        assertEquals("https://example.com/faq", shadowOf(page).getLastLoadedUrl());
        assertFalse(screen.isFinishing());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "game://back"));
        assertTrue(screen.isFinishing());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "game://again");
        // Only checks that another game: link and ReturnBack on a finishing screen do not throw.
        screen.ReturnBack();
    }

    @Test
    public void webBrowserOpensUrl() {
        activity.OpenWebBrowser("https://example.com/game");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The page opens outside the game through ACTION_VIEW with the parsed URI.
        assertEquals(Uri.parse("https://example.com/game"), started.getData());
    }

    @Test
    public void musicPlaysOneTrackStopsOnPauseAndReplaysOnResume() {
        // Every source plays for 1000 ms with no preparation delay, so the players PlayMusic makes
        // can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        activity.PlayMusic("music.ogg", false);
        MediaPlayer first = XDKJNIActivity.s_last_player;
        assertTrue(first.isPlaying());
        assertFalse(first.isLooping());
        activity.PlayMusic("music.ogg", true);
        // A second PlayMusic releases the first player, END being its released state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(XDKJNIActivity.s_last_player.isLooping());

        game.pause();
        // Pause releases the player, and resume plays the last track again.
        assertNull(XDKJNIActivity.s_last_player);
        game.resume();
        assertTrue(XDKJNIActivity.s_last_player.isPlaying());
        activity.StopMusic();
        assertNull(XDKJNIActivity.s_last_player);
        activity.PlayMusic("missing.ogg", true);
        assertNull(XDKJNIActivity.s_last_player);
    }

    @Test
    public void googlePlusSignsPlayerInForUserAuth() {
        assertEquals(Activity.RESULT_CANCELED, signInThroughGooglePlus());
        assertEquals("FAILED", XDKJNIActivity.user_id_request);
        // Without a Google account the sign-in fails, and the FAILED marker makes getUserAuth give
        // null.
        assertNull(XDKJNIActivity.getUserAuth());

        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        assertEquals(Activity.RESULT_OK, signInThroughGooglePlus());
        // With an account, the result is AID, then the package name with dots as underscores, then
        // the account name.
        assertEquals("AIDcom_prinenor_bubblefishparty" + "player@example.com", XDKJNIActivity.getUserAuth());
    }

    /** Runs the screen that OpenGooglePlus starts and hands its result back; returns the result code. */
    private int signInThroughGooglePlus() {
        activity.OpenGooglePlus();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(XDKJNIActivity.GOOGLEPLUS_RESP, started.requestCode);
        // The screen signs in and finishes during setup, so its result is ready at once.
        XDKGPlusActivity screen = Robolectric.buildActivity(XDKGPlusActivity.class, started.intent).setup().get();
        assertTrue(screen.isFinishing());
        int result = shadowOf(screen).getResultCode();
        // Hands the result to the activity's onActivityResult under GOOGLEPLUS_RESP, as the system
        // would.
        shadowOf(activity).receiveResult(started.intent, result, null);
        return result;
    }
}
