/*
 * Calls the activity's service methods after setting Robolectric shadows for build values, network
 * state and accounts. It checks the returned values and the files and preferences the calls leave
 * behind.
 */
package xdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.view.Windowed;

import flurry.AnalyticXBridge;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 6, 13, 14, 15, 17 and 18: store, device info, network, Play Games, Upsight, Flurry. */
public class ServicesTest extends LaunchedGame {
    @Test
    public void storeNamesItselfWritesReceiptsAndLinksReview() throws Exception {
        assertEquals("google", activity.iap_store(-100, "", "", ""));
        // A buy request for sku1 answers "0" at once.
        assertEquals("0", activity.iap_store(XDKJNIIAP.XDK_STORE_BUY, "sku1", "", ""));
        assertTrue(XDKJNIIAP._printReceipt("receipt", "sku1", "R-42", "0.99"));
        // The receipt file holds the sku, receipt id and price, each ended by a NUL byte.
        assertArrayEquals(("sku1\0R-42\0" + "0.99\0").getBytes(),
                Files.readAllBytes(new File(activity.getFilesDir(), "receipt").toPath()));
        // The link is the Play market page of the app's package.
        assertEquals("market://details?id=com.prinenor.bubblefishparty", XDKJNIActivity.s_iap.GetReviewLink());
    }

    @Test
    public void deviceIdIsKeptAcrossCallsAndRestarts() {
        String id = activity.GetDeviceID();
        // The id is 32 lowercase hex characters.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, activity.GetDeviceID());
        SharedPreferences kept = activity.getSharedPreferences("XDKHWID_com_prinenor_bubblefishparty", Context.MODE_PRIVATE);
        // The id is kept in private preferences whose file name and key are both XDKHWID_ followed
        // by the package name with dots as underscores.
        assertEquals(id, kept.getString("XDKHWID_com_prinenor_bubblefishparty", null));

        game.pause().stop().destroy();
        ReflectionHelpers.setStaticField(XDKJNIActivity.class, "uniqueID", null);
        // A new activity, with uniqueID cleared, reads the same id back from the preferences.
        assertEquals(id, Robolectric.buildActivity(com.prinenor.bubblefishparty.MainActivity.class).setup().get().GetDeviceID());
    }

    @Test
    public void deviceDescriptionAndHardware() {
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("X 1-2");
        // When the model does not start with the manufacturer, the result is the capitalised
        // manufacturer, an underscore and the model, with spaces and dashes turned to underscores:
        // acme and X 1-2 give Acme_X_1_2.
        assertEquals("Acme_X_1_2", activity.GetDeviceDesc());
        ShadowBuild.setModel("acme Phone");
        // A model that starts with the manufacturer is used alone, capitalised and otherwise kept
        // as is: acme Phone gives Acme Phone.
        assertEquals("Acme Phone", activity.GetDeviceDesc());
        assertEquals(java.util.Locale.getDefault().toString(), activity.GetSystemLocaleISO());
        assertEquals(Runtime.getRuntime().availableProcessors(), activity.getNumCPU());
        // The CPU count equals the JVM's processors, and RAM is only checked to be positive.
        assertTrue(activity.getMaxRAM() > 0);
    }

    @Test
    public void connectionStatusByNetworkType() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        network(connectivity, ConnectivityManager.TYPE_WIFI);
        assertEquals(2, activity.AsyncConnectionStatus("example.com"));
        network(connectivity, ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, activity.ConnectionStatus("example.com"));
        // Wi-Fi gives 2 and mobile gives 1, from ConnectionStatus and AsyncConnectionStatus alike.
        assertEquals(1, activity.AsyncConnectionStatus("example.com"));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // No active network gives 0.
        assertEquals(0, activity.ConnectionStatus("example.com"));
    }

    private static void network(ConnectivityManager connectivity, int type) {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void playGamesSignsInUnlocksOnlyWhenSignedInAndSignsOut() {
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        GoogleApiClient client = activity.mHelper.getApiClient();
        activity.GpgAchievement("first_bubble");
        activity.GpgsStart();
        // Start only leads to a recorded unlock once an account is present; the achievements asked
        // for before start and after stop are not kept.
        assertTrue(activity.GpgsIsConnecting());
        activity.GpgAchievement("big_fish");
        activity.GpgsStop();
        assertFalse(activity.GpgsIsConnecting());
        activity.GpgAchievement("party");
        activity.GpgsStart();
        assertTrue(activity.GpgsIsConnecting());
        // Only big_fish, unlocked between start and stop, is recorded. The client read before the
        // first start is the one that holds it.
        assertEquals("[big_fish]", client.getUnlockedAchievements().toString());
    }

    @Test
    public void upsightConfiguresOpensAndShowsContentUnit() {
        activity.UpSightStart("token1", "secret1");
        SharedPreferences sdk = PlayHaven.preferences(activity);
        assertEquals("token1", sdk.getString("token", null));
        // UpSightStart stores the token and counts one app open in the SDK's preferences.
        assertEquals(1, sdk.getInt("opens", 0));
        activity.UpSightContentUnit("level_end");
        Dialog unit = ShadowDialog.getLatestDialog();
        assertTrue(unit instanceof Windowed && unit.isShowing());
        // A content unit is shown as a Windowed dialog titled with the placement name.
        assertEquals("level_end", shadowOf(unit).getTitle());
    }

    @Test
    public void flurrySessionOpensThroughBridgeAndEndsOnPause() {
        // The bridge opens a Flurry session with the key.
        AnalyticXBridge.flurryOnStartSession("FLURRY_KEY");
        assertTrue(FlurryAgent.isSessionActive());
        game.pause();
        // Pausing the activity ends the session.
        assertFalse(FlurryAgent.isSessionActive());
    }
}
