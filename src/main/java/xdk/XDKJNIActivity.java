/*
 * Hosts a native game library loaded through JNI and bridges it to Android. onCreate loads the
 * library, creates the IAP object, the view, the accelerometer listener, the Play Games helper and
 * the license check, in that order. Touch, key, gamepad and accelerometer input is forwarded to
 * the static natives drive, drivef and SensorEvent, using the integer op codes at the end of the
 * class. Native code calls the public methods here for alerts, web views, music, device identity
 * and hardware facts. Results that arrive on the Java side are queued with AddCall and later
 * delivered to native ExecuteCall by SolveCalls.
 */
package xdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.google.android.gms.games.Games;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.example.games.basegameutils.GameHelper;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.view.Windowed;

import flurry.AnalyticXBridge;

import iap.IAP;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import keys.Keys;

public class XDKJNIActivity extends Activity implements SensorEventListener
{

	
	
	
	
	private String appId,appS;
	/**
	 * Created in onCreate and used without a null check by GpgsStart, GpgsIsConnecting, GpgsStop
	 * and onActivityResult, so none of these may run before onCreate.
	 */
	public GameHelper mHelper;
	public GameHelper.GameHelperListener listener;
	
	  /**
	   * Public key handed to the LicenseChecker built in onCreate.
	   */
	  private static final String BASE64_PUBLIC_KEY = "REPLACE_WITH_BASE64_PUBLIC_KEY";
	    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
	                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	                0, 0 };
	    private LicenseCheckerCallback mLicenseCheckerCallback;
	    private LicenseChecker mChecker;
	    private Handler mHandler;
	
	/**
	 * Set in onCreate; ConnectionStatus reads the active network from it.
	 */
	private ConnectivityManager m_Connectivity;
	private Sensor m_accelerometer;
	/**
	 * Read once in onCreate; onSensorChanged uses it to choose how device axes map to screen axes.
	 */
	private int m_display_rotation;
	private SensorManager m_sensor_manager;
	
	/**
	 * Static so the alert and sensor code can reach the running view. onResume checks it for null,
	 * but onPause calls it directly.
	 */
	public static XDKJNIView mView = null;
	/**
	 * getUserAuth returns an id only when this is non-null and not "FAILED" and user_id is also
	 * non-null.
	 */
	public static String user_id_request = null;
	public static String user_id = null;
	
	/*************/
	
	public static String activity_path;
	public static String assets_path;
	
	/**
	 * Sets the package name that InitFileSystem, getUserAuth and DeviceID read. It has to be set
	 * before onCreate reaches InitFileSystem, or the package lookup there has no name to use.
	 */
	public void SetMain(String _str)
	{
	    activity_path = _str;
	}
	
	
	/**
	 * GpgsStart uses this to call the helper's onStart on the first call and reconnectClient on
	 * every later one.
	 */
	public boolean first_login=true;
	/********************/
	/**** IAP Section ****/
	/********************/
	
	static public XDKJNIIAP s_iap = null;
	
	/**
	 * Passes the op code and its three strings straight to s_iap.Store and returns that result
	 * unchanged. The debug lines log the op before the call and the result after it.
	 */
	public String iap_store(int _op,String _p1,String _p2,String _p3)
	{
	    if (DEBUG) Log.d(TAG,"IAPStore "+_op);
	    String r=s_iap.Store(_op,_p1,_p2,_p3);
	    if (DEBUG) Log.d(TAG,"IAPStore Res "+r);
	    return r;
	}
	
	/********************/
	/*** Audio Control ***/
	/********************/

	static MediaPlayer s_last_player;
	
	
	/**********************/
	/*** Activity Control ***/
	/**********************/
	public static int back_button_pressed=0;

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
	    super.onStop();
	    // Runs after super.onStop so the Play Games client disconnects while the activity stops;
	    // the helper's onStart is driven by GpgsStart rather than by onStart.
	    if (mHelper != null) mHelper.onStop();
	}
	
	
	
	/**
	 * Order matters here. DEBUG is read first so the later debug logs work. The IAP object is
	 * created and started, and then the library is loaded, which has to come before any native
	 * call such as storeactivity. The static view fields are set before InitFileSystem, and then
	 * the sensors, the view, the analytics context, the game helper and the asynchronous license
	 * check follow.
	 */
	@Override
	protected void onCreate(Bundle icicle)
	{
		Log.d(TAG,"XDKXDKXDKXDKXDKXDKXDKXDKXDKXDKXDKXDKXDKXDKXDKXDKXDK");
		// Must come before the DEBUG-guarded logs below, since DEBUG starts false.
		DEBUG = Keys.DBG.equals("true");
		
	        super.onCreate(icicle);
	        if (DEBUG) Log.d(TAG,"IAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAP");
        	s_iap = new IAP();             
        	
                s_iap.onStart(this);
                
                if (DEBUG) Log.d(TAG,"IAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAPIAP");
		
		// Every native method in this class needs this library loaded, so it must come before
		// storeactivity and before any input reaches drive.
		System.loadLibrary("xdkjni");
		
		Log.d(TAG,"onCreate init");
		
		storeactivity(this);
		
		
		
		// OpenAlert and OpenAlertNotLicensing build their dialogs on this static reference.
		XDKJNIView.main_activity = this;
		XDKJNIView.assetManager = getAssets();
                // Stores the APK path of the package named by activity_path into assets_path.
                InitFileSystem();
                
                Display l_display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // Captured once, so rotation changes after this point are not seen by
                // onSensorChanged.
                m_display_rotation = l_display.getRotation();
                
                m_Connectivity=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                m_sensor_manager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
                m_accelerometer = m_sensor_manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                
               
                
                // Registered here and again on each resume; onPause unregisters it, so updates
                // arrive only while the activity is in the foreground.
                m_sensor_manager.registerListener(this,m_accelerometer,SensorManager.SENSOR_DELAY_GAME);
                
                // Comunycation Bridge
                
                if (!Keys.cbi.equals("$cbi$")) this.StartCB(Keys.cbi, Keys.cbs);
                
                // The view is created with the application context, not this activity.
                mView = new XDKJNIView(getApplication());
		setContentView(mView);
		
		mView.setKeepScreenOn(true);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
		// The analytics bridge keeps the application context for its sessions; onPause ends the
		// session.
		AnalyticXBridge.sessionContext = getApplicationContext();

		// create game helper with the Games API
		mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
		// Both callbacks only log; sign-in results do not reach native code through this listener.
		listener = new GameHelper.GameHelperListener() {
            @Override
            public void onSignInSucceeded() {
                 Log.d("------------------------------>>>>>>", "onSignInSucceeded");
            }

            @Override
            public void onSignInFailed() {
            	 Log.d("------------------------------>>>>>>", "onSignInFailed");
            }
        };

		// Initialize the GameHelper object.
		  mHelper.setup(listener);

		 mHandler = new Handler();
	        String deviceId = Settings.Secure.getString(getContentResolver(),
	              Settings.Secure.ANDROID_ID);

	        // Library calls this when it's done.
	        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
	        // Construct the LicenseChecker with a policy.
	        mChecker = new LicenseChecker(
	                this, new ServerManagedPolicy(getApplicationContext(),
	                        new AESObfuscator(SALT, getPackageName(), deviceId)),
	                BASE64_PUBLIC_KEY);
	        // Asynchronous: the answer arrives later on MyLicenseCheckerCallback; onDestroy
	        // releases the checker.
	        mChecker.checkAccess(mLicenseCheckerCallback);
		
	 }
	
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        @Override
		public void allow(int policyReason) {
            if (XDKJNIActivity.this.isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
        }

        @Override
		public void dontAllow(int policyReason) {
            if (XDKJNIActivity.this.isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
        }

        @Override
		public void applicationError(int errorCode) {
            if (XDKJNIActivity.this.isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
        }
    }

	
    /**
     * The first call starts the helper; later calls reconnect its existing client. The flag is
     * cleared after the call, so an exception from onStart leaves the next call on the onStart
     * path.
     */
    public void GpgsStart()
    {
	 if(first_login)
	    mHelper.onStart(this);
	 else
		 mHelper.reconnectClient();
	first_login=false;
    }
    
    /**
     * Reports whether the helper is signed in, which is not the same as whether a connection
     * attempt is in progress.
     */
    public boolean GpgsIsConnecting()
    {
    	return mHelper.isSignedIn();
    }
    
    public void GpgsStop()
    {
	mHelper.signOut();
    }
    
    /**
     * Does nothing unless already signed in. The unlock itself is posted to the UI thread, so the
     * catch covers only the posting, not a failure inside Games.Achievements.unlock.
     */
    public void GpgAchievement(final String ach)
    {
	if(this.mHelper.isSignedIn())
	 {	
	  try
	  {runOnUiThread(new Runnable()
	    {
              @Override
              public void run()
              {
         	Games.Achievements.unlock(XDKJNIActivity.this.mHelper.getApiClient(), ach);
              }
	     });
	  }catch (Exception e)
	             {
	              Log.d(TAG, "Native UI update interrupted.");
	              return;
      	            }
	}
    }

    
    
    public void GameCircleStart()
    {
    }

    public void GameCircleAchievement(final String  _ach, final int level)
    {
	
    }
    
    /**
     * Configures PlayHaven with the given token and secret, then sends an open request. The
     * request is sent even when configure throws, because the exception is only printed.
     */
    public void UpSightStart(String token, String secret)
    {
	try {
	        PlayHaven.configure(this.getApplicationContext(), token, secret);
	    } catch (PlayHavenException e) {
	        e.printStackTrace();
	    }

	    // send an open to PlayHaven
	    new OpenRequest().send(this.getApplicationContext());
    }
    
    /**
     * Builds and shows the PlayHaven window for the placement on the UI thread, since this may be
     * called from a non-UI thread.
     */
    public void UpSightContentUnit(final String placement)
    {
	try
	{runOnUiThread(new Runnable()
	    {
              @Override
              public void run()
              {
        	Windowed dialog = new Windowed(XDKJNIActivity.this, placement);
        	dialog.show();
              }
	     });
	}catch (Exception e)
	             {
	              Log.d(TAG, "Native UI update interrupted.");
	              return;
 	            }
	
    }
    
    /**
     * Request code OpenGooglePlus passes to startActivityForResult.
     */
    public static final int GOOGLEPLUS_RESP=6262;

    /**
     * The result goes to IAP first, and the superclass sees it only when IAP does not claim it.
     * The Cordova check and the GameHelper call then run whether or not IAP handled it, so the
     * helper sees every result, including sign-in resolutions.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        Log.d(TAG,"onActivityResult");
        Log.d(TAG,"onActivityResult("+requestCode+","+resultCode+","+intent);
        
        
        if (s_iap!=null && s_iap.HandleActivityResults(requestCode,resultCode,intent))
        {
            if (DEBUG) Log.d(TAG,"onActivityResult handled by IAP.");
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, intent);
        }
        
        if (requestCode == XDKJNIActivity.CORDOVA_RESP)
        {
        if (resultCode == Activity.RESULT_OK)
        {
            // The extras are read only on RESULT_OK. The pair is queued as a RETURN_CORDOVA call,
            // and native code receives it on the next SolveCalls; a missing extra is queued as
            // null.
            String l_uid = intent.getStringExtra("uid");
            String l_fbid = intent.getStringExtra("fbid");
            AddCall("RETURN_CORDOVA",l_uid,l_fbid);
        }
    }
        
    mHelper.onActivityResult(requestCode, resultCode, intent);
    }

    /*************************************************************************/
    /***                     COMMUNICATION BRIDGE                          ***/
    /*************************************************************************/
    
    public void StartCB(String iid, String secret_key)
    {       
    }
    
    public void RunCB(String _call, String _args, String _request_id )
    {
    }
    
    /*****************************************/
    
    public void Exit(int _val)
    {
	Log.d(TAG,"Application EXIT with "+_val);
	System.exit(_val);
    }

    /**
     * Pauses the view and stops sensor updates. Music is stopped only when no XDKWebViewActivity
     * instance is recorded. The analytics session is ended, and any web view is closed and dropped
     * so OpenWebView builds a fresh one.
     */
    @Override
    protected void onPause()
    {
    	Log.d(TAG,"XDK PAUSED");
	super.onPause();
        mView.onPause();
        m_sensor_manager.unregisterListener(this);
        

	
	// StopMusic clears the player but keeps s_last_music_resource, which is how onResume knows to
	// restart the same track.
	if (XDKWebViewActivity.THIS==null) StopMusic();
        
	AnalyticXBridge.flurryOnEndSession();
	     	
    	if (mWebView != null)
    	{
    		// An open web view first reports ContinueBrowsing with an empty url to native code,
    		// then is closed.
    		if (mWebView.isOpened()==true)
    			ContinueBrowsing("");
    		mWebView.CloseWV();
    		mWebView = null;
    	}
}
    
    public static boolean alert_open= false;

/**
 * Re-registers the accelerometer that onPause removed, and restarts the remembered track, looping,
 * only if no player currently exists.
 */
@Override
    protected void onResume()
    {
    	Log.d(TAG,"XDK RESUMED");
        super.onResume();
        
        m_sensor_manager.registerListener(this,m_accelerometer,SensorManager.SENSOR_DELAY_GAME);
        if (s_last_music_resource != null && s_last_player==null) PlayMusic(s_last_music_resource,true);
        
        if (mView != null)
        {
            mView.onResume();
            mView.setStatusBarVisibility(1);
        }
        
        
        if (s_iap != null) s_iap.onResume();
    }


/**
 * Releases the license checker and then kills this process, so static fields such as calls,
 * uniqueID and mWebView start fresh on the next launch.
 */
@Override
protected void onDestroy()
{
	super.onDestroy();
	mChecker.onDestroy();
	int pid = android.os.Process.myPid();
	android.os.Process.killProcess(pid);
}

	
/**
 * Shares one path with the back key handled in onKeyDown.
 */
@Override
public void onBackPressed()
{
    Log.d(TAG,"onBackPressed activity callback. ");
    
    _onBackPressed();
    
}

 /**
  * If the web view is open, the back press navigates inside it; otherwise it only sets
  * back_button_pressed to 1, and nothing in this class sets it back to 0.
  */
 public void _onBackPressed()
{
	Log.d(TAG,"_onBackPressed "+back_button_pressed);
	
	if (mWebView != null && mWebView.isOpened() == true)
		mWebView.ReturnBack();
	else
		back_button_pressed=1;
}
	
	
/*********************************************************************/
/***                  Keyboard && Pointer Processing                ***/
/*********************************************************************/

private boolean arrayContain(int[] array, int value) 
{
    // Linear scan; an empty array returns false.
    for (int i = 0; i < array.length; i++) 
    {
        if (array[i] == value)
            return true;
    }
    return false;
}

    /**
     * Handles only joystick-class move events; everything else goes to the superclass. The
     * device's joystick axes are collected, the six axes below are read only if the device reports
     * them, and unreported ones stay 0. For example, a pad with only X and Y at (0.5, -1) sends
     * drivef(12, id, 0.5, -1, 0, 0) and then drivef(13, id, 0, 0, 0, 0).
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev)
    {
    
        
        if ((ev.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK &&
            ev.getAction() == MotionEvent.ACTION_MOVE) 
        {
            int l_device_id = ev.getDeviceId();
            InputDevice l_device = ev.getDevice();
            // Returns false without calling the superclass when there is no device, no ranges or
            // no joystick axes.
            if (l_device == null) return false;
            List<InputDevice.MotionRange> l_list = l_device.getMotionRanges();
            
            if (l_list==null) return false;
            
            int l_valid_axes=0;
            Iterator<InputDevice.MotionRange> l_iter = l_list.iterator();
            while (l_iter.hasNext())
            {
                InputDevice.MotionRange range = l_iter.next();

                if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK)
                    l_valid_axes++;
            }
            
            if (l_valid_axes==0) return false;
            
                // First pass counted the joystick ranges to size this array; this second pass
                // fills it with their axis ids.
                int mAxes[] = new int[l_valid_axes];
                int i=0;
                l_iter = l_list.iterator();
                while (l_iter.hasNext()) 
                {
                    InputDevice.MotionRange range = l_iter.next();
                    if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK)
                    {
                        mAxes[i++] = range.getAxis();
                    }
                }
            
                float ax=0.0f,ay=0.0f,axl=0.0f,ayl=0.0f,tg=0.0f,tb=0.0f;                
                    
                if ((ev.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK) 
                {
                    if (arrayContain(mAxes,MotionEvent.AXIS_X)) ax=ev.getAxisValue(MotionEvent.AXIS_X);
                    if (arrayContain(mAxes,MotionEvent.AXIS_Y)) ay=ev.getAxisValue(MotionEvent.AXIS_Y);
                    if (arrayContain(mAxes,MotionEvent.AXIS_Z)) axl=ev.getAxisValue(MotionEvent.AXIS_Z);
                   	if (arrayContain(mAxes,MotionEvent.AXIS_RZ)) ayl=ev.getAxisValue(MotionEvent.AXIS_RZ);
                    	if (arrayContain(mAxes,MotionEvent.AXIS_GAS)) tg=ev.getAxisValue(MotionEvent.AXIS_GAS);
              	    	if (arrayContain(mAxes,MotionEvent.AXIS_BRAKE))tb=ev.getAxisValue(MotionEvent.AXIS_BRAKE);
                    	
                   
                }
                Log.w(TAG,"joy "+l_device_id+" move axis");
              
                drivef(JOY_AXIS_MOVE, l_device_id, ax, ay,axl,ayl);
                drivef(JOY_TRIGGER_MOVE, l_device_id, tg,tb,0,0);
                return true;
        }
        
        return super.dispatchGenericMotionEvent(ev);
    }

    

    /**
     * Gamepad keys go to native as JOY_BUTTON_DOWN with device id and key code and are consumed.
     * Every other key is sent as PRESS_KEY with its key code.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) 
        {
            int l_device_id = event.getDeviceId();
            drive(JOY_BUTTON_DOWN,l_device_id,keyCode,0,0);
            Log.w(TAG,"joy "+l_device_id+" button down "+keyCode+" "+event.getSource());
            return true;
        }
        
        // Sent before the back check, so native code also sees the back key as a press.
        drive(PRESS_KEY, keyCode,0,0,0);
        
        // Consuming the back key here routes it through _onBackPressed instead of letting the
        // superclass handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            _onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
        
    }

    /**
     * Mirrors onKeyDown: gamepad keys become JOY_BUTTON_UP and are consumed, and others become
     * RELEASE_KEY and still reach the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) 
        {
            int l_device_id = event.getDeviceId();
            drive(JOY_BUTTON_UP,l_device_id,keyCode,0,0);
            Log.w(TAG,"joy "+l_device_id+" button up "+keyCode);
            return true;
        }
        
        
        drive(RELEASE_KEY,keyCode,0,0,0);
        return super.onKeyUp(keyCode, event);
    }
    

    /**
     * Written by OpenAlert or OpenAlertNotLicensing and read later by the UI-thread runnable that
     * builds the dialog.
     */
    public String alert_cancel_button,alert_ok_button,alert_message;
    
    /**
     * The strings are stored in fields before the dialog is posted to the UI thread. The title is
     * not used. When alert_open is already true, no new dialog is posted.
     */
    public void OpenAlert(String title, String message, String ok_button, String cancel_button)
    {
        alert_message=message;
        alert_ok_button=ok_button;
        alert_cancel_button=cancel_button;
        if (alert_open == false)
        {
        	 runOnUiThread(new Runnable()
		        {
		              @Override
		              public void run()
		              {
		        		  AlertDialog.Builder builder;

		        
		        	  builder = new AlertDialog.Builder(XDKJNIView.main_activity);
		        	        builder.setMessage(alert_message)
		        	              .setPositiveButton(alert_ok_button, new DialogInterface.OnClickListener() 
		        	              {
		        	                public void onClick(DialogInterface dialog, int id) 
		        	                  {
		        	                       // The positive button answers 1 and the negative
		        	                       // answers 0 through native AlertAnswer; each also
		        	                       // clears alert_open so the next OpenAlert can show.
		        	                       XDKJNIActivity.AlertAnswer(1);
		        	                       alert_open = false;
		        	                  }
		        	              })
		        	              .setNegativeButton(alert_cancel_button, new DialogInterface.OnClickListener() 
		        	              {
		        	                  public void onClick(DialogInterface dialog, int id) 
		        	                  {
		        	                   // User cancelled the dialog
		        	                      XDKJNIActivity.AlertAnswer(0);
		        	                      alert_open = false;
		        	                  }
		        	              })
		        	      .setCancelable(false);
		        	  // With setCancelable(false), the dialog closes only through its buttons, so
		        	  // native code always gets an answer.
		        	  AlertDialog alert = builder.create();
		        	  alert_open = true;
		        	   alert.show();

		        	  }
      		  
		      });	        
     
        }
    }
    
    /**
     * A single "Exit" button reports 1 to native AlertNotLicensing. Unlike OpenAlert, this method
     * does not check alert_open before showing.
     */
    public void OpenAlertNotLicensing(String title, String message)
    {
        alert_message=message;
        alert_ok_button="Exit";
       
        	 runOnUiThread(new Runnable()
		        {
		              @Override
		              public void run()
		              {
		        		  AlertDialog.Builder builder;

		        
		        	  builder = new AlertDialog.Builder(XDKJNIView.main_activity);
		        	        builder.setMessage(alert_message)
		        	              .setPositiveButton(alert_ok_button, new DialogInterface.OnClickListener() 
		        	              {
		        	                public void onClick(DialogInterface dialog, int id) 
		        	                  {
		        	                       XDKJNIActivity.AlertNotLicensing(1);
		        	                       alert_open = false;
		        	                  }
		        	              })
		        	      .setCancelable(false);
		        	  AlertDialog alert = builder.create();
		        	  alert_open = true;
		        	   alert.show();

		        	  }
      		  
		      });	        
     
        
    }

    

    /**
     * Maps touches to SET_TOUCH and REMOVE_TOUCH keyed by pointer id, with coordinates cut to int.
     * The third argument is 1 for a new contact and 0 for a move, so a finger landing at (120.7,
     * 40.2) sends drive(2, id, 1, 120, 40). The event is always consumed.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
	int index = event.getActionIndex();
	int pointerId = event.getPointerId(index);
	
	float x, y;

	int type = event.getActionMasked();

	switch (type)
	{
	    // The pointer that left is the one at the action index, so only that id is removed.
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_CANCEL:
	    case MotionEvent.ACTION_POINTER_UP:
		drive(REMOVE_TOUCH, pointerId, 0, 0, 0);
		break;
	    case MotionEvent.ACTION_DOWN:
		x = event.getX(index);
		y = event.getY(index);
		drive(SET_TOUCH, pointerId, 1, (int) x, (int) y);
		break;
	    case MotionEvent.ACTION_POINTER_DOWN:
		x = event.getX(index);
		y = event.getY(index);
		drive(SET_TOUCH, pointerId, 1, (int) x, (int) y);
		break;
	    case MotionEvent.ACTION_MOVE:
	    // A move event carries the positions of all pointers, not only the one at the action
	    // index, so each is reported.
	    int pc = event.getPointerCount();

		for (index = 0; index < pc; index++)
		{
		    x = event.getX(index);
		    y = event.getY(index);
		    drive(SET_TOUCH, event.getPointerId(index), 0, (int) x, (int) y);
		}

		break;
	}

	return true;
    }

/**************************/
/*** Sensor Manipulation ***/
/**************************/

@Override
public void onAccuracyChanged(Sensor sensor, int accuracy)
{
}

/**
 * Drops readings until the view reports it is initialized. Device axes are remapped to the screen
 * orientation captured in onCreate, then scaled to units of g with the sign flipped. At
 * ROTATION_0, a device lying flat reads about (0, 0, 9.81), which gives (0, 0, -1).
 */
@Override
public void onSensorChanged(SensorEvent _sen)
{
	if (XDKJNIView.s_initialized == false) return;
	
	if (_sen.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
	{
		float x,y,z;

		switch (m_display_rotation)
		{
		case Surface.ROTATION_0: x = _sen.values[1];  y =-_sen.values[0];  z = _sen.values[2];  break;
		case Surface.ROTATION_90: x = _sen.values[0];  y = _sen.values[1];  z = _sen.values[2];  break;
		case Surface.ROTATION_180: x =-_sen.values[1];  y = _sen.values[0];  z = _sen.values[2];  break;
		// Covers ROTATION_270 and any other value.
		default: x =-_sen.values[0];  y =-_sen.values[1];  z = _sen.values[2]; break;
		}
		//G it to normale
		x/= -SensorManager.GRAVITY_EARTH;
		y/= -SensorManager.GRAVITY_EARTH;
		z/= -SensorManager.GRAVITY_EARTH;

		SensorEvent(x,y,z); 
	}
}



/***************/
/*** Network ***/
/***************/

public String GetSystemLocaleISO()
{
    // Default locale in language_COUNTRY form, such as "en_US".
    return Locale.getDefault().toString();
}
/**
 * A mutable holder, so the runnable posted by AsyncConnectionStatus can update the status that is
 * later returned.
 */
private class NetworkStatus
{
    public int status;
};


private static NetworkStatus network_status = null;

/**
 * The first call measures the status immediately. Each later call returns the stored value and
 * posts a fresh measurement to the UI thread, so it reports the state seen at or before the
 * previous call. For example, right after Wi-Fi drops, the next call may still return 2.
 */
public int AsyncConnectionStatus(final String host_name)
{

    if (network_status == null)
    {
        network_status = new NetworkStatus();
        network_status.status = ConnectionStatus(host_name);
        return network_status.status;
    }
    else
    
        runOnUiThread(new Runnable()
        {
    
            @Override
            public void run()
            {
                network_status.status = ConnectionStatus(host_name);
            }
        });
    
    
    return network_status.status;
    

}

/**
 * Returns 2 for Wi-Fi, 1 for mobile, and 0 when there is no connected network; any other connected
 * type also gives 0. The host name is not consulted.
 */
public int ConnectionStatus(String host_name)
{
    final int XDK_NETWORK_NONE = 0;
    final int XDK_NETWORK_SLOW = 1;
    final int XDK_NETWORK_FAST = 2;
    
    int status = XDK_NETWORK_NONE;
    
    NetworkInfo l_ni=m_Connectivity.getActiveNetworkInfo();
    
    if (l_ni != null && l_ni.isConnectedOrConnecting()) 
    {
        int l_type = l_ni.getType();
        
    
        if (l_type == ConnectivityManager.TYPE_WIFI) status=XDK_NETWORK_FAST;
        else if (l_type == ConnectivityManager.TYPE_MOBILE) status=XDK_NETWORK_SLOW;
    }
    
    return status;
}
    
    /**
     * The result comes back through onActivityResult with GOOGLEPLUS_RESP.
     */
    public void OpenGooglePlus()
    {
        Intent l_intent= new Intent(this.getApplicationContext(),XDKGPlusActivity.class);
    
        startActivityForResult(l_intent,GOOGLEPLUS_RESP);
    }

    public void OpenCordovaView(String _url, String[] _params)
    {
    }
    
	static private XDKWebViewActivity mWebViewActivity = null;
	static private XDKWebView mWebView = null;
    
    public static int webview_open=0;
    
    
    /**
     * A single static XDKWebView is created lazily and reused. A URL is opened only when none is
     * already open, but webview_open is set to 1 either way.
     */
    public void OpenWebView(String _url)
    {
    	webview_open=1;

    	if (mWebView == null) mWebView = new XDKWebView(this);
    	
    	if (mWebView.isOpened() == false) 
        	mWebView.Open(_url);
    	else
    		Log.d(TAG, "OpenWebView() - already open");
    }
    
    /**
     * Closes the view but keeps the instance, so a later OpenWebView reuses it; onPause is what
     * drops it.
     */
    public void CloseWebView()
    {
    	if (mWebView != null) mWebView.CloseWV();
    }
    
    /**
     * Hands the URL to whatever app handles ACTION_VIEW; startActivity throws if no app can handle
     * it.
     */
    public void OpenWebBrowser(String _url)
    {
    	Uri url=Uri.parse(_url);
    	if (DEBUG) Log.d(TAG,url.toString());
    	Intent l_intent=new Intent(Intent.ACTION_VIEW,url);
    	startActivity(l_intent);
    }

	/*****************/
	/* Audio Control */
	/*****************/
    
    static public String s_last_music_resource=null;
	     


/**
 * Only one track plays at a time: any existing player is stopped first. The new player is stored
 * before loading so StopMusic can reach it, and the track is read from the APK assets and prepared
 * synchronously.
 */
public void PlayMusic(String _resource,boolean _loop)
{
    if (s_last_player != null) StopMusic();
  
    {
        MediaPlayer mp = new MediaPlayer();
       
        s_last_player = mp;
       
        try
        {
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setLooping(_loop);
                // Recorded before the asset is opened, so a track that fails to load is still
                // retried by onResume.
                s_last_music_resource = _resource;
                        
                // openFd works only on assets stored uncompressed; a compressed asset raises an
                // IOException and lands in the catch.
                AssetFileDescriptor l_afd = getAssets().openFd(_resource);
                mp.setDataSource(l_afd.getFileDescriptor(), l_afd.getStartOffset(), l_afd.getLength());
                // The player no longer needs this descriptor after setDataSource, so it is closed
                // at once.
                l_afd.close();

                mp.prepare();
                mp.start();
        }
        catch (IOException e)
        {
                // A player that could not be prepared is dropped, so StopMusic never stops it.
                mp.release();
                s_last_player = null;
        }
    }   
}



/**
 * Stops and releases the player but keeps s_last_music_resource for onResume.
 */
public void StopMusic()
{
        if (s_last_player != null)
        {
                s_last_player.stop();
                s_last_player.release();
                s_last_player=null;
        }
}

/******************************/
/******** File System ********/
/******************************/


	    private void InitFileSystem()
	    {
		Log.d(TAG,"INITIALIZE FILE SYSTEM");
		
                // Looks up the package named by activity_path. On failure the error is logged and
                // assets_path keeps its previous value.
                PackageManager pm = getPackageManager();
               
                PackageInfo ai;
		
                try
                {
                    ai = pm.getPackageInfo(activity_path, 0);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    ai = null;
                    Log.e(TAG, e.toString());
                    return;
                }

                // The path of the installed APK.
                assets_path = ai.applicationInfo.sourceDir;
	    }

	    /**************************************/
	    /******** Unique Identification ********/
	    /**************************************/
	    
	    public static String getUserAuth()
	    {
		String l_id = null;
				
		// The store id is used only when a request was made, did not fail, and produced a user id;
		// otherwise null is returned.
		if (user_id_request != null && user_id_request.equals("FAILED") == false && user_id != null)
		{
		    if (XDKJNIActivity.DEBUG) Log.d(XDKJNIActivity.TAG,"USING STORE ID : "+uniqueID);
		    
		    // Dots in the package name become underscores, so activity_path "com.example.game" and
		    // user_id "42" give "AIDcom_example_game42".
		    l_id = "AID"+activity_path.replace(".", "_")+user_id;
		}
		
		return l_id;
		
	    }
	    
	    /**
	     * With from_store true this only relays getUserAuth, which may return null.
	     */
	    private String generateDeviceId(boolean from_store)
	    {
		String l_id = null;
				
		if (from_store == true) l_id = getUserAuth();
		else
		{
		    // Prefixed with "AID" before hashing, so this id is not the raw Android id.
		    String android_id = "AID"+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	    	
		    WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		    if (wifiMan != null)
		    {	
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			String macAddr = wifiInf.getMacAddress();
	    
			// Each int hashCode is sign-extended to a 64-bit half of the UUID. A hash of -1 fills
			// its half with f digits, and 1 gives 0000000000000001.
			UUID deviceUuid = new UUID(android_id.hashCode(), macAddr.hashCode());
	    
			l_id = deviceUuid.toString();
		    }
		    else
		    {
			// Random on every call; DeviceID stores the first result, so it stays stable across
			// launches.
			String rnd = UUID.randomUUID().toString();
			l_id = android_id+rnd;
		    }
		}
				
		return l_id;
	    }
	    
	    
	    private String md5(String _source)
	    {
	    
	        String l_in=_source;
	    
	        MessageDigest digester;
	        try
	        {
	    
	            // The digest runs on the platform default charset bytes of the input. If MD5 is
	            // unavailable, the input string is returned unchanged.
	            digester = MessageDigest.getInstance("MD5");
	            digester.reset();
	            digester.update(l_in.getBytes());
	    
	                byte[] l_bytes = digester.digest();
	                final int len = l_bytes.length;
	                final StringBuilder hex = new StringBuilder(len<<1);
	            
	    
	                // Each byte becomes two lowercase hex digits, high nibble first. Byte 0xA3
	                // (-93 as a Java byte) gives "a3", and a 16-byte MD5 digest gives 32
	                // characters.
	                for (int i=0, byte_i=0,byte_i_h=0; i < len; i++)
	                {
	                    byte_i_h = (l_bytes[i]&0xf0)>>4;
	                    hex.append(Character.forDigit(byte_i_h, 16));
	                
	                    byte_i = l_bytes[i]&0x0f;
	                    hex.append(Character.forDigit(byte_i, 16));
	                
	                }
	            
	                l_in = hex.toString();
	    
	        }
	        catch (NoSuchAlgorithmException e)
	        {
	            e.printStackTrace();
	        }
	    
	        return l_in;
	    }
	    
	    /**
	     * Shared by every instance and kept for the life of the process; onDestroy's process kill
	     * resets it.
	     */
	    private static String uniqueID = null;
	    private static String PREF_UNIQUE_ID;
	    
	    /**
	     * Looks up the id in memory first, then in preferences, and only then generates, hashes
	     * and saves a new one. The preference file and its key share one name built from the
	     * package; "com.example.game" gives "XDKHWID_com_example_game".
	     */
	    public synchronized String DeviceID(Context context)
	    {
		PREF_UNIQUE_ID = "XDKHWID_"+activity_path.replace(".", "_");
		if (DEBUG) Log.d(TAG,"PREF ID : "+PREF_UNIQUE_ID);
		
	    	if (uniqueID == null)
	    	{
	    		SharedPreferences sharedPrefs = context.getSharedPreferences(
	    			PREF_UNIQUE_ID, Context.MODE_PRIVATE);
	    		uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
	    		
	    		if (uniqueID == null)
	    		{
	    		    // Hashing the key together with the raw id gives different packages different
	    		    // ids on the same device.
	    		    uniqueID = md5(PREF_UNIQUE_ID+generateDeviceId(false));
	    			
	    			SharedPreferences.Editor editor = sharedPrefs.edit();
	    			editor.putString(PREF_UNIQUE_ID, uniqueID);
	    			// commit writes synchronously, so the id is saved before this method returns.
	    			editor.commit();
	    		}
	    		else if (DEBUG) Log.d(TAG,"RESTORED PREF ID : "+uniqueID);
	    	}
	    	return uniqueID;
	    }
	    
	    /**
	     * Uses the application context so the preferences lookup does not depend on this activity
	     * instance.
	     */
	    public String GetDeviceID()
	    {
		return DeviceID(XDKJNIActivity.this.getApplicationContext());
	    }
	    
	    /**
	     * When the model already starts with the manufacturer (case-sensitive), the model is only
	     * capitalized, and spaces are kept. Otherwise the parts are joined with an underscore and
	     * non-word characters become underscores: "samsung" and "SM-G900" give "Samsung_SM_G900".
	     */
	    public String GetDeviceDesc()
            {
                String l_man = Build.MANUFACTURER;
                String l_model = Build.MODEL;
                
                if (l_model.startsWith(l_man))
                {
                    return capitalize(l_model);
                }
                else
                {
                    return noblanks(capitalize(l_man) + "_" + l_model);
                }
            }

	    /**************************************/
	    /******* HARDWARE DESCRIPTION ********/
	    /**************************************/
	    
	    public int getNumCPU()
	    {
	    	// Counts processors available to the VM, which can be fewer than the cores physically
	    	// present.
	    	return Runtime.getRuntime().availableProcessors();
	    }
	    
	    /**
	     * Reads only the first line of /proc/meminfo, whose second token is taken as the value.
	     * "MemTotal:  1931624 kB" splits into "MemTotal:", "1931624" and "kB", giving 1931624
	     * (kB). An IOException gives -1.
	     */
	    public long getMaxRAM()
	    {
	    	long l_mem;
	    	
	    	try
	    	{
	    		RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
	    		String load = reader.readLine();
	    		reader.close();
	    		String[] tokens = load.split("\\s+");
	    		  for (String num : tokens)
	    		   
	    		  {
	    		    Log.i(load, num + "\t");
	    		  }


	    		  l_mem = Integer.parseInt(tokens[1]);
	    		
	    	}
	    	catch (IOException e)
	    	{
	    		l_mem = -1;
	    	}
	    	
	    	return l_mem;
	    }
	    
	    /**
	     * Each line of time_in_state is a frequency in kHz followed by the time spent at it. Only
	     * frequencies with nonzero time count, and each is divided by 1000 into MHz, so "1512000
	     * 3400" gives 1512. If the file is missing or has no used frequency, the result is -1.
	     */
	    public float getMaxCPUFreqMHz() 
	    {
	        int maxFreq = -1;
	        try 
	        {
	            RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
	            
	            boolean done = false;
              
	            while (!done) 
	            {                                           
	                String line = reader.readLine();
	                if (null == line) 
	                {
	                    break;
	                }
	                String[] splits = line.split("\\s+");
	                assert (splits.length == 2);
	                // Note that the line is freq time
	                // where freq is in khz
	                int timeInState = Integer.parseInt(splits[1]);
	                if (timeInState > 0)
	                {
	                  int freq = Integer.parseInt(splits[0]) / 1000;
	                  if (freq > maxFreq)
	                  {
	                    maxFreq = freq;
	                  }
	                }
	            }
	            reader.close();
	        }
	        catch (IOException ex) 
	        {
	            ex.printStackTrace();                                               
	        }
	       
	        return maxFreq;
	    }//end getMaxCPUFreqMhz
	    
	    /**
	     * Upper-cases only the first character. Null or empty input gives an empty string.
	     */
	    private String capitalize(String s) 
            {
                if (s == null || s.length() == 0) 
                {
                    return "";
                }
                char first = s.charAt(0);
                if (Character.isUpperCase(first)) 
                {
                    return s;
                } 
                else 
                {
                    return Character.toUpperCase(first) + s.substring(1);
                }
            } 
            
            /**
             * Every non-word character, including whitespace, becomes an underscore. Null or empty
             * input gives "_".
             */
            private String noblanks(String s) 
            {
                if (s == null || s.length() == 0) 
                {
                    return "_";
                }
                return s.replaceAll("\\W", "_").replaceAll("\\s", "_");
            } 
            
	    /**************************************/
	    /************** SDK CORE **************/
	    /**************************************/
           
	    public static List<Call> calls = new ArrayList<Call>();
	    /**
	     * One queued message for native code: an op name plus its string arguments.
	     */
	    public static class Call
	    {
	    	public String op;
	    	public String[] params;
	    }
            
        /**
         * The varargs are copied into a fresh array before queueing. The call is appended to the
         * end of the list, so SolveCalls delivers calls in the order they were added.
         */
        public static void AddCall(String _op, String ... _params)
        {
    	  XDKJNIActivity.Call cl = new XDKJNIActivity.Call();
    	  cl.op = _op;
    	  String[] ls = new String[_params.length];
    	  int c = 0;
    	  for (String s : _params) ls[c++] = s;
    	  cl.params = ls;
    	  calls.add(cl);
        }

        /**
         * Drains the queue from the front. Each call stays at index 0 until ExecuteCall returns,
         * so calls added during execution are handled in the same drain. A STORE_ITEMS call first
         * pushes the item data to native code through Items2C.
         */
        public static void SolveCalls()
        {
    	  while (calls.isEmpty() == false)
    	  {
    		  Call it = calls.get(0);

    		  if ("STORE_ITEMS".equals(it.op)) XDKJNIIAP.Items2C();
    		  	
    		  if (DEBUG) Log.d(TAG,"SOLVE "+it.op);
    		  ExecuteCall(it.op, it.params);
    		  calls.remove(0);
    	   }
        }
	    
	    public static native boolean ContinueBrowsing(String url);
	    public static native void ExecuteCall(String op, String[] params);
	    
	    public static native void init(Activity activity,AssetManager asset,int w,int h);
	    public static native void SetMainArchive(String _path);
	    public static native void storeactivity(Activity activity);
	    
	    /**
	     * The meaning of the four ints depends on the op. SET_TOUCH takes pointer id, new-contact
	     * flag, x and y. REMOVE_TOUCH takes only the pointer id. PRESS_KEY and RELEASE_KEY take
	     * the key code. The joystick button ops take device id and key code.
	     */
	    public static native int drive(int _op,int _i1,int _i2,int _i3,int _i4);
	    /**
	     * Float form used for JOY_AXIS_MOVE (x, y, z, rz) and JOY_TRIGGER_MOVE (gas, brake), each
	     * with the device id first.
	     */
	    public static native int drivef(int _op,int _i1,float _i2,float _i3,float _i4,float _i5);
	    public static native void SensorEvent(float x, float y, float z);
	    
	    public static native void AlertAnswer(int answer);
	    public static native void AlertNotLicensing(int answer);

	public static String TAG = "libxdkjni";

        /**
         * Op codes passed as the first argument of drive and drivef; native code receives these
         * exact numbers, so changing one changes the message it gets.
         */
        public static final int CHANGE_VIEWPORT = 1;
        
	public static final int SET_TOUCH = 2;
	public static final int UPDATE_FRAME = 3;
	public static final int REMOVE_TOUCH = 4;
        public static final int STORE_ITEMS = 5;
	public static final int PRESS_KEY = 6;
	public static final int RELEASE_KEY = 7;
	
	public static final int JOY_BUTTON_DOWN = 10;
        public static final int JOY_BUTTON_UP = 11;
	public static final int JOY_AXIS_MOVE = 12;
	public static final int JOY_TRIGGER_MOVE = 13;
	
	/**
	 * Request code that onActivityResult checks to queue RETURN_CORDOVA.
	 */
	public static final int CORDOVA_RESP = 6261;

	/**
	 * Set at the start of onCreate from Keys.DBG, and it gates the verbose logging throughout this
	 * class.
	 */
	public static boolean DEBUG = false;
}
