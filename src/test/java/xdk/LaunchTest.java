/*
 * A single test walks one launch: what the launch sets up, what pause and resume turn off and back
 * on, and what destroy releases.
 */
package xdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.view.ViewGroup;

import com.muzhiwan.embed.sdk.PopUtils;

import flurry.AnalyticXBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensorManager;

/** Job 1: launching the game. */
public class LaunchTest extends LaunchedGame {
    @Test
    public void launchStartsStoreEngineViewSensorsAndLicenceCheck() throws PackageManager.NameNotFoundException {
        assertEquals("google", activity.iap_store(-100, "", "", ""));
        // Only storeactivity reaches the engine during launch, since init waits for a surface size
        // that no launch step gives here.
        assertEquals("storeactivity\n", launchLog);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(XDKJNIActivity.mView, content.getChildAt(0));
        // assets_path is the installed package's sourceDir.
        assertEquals(activity.getPackageManager().getPackageInfo("com.prinenor.bubblefishparty", 0)
                .applicationInfo.sourceDir, XDKJNIActivity.assets_path);
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        assertTrue(sensors.hasListener(activity));
        assertNotNull(activity.mHelper);
        assertSame(activity.getApplicationContext(), AnalyticXBridge.sessionContext);
        // The licence check runs during the launch, and the checker here always refuses.
        assertEquals("checkAccess: not licensed", ShadowLog.getLogsForTag("LicenseChecker").get(0).msg);
        // PopUtils' window is up after the launch and is hidden again by pause.
        assertTrue(PopUtils.isWindowShown());

        game.pause();
        assertFalse(PopUtils.isWindowShown());
        // Pause unregisters the activity's sensor listener, and resume registers it again.
        assertFalse(sensors.hasListener(activity));
        game.resume();
        assertTrue(sensors.hasListener(activity));
        game.pause().stop().destroy();
        // Destroy releases the checker, whose onDestroy is the second LicenseChecker log.
        assertEquals("onDestroy", ShadowLog.getLogsForTag("LicenseChecker").get(1).msg);
    }
}
