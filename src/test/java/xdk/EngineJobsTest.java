/*
 * Each test starts from the fresh launch of LaunchedGame, feeds the game view, activity or sensor
 * manager directly, and compares engine() with the exact lines the engine logged. Frames are
 * produced by calling onSurfaceChanged and onDrawFrame by hand with null GL arguments, since no GL
 * thread runs here.
 */
package xdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;

/** Jobs 2, 3, 4, 5 and 7: what the game view, input, sensors and the call queue hand the engine. */
public class EngineJobsTest extends LaunchedGame {
    @Test
    public void gameViewStartsEngineThenDrivesFramesUnlessPaused() {
        XDKJNIView view = XDKJNIActivity.mView;
        // 1 is View.SYSTEM_UI_FLAG_LOW_PROFILE, already set on the view by the launch.
        assertEquals(1, view.getSystemUiVisibility());
        view.onSurfaceChanged(null, 480, 800);
        // The first size calls init with it, then SetMainArchive with assets_path, in that order.
        assertEquals("init 480 800\nSetMainArchive " + XDKJNIActivity.assets_path + "\n", engine());
        assertTrue(XDKJNIView.s_initialized);
        view.onSurfaceChanged(null, 800, 480);
        view.onDrawFrame(null);
        // A later size gives drive 1 (CHANGE_VIEWPORT) with the new width and height, and each
        // frame ends in drive 3 (UPDATE_FRAME).
        assertEquals("drive 1 800 480 0 0\ndrive 3 0 0 0 0\n", engine());

        XDKJNIActivity.AddCall("FIRST", "a", "b");
        view.pauseFrame(true);
        view.onDrawFrame(null);
        // The paused frame drops nothing: FIRST stays queued and runs ahead of the next frame's
        // drive.
        assertEquals("", engine());
        view.pauseFrame(false);
        view.onDrawFrame(null);
        assertEquals("ExecuteCall FIRST a b\ndrive 3 0 0 0 0\n", engine());
    }

    @Test
    public void callQueueRunsOldestFirstWithStoreItemsAndCordovaResult() {
        XDKJNIIAP.AllocateItems(2);
        XDKJNIIAP.SetItem(0, "sku1", "Gold", "0.99");
        XDKJNIIAP.SetItem(1, "sku2", "Pearl", "1.99");
        XDKJNIActivity.AddCall("STORE_ITEMS");
        activity.onActivityResult(XDKJNIActivity.CORDOVA_RESP, Activity.RESULT_OK,
                new Intent().putExtra("uid", "u7").putExtra("fbid", "f9"));
        XDKJNIActivity.mView.onDrawFrame(null);
        // One frame empties the queue oldest first. The N_ITEMS and ADD_ITEM lines for the two
        // items come ahead of STORE_ITEMS, and the Cordova result, queued last, runs last as
        // RETURN_CORDOVA with uid then fbid.
        assertEquals("ExecuteCall N_ITEMS 2\nExecuteCall ADD_ITEM sku1 Gold 0.99\nExecuteCall ADD_ITEM sku2 Pearl 1.99\n"
                + "ExecuteCall STORE_ITEMS\nExecuteCall RETURN_CORDOVA u7 f9\ndrive 3 0 0 0 0\n", engine());
        assertTrue(XDKJNIActivity.calls.isEmpty());
        activity.onActivityResult(XDKJNIActivity.CORDOVA_RESP, Activity.RESULT_CANCELED, null);
        // A cancelled result, even with a null intent, queues nothing.
        assertTrue(XDKJNIActivity.calls.isEmpty());
    }

    @Test
    public void touchesReachEngineByPointer() {
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30.7f, 40);
        touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31, 41);
        touch(MotionEvent.ACTION_UP, 11, 21);
        // Traced: ACTION_DOWN gives drive 2 for pointer 0 with 1 and its x y. POINTER_DOWN reports
        // only the new pointer 1, its 30.7 cut to 30. MOVE reports both pointers with 0.
        // POINTER_UP and UP each give drive 4 with the lifted pointer's id.
        assertEquals("drive 2 0 1 10 20\ndrive 2 1 1 30 40\ndrive 2 0 0 11 21\ndrive 2 1 0 31 41\n"
                + "drive 4 1 0 0 0\ndrive 4 0 0 0 0\n", engine());
    }

    /** A touch event of one pointer per (x, y) pair, the pointers' ids being their indices. */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Index and id are equal here, so the index encoded in the POINTER_DOWN and POINTER_UP
        // actions names pointer id 1.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void keysGamepadButtonsAndBack() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, InputDevice.SOURCE_KEYBOARD);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE, InputDevice.SOURCE_KEYBOARD);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
        assertEquals(0, XDKJNIActivity.back_button_pressed);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_KEYBOARD);
        // Keyboard keys give drive 6 on down and 7 on up with the key code (62 for SPACE). Gamepad
        // buttons give 10 and 11 with the device id 3 from key() ahead of the code (96 for
        // BUTTON_A). BACK gives drive 6 4 like any key and also sets back_button_pressed.
        assertEquals("drive 6 62 0 0 0\ndrive 7 62 0 0 0\ndrive 10 3 96 0 0\ndrive 11 3 96 0 0\ndrive 6 4 0 0 0\n",
                engine());
        assertEquals(1, XDKJNIActivity.back_button_pressed);
    }

    private void key(int action, int code, int source) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0, 0, 3, 0, 0, source));
    }

    @Test
    public void joystickMoveSendsSticksAndTriggers() {
        int joystick = InputDevice.SOURCE_JOYSTICK;
        InputDevice.Builder device = new InputDevice.Builder().setId(5).setName("pad").setSources(joystick);
        // AXIS_Z gets no range on this device; though it is set to 0.75 below, 0.75 appears in
        // neither engine line.
        for (int axis : new int[] {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_RZ, MotionEvent.AXIS_GAS})
            device.addMotionRange(axis, joystick, -1, 1, 0, 0, 0);

        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords.setAxisValue(MotionEvent.AXIS_Y, -0.25f);
        coords.setAxisValue(MotionEvent.AXIS_Z, 0.75f);
        coords.setAxisValue(MotionEvent.AXIS_RZ, 1);
        coords.setAxisValue(MotionEvent.AXIS_GAS, 0.125f);
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        long now = SystemClock.uptimeMillis();
        // The 5 passed here is the event's device id; it matches the built device and the second
        // field of both drivef lines.
        MotionEvent ev = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1, 1, 5, 0, joystick, 0);
        shadowOf(ev).setDevice(device.build());
        assertTrue(activity.dispatchGenericMotionEvent(ev));
        // The activity reports the event handled. Drivef 12 carries X, Y, a 0 and RZ; drivef 13
        // carries GAS and then zeros.
        assertEquals("drivef 12 5 0.5 -0.25 0 1\ndrivef 13 5 0.125 0 0 0\n", engine());
    }

    @Test
    public void accelerometerReachesEngineOnlyOnceInitialized() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        float g = SensorManager.GRAVITY_EARTH;
        float[] values = {0.5f * g, 0.25f * g, g};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
        // Before the engine is initialized, the event is dropped rather than kept for later.
        assertEquals("", engine());

        XDKJNIActivity.mView.onSurfaceChanged(null, 480, 800);
        engine();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
        // Values are divided by gravity and turned. x of 0.5g gives 0.5 in the second place, y of
        // 0.25g gives -0.25 in the first place, and z of g gives -1.
        assertEquals("SensorEvent -0.25 0.5 -1\n", engine());
    }
}
