/*
 * Hosts a full-screen WebView in an activity that is started with a "url" extra, and passes every
 * navigation to XDKJNIActivity.ContinueBrowsing to decide whether browsing goes on. onCreate
 * builds the view through StartWV, loads the URL and publishes the instance in the static THIS.
 * Close clears THIS, the WebView and the shared static layout, then finishes the activity. Open
 * loads a page on the UI thread and shows a progress dialog, which the client's onPageFinished
 * dismisses.
 */
package xdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class XDKWebViewActivity extends Activity {
	/**
	 * The value is copied once, when the class is initialised, so later changes to
	 * XDKJNIActivity.DEBUG are not seen here.
	 */
	public static boolean DEBUG = XDKJNIActivity.DEBUG;
	static String TAG = "libxdkjni";
	/**
	 * The layout is shared by all instances and stays set until Close nulls it.
	 */
	static FrameLayout layout = null;
	/**
	 * THIS is set at the end of onCreate and cleared by Close, so it is null while no instance is
	 * open.
	 */
	public static XDKWebViewActivity THIS = null;

	ProgressDialog mProgressDialog = null;
	Activity mActivity = null;
	WebView mWebView = null;
	long mDownTime = 0;
	public static String URL;
	
	private class XDKWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (DEBUG) Log.d(TAG, "XDKWebViewClient::ContinueBrowsing() - enter!");
			// Every navigation is checked with ContinueBrowsing first; a refusal finishes this
			// activity, and returning true keeps the WebView from loading the page.
			if (!XDKJNIActivity.ContinueBrowsing(url)) {
				Close();
				if (DEBUG) Log.d(TAG, "XDKWebViewClient::ContinueBrowsing() false!");
				return true;
			} else {
				// Allowed URLs are loaded into this same view, and the method still returns true
				// so the WebView does not also load them itself.
				view.loadUrl(url);
			}
			if (DEBUG) Log.d(TAG, "XDKWebViewClient::ContinueBrowsing() - leave!");
			return true;
		}

		@Override
	    public void onPageFinished(WebView view, String url) {
			if (DEBUG) Log.d(TAG, "XDKWebView::onPageFinished() - enter");
	        super.onPageFinished(view, url);
	        // A dialog exists only after Open; nulling it keeps a later page finish from
	        // dismissing it twice.
	        if (mProgressDialog != null)
	        {
	            mProgressDialog.dismiss();
	            mProgressDialog = null;
	        }
	        if (DEBUG) Log.d(TAG, "XDKWebView::onPageFinished() - leave");
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry a "url" string extra; with no extras at all, the bundle
		// is null and this call throws.
		String url = bundle.getString("url");
		
		// create the webview
		StartWV(true, this);

		if (DEBUG) Log.d(TAG, "loading webview " + url);
		mWebView.loadUrl(url);
		
		THIS = this;
	}
	
	public boolean isOpened(){
		// This is true from StartWV until Close.
		return !(mWebView == null);
	}

	public void StartWV(boolean visibility, Activity activity) {
		if (DEBUG) Log.d(TAG, "StartWCV being");

		mActivity = activity;

		mWebView = new WebView(mActivity);
		if (DEBUG) Log.d(TAG, "StartWCV webview created");

		// the shared layout belongs to the activity it was created in
		if (layout == null || layout.getContext() != mActivity) {
			layout = new FrameLayout(mActivity);
			// addContentView places the layout over any content the activity already has instead
			// of replacing it.
			mActivity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			layout.setFocusable(true);
			layout.setFocusableInTouchMode(true);
			if (DEBUG) Log.d(TAG, "StartWCV layout created");
		}

		// Each call adds a new WebView, so a second StartWV on the same activity stacks another
		// view in the reused layout.
		layout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY));
		if (DEBUG) Log.d(TAG, "StartWCV webview added to layout");

		WebSettings s = mWebView.getSettings();
		s.setSupportZoom(false);
		s.setJavaScriptEnabled(true);
		
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new XDKWebViewClient());

		if (visibility) {
			layout.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE still keeps the view's space in the layout, unlike the GONE used by
			// SetVisibility.
			layout.setVisibility(View.INVISIBLE);
			mWebView.setVisibility(View.INVISIBLE);
		}
	}

	public void Open(final String url) {
		// The WebView and the dialog are touched only on the UI thread; StartWV must have run
		// first so that mActivity is set.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (DEBUG)Log.d(TAG, "XDKWebView::Open() - enter");
				if (DEBUG)Log.d(TAG, "XDKWebView::URL: " + url);
				mWebView.loadUrl(url);
				if (DEBUG)Log.d(TAG, "XDKWebView::Open() - leave ..");
				
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
			}
		});
	}

	public void Close() {
		if (DEBUG)Log.d(TAG, "XDKWebView::Close() - enter");
		// After this, isOpened reports false; a second call finds mActivity null and finishes
		// nothing. The shared layout is dropped so that it no longer holds this activity.
		THIS = null;
		mWebView = null;
		layout = null;
		if (mProgressDialog != null) mProgressDialog.dismiss();
		if (mActivity != null) mActivity.finish();
		mActivity = null;
		if (DEBUG)Log.d(TAG, "XDKWebView::Close() - ended");
	}

	public void ReturnBack() {
		if (DEBUG)Log.d(TAG, "RETURN BACK");
		Close();
	}

	public void LoadURL(String string) {
		// TODO: Not implemented yet.
	}

	public void SetMargins(int left, int top, int right, int bottom)
	{
		// The margins are applied to the WebView inside the full-screen layout; for example,
		// SetMargins(0, 50, 0, 0) leaves a 50-pixel strip above the page.
		if (mActivity != null)
		{
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
			lp.setMargins(left, top, right, bottom);
			mWebView.setLayoutParams(lp);
		}
	}

	private void SetVisibility(boolean visibility) {
		if (DEBUG)Log.d(TAG, "XDKWebView::SetVisibility() - enter");
		if (mActivity != null && mWebView != null) {
			if (visibility) {
				mWebView.setVisibility(View.VISIBLE);
				layout.setVisibility(View.VISIBLE);
				// The layout takes focus first and the WebView last, so the WebView ends up with
				// the focus.
				layout.requestFocus();
				mWebView.requestFocus();
			} else {
				layout.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
			}
			
			if (DEBUG)Log.d(TAG, "XDKWebView::SetVisibility() - leave");
		}
	}


}
