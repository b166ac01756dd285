/*
 * Launches MainActivity under Robolectric as a smoke run with no assertions. It prints the top
 * content view, assets_path and the store's name, then pauses, stops and destroys the activity and
 * prints what the engine log gathered.
 */
package com.prinenor.bubblefishparty;

import android.view.ViewGroup;

import engine.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import xdk.XDKJNIActivity;

/**
 * Starts the game as the launcher does, under Robolectric, with the stand-ins in stubs/:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = game.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("content view: " + content.getChildAt(0).getClass().getName());
        System.out.println("assets_path: " + XDKJNIActivity.assets_path);
        // Code -100 with empty strings asks for the store's name, which LaunchTest expects to be
        // google.
        System.out.println("store: " + activity.iap_store(-100, "", "", ""));
        game.pause().stop().destroy();
        System.out.print("engine log:\n" + EngineLog.take());
    }
}
