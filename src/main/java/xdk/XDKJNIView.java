/*
 * Drives the native engine from GLSurfaceView's renderer thread. The first surface size starts the
 * engine with the statics set beforehand. After that, each frame first runs the calls queued
 * through XDKJNIActivity and then the UPDATE_FRAME drive, unless frames are paused.
 */
package xdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view: the renderer callbacks, on the GL thread, hand the surface size and
 * every frame to the native engine.
 */
public class XDKJNIView extends GLSurfaceView implements GLSurfaceView.Renderer {
	public static XDKJNIActivity main_activity;
	public static AssetManager assetManager;
	/**
	 * Static, so it outlives the view: a later view in the same process changes the viewport
	 * instead of starting the engine again.
	 */
	public static boolean s_initialized = false;

	/**
	 * Volatile because onDrawFrame reads it on the GL thread while pauseFrame may be called from
	 * another thread.
	 */
	private volatile boolean frame_paused = false;

	public XDKJNIView(Context context) {
		super(context);
		setRenderer(this);
	}

	/** While paused, frames reach neither the call queue nor the engine. */
	public void pauseFrame(boolean pause) {
		frame_paused = pause;
	}

	public void setStatusBarVisibility(int visibility) {
		setSystemUiVisibility(visibility);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	/** The first size starts the engine; later ones change its viewport. */
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		if (!s_initialized) {
			XDKJNIActivity.init(main_activity, assetManager, w, h);
			XDKJNIActivity.SetMainArchive(XDKJNIActivity.assets_path);
			s_initialized = true;
		} else {
			XDKJNIActivity.drive(XDKJNIActivity.CHANGE_VIEWPORT, w, h, 0, 0);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Returning here also skips SolveCalls, so queued calls wait and run on the first frame
		// after unpausing.
		if (frame_paused) return;
		XDKJNIActivity.SolveCalls();
		XDKJNIActivity.drive(XDKJNIActivity.UPDATE_FRAME, 0, 0, 0, 0);
	}
}
