package xdk;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * XDK WebView implementation for Android
 *
 * Contain code to bring Web View in synchronous state so C++ calls
 * will always return proper result upon various events/actions.
 *
 * Opens progress dialog while HTTP is going.
 * 
 * DoCloseWV()  - clean up WebView object functionality and remove it 
 *               	from the UI hierarchy.
 *  
 *              layout is used as toplevel group for holding and dispatching 
 *              focus to WebView.
 *   
 * 
 */
public class XDKWebView {
	
	/** Debug tag */
	private static String TAG = "libxdkjni";
	/** Debug available */
	public static boolean DEBUG = XDKJNIActivity.DEBUG;
	/** Web View object */
	private WebView mWebView = null;
	/** Activity object */
	private XDKJNIActivity mActivity = null;
	/** Link to artificial layout that will hold WebView */
	private static FrameLayout layout = null;
	private ProgressDialog mProgressDialog = null;
	private long mDownTime = 0L;
	
	/**
	 * Accepts activity that will hold Web View context.
	 */
	public XDKWebView(XDKJNIActivity activity) {
		mActivity = activity;
	}
	
	public boolean isOpened() {
		return mWebView != null;
	}
	
	/**
	 * Open Web View with URL
	 */
    public int Open(final String url) {
    	
      	int result;
    	
    	// Native frames stay paused from here until DoCloseWV unpauses them.
    	XDKJNIActivity.mView.pauseFrame(true);
    	
		// run on UI thread and wait for the outcome
		try {
			// Must be called off the UI thread, because getResult spins until the posted runnable
			// has run there.
			final AsyncWait<Integer> waiter = new AsyncWait<Integer>();
			mActivity.runOnUiThread(new Runnable() {
				
				public void run() {
					if (DEBUG) Log.d(TAG, "XDKWebView::Open() - enter");
					if (mWebView == null) {
						if (DEBUG) Log.d(TAG, "Create Web View");			
			            mWebView = new WebView(mActivity);
					}
					// The layout is static and created once. The WebView is attached only when the
					// layout is created, and DoCloseWV clears both together, so they stay paired.
					if (layout == null) {
						layout = new FrameLayout(mActivity);						
						mActivity.addContentView(layout, 
								new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));			
						layout.setFocusable(true);
						layout.setFocusableInTouchMode(true);
						
				        layout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
	 				}
				
					WebSettings webSettings = mWebView.getSettings();
					webSettings.setSupportZoom(true);
					webSettings.setJavaScriptEnabled(true);
					
					mWebView.setWebChromeClient(new WebChromeClient());
					mWebView.setWebViewClient(new XDKWebViewClient());
		            
					if (DEBUG) Log.d(TAG, "XDKWebView::URL: progress "+url);
					
		          	// This dialog is dismissed by onPageFinished or DoCloseWV, whichever comes
		          	// first.
		          	mProgressDialog = new ProgressDialog(mActivity);
		          	mProgressDialog.setCancelable(true);
		          	mProgressDialog.show();
		          	layout.setVisibility(FrameLayout.VISIBLE);
		            mWebView.setVisibility(WebView.VISIBLE);
					if (DEBUG) Log.d(TAG, "XDKWebView::Open() - leave ..");
					waiter.setResult(1);
					if (DEBUG) Log.d(TAG, "XDKWebView::Open() - result set..");
				}
			});
			if (DEBUG) Log.d(TAG, "XDKWebView::Open() - START..");
			// Waits until the view exists on the UI thread before LoadURL posts the load.
			result = waiter.getResult();
			LoadURL(url);
			if (DEBUG) Log.d(TAG, "XDKWebView::Open() - END...");
			
		} catch (InterruptedException e) {
			if (DEBUG) Log.d(TAG, "Native UI update interrupted.");
			result = -1;
		}		
		
		return result;
	}
    
    /**
     * LoadURL (sync with GUI)
     */
    public int LoadURL(final String url) {
    	
      	// Stays -1 only when the wait is interrupted; otherwise it becomes 1.
      	int result = -1;
    	
		// run on UI thread and wait for the outcome
		try {
			final AsyncWait<Integer> waiter = new AsyncWait<Integer>();
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (DEBUG) Log.d(TAG, "XDKWebView::URL: loadURL "+url);
					// If the view has already been closed, the load is skipped but the result is
					// still set, so the caller never waits forever.
					if (mWebView != null) 					
						mWebView.loadUrl(url);
					waiter.setResult(1);					
				}
			});
			// This fixed one-second pause makes every LoadURL call take at least that long.
			Thread.sleep(1000);
			result = waiter.getResult();
			if (DEBUG) Log.d(TAG, "XDKWebView::URL: loadURL OK "+url);
		} catch (InterruptedException e) {
			if (DEBUG) Log.d(TAG, "Native UI update interrupted.");
		}
		return result;
	}    
	
    /**
     * Close WebView
     * make sure to unpause and close dialog
     */
	public void DoCloseWV() {
		if (DEBUG) Log.d(TAG, "XDKWebView::Close() - enter");
		// Runs on the UI thread, both from CloseWV's runnable and from WebViewClient callbacks.
		// Does nothing once the view is gone.
		if (mWebView != null) {
           
			if (mProgressDialog != null)
				mProgressDialog.dismiss(); 
			layout.setVisibility(FrameLayout.INVISIBLE);
           	mWebView.setVisibility(WebView.VISIBLE);
       	
			if (DEBUG) Log.d(TAG, "XDKWebView::Close() - unpause activity");
			// Undoes the pauseFrame(true) from Open.
			XDKJNIActivity.mView.pauseFrame(false);
			if (DEBUG) Log.d(TAG, "XDKWebView::Close() - leave");
	        
			layout.removeView(mWebView);
			
			mWebView.removeAllViews();
			mWebView.destroy();
           	mWebView = null;
           	((ViewGroup) layout.getParent()).removeView(layout);
           	layout = null;
		}  
	}
	
	/**
	 * Close Web View Application 
	 */
	public int CloseWV() {
		if (DEBUG) Log.d(TAG, "XDKWebView::Close() ");
		int result;
		// Returns 0 when nothing is open, 1 once closed and -1 if interrupted.
		if (mWebView == null)
			return 0;
		try {
			final AsyncWait<Integer> waiter = new AsyncWait<Integer>();
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					DoCloseWV();
					waiter.setResult(1);					
				}
			});
			result = waiter.getResult();		
		} catch (InterruptedException e) {
			if (DEBUG) Log.d(TAG, "Native UI update interrupted.");
			result = -1;
		}
		return result;	
	}
	
	/** 
	 * This method if called should return back to game.
	 */
    public void ReturnBack() {
		if (DEBUG) Log.d(TAG, "RETURN BACK");
		XDKJNIActivity.ContinueBrowsing("");
		// The native side is notified before the view is closed.
		CloseWV();
    }

	/**
	 * Set Web View location relative to the game's Root view.
	 */
	public void SetMargins(int x, int y, int r, int b) {
		if (mActivity == null)
			return;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
		lp.setMargins(x, y, r, b);
		mWebView.setLayoutParams(lp);
	}

	/**
	 * Helper function sets visibility on the Web View
	 */
	private void SetVisibility(boolean visibility, WebView view) {
		if (DEBUG) Log.d(TAG, "XDKWebView::SetVisibility() - enter");
		if (mActivity == null || mWebView == null)
			return;
		if (visibility) {
			mWebView.setVisibility(WebView.VISIBLE);
			layout.requestFocus();
			mWebView.requestFocus();
			
		}
		else 
			mWebView.setVisibility(WebView.GONE);
		if (DEBUG) Log.d(TAG, "XDKWebView::SetVisibility() - leave");
	}
	
	/** WebView Client Implementation **/
	private class XDKWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (DEBUG) Log.d(TAG, "XDKWebViewClient::ContinueBrowsing() - enter! " + url);
			// When ContinueBrowsing rejects the URL, the view is closed, and returning true stops
			// WebView from loading it.
			if (!XDKJNIActivity.ContinueBrowsing(url)) {
               DoCloseWV();
				if (DEBUG) Log.d(TAG, "XDKWebViewClient::ContinueBrowsing() app!");
				return true;
			}
			if (DEBUG) Log.d(TAG, "XDKWebViewClient::ContinueBrowsing() - leave!");
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (DEBUG) Log.d(TAG, "XDKWebViewClient::onReceivedError() - " + description + " url " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			if (DEBUG) Log.d(TAG, "XDKWebViewClient::onLoadResource() - enter " + url);
			super.onLoadResource(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "XDKWebViewClient::onPageStarted() - enter " + url);
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			Log.d(TAG, "XDKWebView::onPageFinished() - enter  "+ url);
			
			// Cleared after dismissing, so DoCloseWV does not dismiss the same dialog again.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog  = null;
			}
			super.onPageFinished(view, url);
			Log.d(TAG, "XDKWebView::onPageFinished() - leave");
		}
		
	}
	

}
