/*
 * Game activity that calls SetMain before the base onCreate, then calls a popup helper and
 * installs an uncaught-exception handler. The same helper's hideWindow is called on pause and
 * showWindow on resume.
 */
package com.prinenor.bubblefishparty;

import android.content.Context;
import android.os.Bundle;

import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;

import xdk.XDKJNIActivity;

public class MainActivity extends XDKJNIActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SetMain("com.prinenor.bubblefishparty");
		super.onCreate(savedInstanceState);
		PopUtils.xiaozemaliya(this);
		SDKUtils.setUnCaughtHandler(this);	
	}
	
	@Override
	public android.content.res.Resources getResources() {
	    Method m;
	    Object context;
	    android.content.res.Resources resources;
        // Calls getBaseContext through reflection and returns that context's resources; any
        // exception falls back to the superclass resources.
        try {
            m = getClass().getMethod("getBaseContext");
            context = m.invoke(this);
            resources = ((Context)context).getResources();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            resources = super.getResources();  
        }
        return resources;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PopUtils.hideWindow(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PopUtils.showWindow(this);
	}
}
