/*
 * Before each test, resets the statics, gives the app an accelerometer, drains the engine log and
 * launches MainActivity through Robolectric's setup. The launch's engine lines are kept in
 * launchLog, so each test's engine() reads only what its own steps produce.
 */
package xdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.prinenor.bubblefishparty.MainActivity;

import engine.EngineLog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game launched as the launcher launches it, on a device with an accelerometer. The app's
 * statics outlive an activity in the test JVM (on a device the process dies with it), so each
 * test starts from the statics of a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedGame {
    protected ActivityController<MainActivity> game;
    protected MainActivity activity;
    /** What the engine was handed during the launch. */
    protected String launchLog;

    @Before
    public void launch() {
        // With this false again, the test's first onSurfaceChanged calls init instead of changing
        // the viewport.
        XDKJNIView.s_initialized = false;
        XDKJNIActivity.calls.clear();
        XDKJNIActivity.alert_open = false;
        XDKJNIActivity.back_button_pressed = 0;
        XDKJNIActivity.s_last_music_resource = null;
        XDKJNIActivity.user_id = null;
        XDKJNIActivity.user_id_request = null;
        XDKWebViewActivity.THIS = null;
        // Private statics are cleared by reflection. With uniqueID null, GetDeviceID goes back to
        // the saved preference, as ServicesTest relies on.
        for (String name : new String[] {"mWebView", "network_status", "uniqueID"})
            ReflectionHelpers.setStaticField(XDKJNIActivity.class, name, null);

        Context app = RuntimeEnvironment.getApplication();
        // Added before setup, since the activity registers its accelerometer listener during the
        // launch.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Drops lines left over from an earlier test.
        EngineLog.take();
        game = Robolectric.buildActivity(MainActivity.class).setup();
        activity = game.get();
        launchLog = engine();
    }

    /** What the engine was handed since the last read. */
    protected static String engine() {
        // Each read empties the log, so two reads in a row give an empty second string.
        return EngineLog.take();
    }
}
