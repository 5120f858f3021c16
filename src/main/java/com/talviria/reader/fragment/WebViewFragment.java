/*
 * Hosts a WebView with an optional title bar, a progress overlay and a table of link prefixes that
 * send matching URLs to callbacks. onCreateView inflates the layout, configures the WebView and
 * sets WebViewFragmentClient on it. It shows the title bar only when the arguments carry a title
 * id or a close-text id. Some setters store a value that onCreateView or initWebView picks up
 * later, so they work before the view exists. Others use mWebView directly and need the view
 * first. testLinkTrigger is package-private and reads the map that setLinkTrigger and
 * setLinkTriggers fill.
 */
package com.talviria.reader.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.ProgressSpinnerDisplay;
import com.talviria.reader.ui.TitleBar;

import java.util.HashMap;
import java.util.Iterator;

public class WebViewFragment extends Fragment implements ProgressSpinnerDisplay {

	// ------------------ constants ------------------------------
	
    public static final String MIME_MP3 = "audio/mpeg";
    public static final String MIME_M3U = "audio/x-mpegurl";
    public static final String MIME_VIDEO_GENERIC = "video/";
    public static final String MIME_AUDIO_GENERIC = "audio/";
    public static final String KEY_TITLEBAR_TEXT = "bfr.key_titlebar_text";
    public static final String KEY_CLOSE_BUTTON_TEXT = "bfr.key_close_button_text";

    private static final String TAG = "WebViewFragment";
    
    // --------------------- members---------------------------------
    
	WebView mWebView;
    private TitleBar mTitleBar;
    private RelativeLayout mProgress;
    private Runnable mRunOnBack;    
    private Runnable mRunOnDetach;
    private HashMap<String, LinkCallback> mTriggerMap;
    private String mStartingUrl;
    
    private View.OnClickListener mRightButtonClick;
    
    
    // ------------------- lifecycle --------------------
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bk, container, false);
        mWebView = (WebView) view.findViewById(R.id.fB);
		initWebView(mWebView);
		
		mProgress = (RelativeLayout) view.findViewById(R.id.ep);
		
		// Retrieve passed arguments
		mTitleBar = (TitleBar)view.findViewById(R.id.fj);
		Bundle args = getArguments();

		if (args != null) {
			int titleBarTextId;
			int closeButtonId;
			
			// The -1 default stands for an absent key, and any id above -1 counts as present.
			// Example: with only a close-text id, the bar shows a right button and the title text
			// is left unchanged.
			titleBarTextId = args.getInt(KEY_TITLEBAR_TEXT, -1);
			closeButtonId = args.getInt(KEY_CLOSE_BUTTON_TEXT, -1);
			
			if ((titleBarTextId > -1) || (closeButtonId > -1)) {
				// Set the titlebar's buttons
				if (closeButtonId > -1) {
					mTitleBar.setRightButtonVisible(true);
					mTitleBar.setRightButtonText(getString(closeButtonId));
					
					// A listener given to setRightButtonListener before the view existed is
					// applied here.
					if (mRightButtonClick != null) {
						mTitleBar.setRightButtonClickListener(mRightButtonClick);
					}
				} else {
					mTitleBar.setRightButtonVisible(false);
				}
				
				// We will never need the left button 
				mTitleBar.setLeftButtonVisible(false);
				
				// Set the titlebar's text
				if (titleBarTextId > -1) {
					mTitleBar.setTitleText(getString(titleBarTextId));
				}
				
				// Display titlebar
				mTitleBar.setVisibility(View.VISIBLE);
				
			} else {
				mTitleBar.setVisibility(View.GONE);
			}
		} else {
			mTitleBar.setVisibility(View.GONE);
		}		
		return view;
	}
    
    public void setWebClient(WebViewClient webViewClient) {
    	if (mWebView != null) {
	    	mWebView.setWebViewClient(webViewClient);
    	}
    }
    
    /**
     * Before onCreateView the listener waits in mRightButtonClick. It is applied only if the
     * arguments include a close-text id.
     */
    public void setRightButtonListener(View.OnClickListener onClick) {
    	if (mTitleBar != null) {
    		mTitleBar.setRightButtonClickListener(onClick);
    	} else {
    		mRightButtonClick = onClick;
    	}
    }
    
    /**
     * doWebRefresh, getCurrentUrl and setDownloadListener use mWebView without a null check, so
     * they need the view created first.
     */
    public void doWebRefresh() {
    	mWebView.reload();
    }
    
    public String getCurrentUrl() {
    	return mWebView.getUrl();
    }
    
    public void setStartingUrl(String url) {
    	Log.error(TAG, "[setStartingUrl] url: " + url);
    	// If the view exists the URL loads now. The URL is stored either way, so initWebView loads
    	// it again when the view is next created.
    	if (mWebView != null) {
    		mWebView.loadUrl(url);
    		mWebView.reload();
    	}
    	
    	mStartingUrl = url;
    }
    
	private void initWebView(WebView webView) {

		WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);	 
		settings.setSaveFormData(true);
		settings.setSavePassword(false);
	
		mWebView.setScrollBarStyle (WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		mWebView.requestFocus();
		settings.setJavaScriptEnabled(true);
		settings.setPluginsEnabled(true);
		settings.setAppCacheEnabled(true);

		mWebView.setScrollContainer(true);

		// Associate the client and load the starting url, if any.
		mWebView.setWebViewClient(new WebViewFragmentClient(this));
		
		// An empty stored URL is treated as no URL.
		if (mStartingUrl != null && mStartingUrl.length() > 0) {
			mWebView.loadUrl(mStartingUrl);
			mWebView.reload();
		}
	}
	
	public void setDownloadListener(DownloadListener dl) {
		mWebView.setDownloadListener(dl);
	}
	
    public boolean doBackButtonBrowser() {
    	boolean handled = false;
    	
    	WebBackForwardList history = mWebView.copyBackForwardList();
 		// The WebView goes back only when an earlier history entry exists. At index 0 the method
 		// returns false and the caller handles back. Example: three pages at index 2 goes back to
 		// index 1 and returns true.
 		if (history != null && history.getSize() > 0) {
 			int index = history.getCurrentIndex();
 			if (index > 0) {
 				mWebView.goBack();
 				handled = true;
 			}
		}
 		return handled;
     }
	
	public void setOnBackAction(Runnable r) {
		mRunOnBack = r;
	}
	
    public void cancelFragment() {
        if (mRunOnBack != null) {
           App.runOnUiThread(mRunOnBack, 0);
        }
    }
    
    @Override
	public void onPause() {
		super.onPause();
		handleWebviewPause(mWebView);
	}
	
    @Override
	public void onResume() {
		super.onResume();
		handleWebviewResume(mWebView);
	}
	
    @SuppressLint("NewApi")
	private static void handleWebviewPause(WebView webview) {
		// Pause is only available on Android 3.0+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.onPause();
		}
	}
	
	@SuppressLint("NewApi")
	private static void handleWebviewResume(WebView webview) {
		// Resume is only available on Android 3.0+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.onResume();
		}
	}
    
    public void runOnDetach(Runnable r) {
    	mRunOnDetach = r;
    }
    
    @Override
    public void onDetach() {
    	// Here the superclass detach runs first, and then the runnable is posted with 1.
    	super.onDetach();
    	if (mRunOnDetach != null) {
    		App.runOnUiThread(mRunOnDetach, 1);
    	}
    }
    
    
    // --------------- Progress Spinner Display Interface methods ---------------
    
    @Override
    public void showSpinnerProgress() {
        if (mProgress != null) {
        	// Setting a click listener makes the overlay consume taps, so they do not reach the
        	// page below while the spinner shows.
        	mProgress.setOnClickListener(new WebViewNoOpClickListener(this));
            mProgress.setVisibility(View.VISIBLE);
        }
        else {
            Log.error(TAG, "mProgress was null!");
        }
    }
    
    @Override
    public void hideSpinnerProgress() {
        if (mProgress != null) {
            mProgress.setOnClickListener(null);
            mProgress.setVisibility(View.GONE);
        }
    }
    
    // --------------- Link Triggers Methods ---------------
    
    public void setLinkTrigger(String pattern, LinkCallback callback) {
    	if (mTriggerMap == null) {
    		mTriggerMap = new HashMap<String, WebViewFragment.LinkCallback>();
    	}
    	
    	// Putting a pattern that is already stored replaces its earlier callback.
    	mTriggerMap.put(pattern, callback);
    }
       
    public void setLinkTriggers(HashMap<String, LinkCallback> triggers) {
    	if (mTriggerMap == null) {
    		mTriggerMap = new HashMap<String, WebViewFragment.LinkCallback>();
    	}
    	
    	if (triggers != null) {
    		// Entries are merged into the existing map; a null argument leaves the map unchanged,
    		// though an empty map is still created.
    		mTriggerMap.putAll(triggers);
    	}
    }
    
    final boolean testLinkTrigger(String link) {
    	boolean triggered = false;
    	
    	if ((mTriggerMap != null) && (mTriggerMap.size() > 0)) {
    		
    		Iterator<String> iter = mTriggerMap.keySet().iterator();
    		String next;
    		LinkCallback callback;
    		
    		while (iter.hasNext() && (triggered == false)) {
    			// See if current link starts with any trigger prefix
    			next = iter.next();
    			if (link.startsWith(next)) {
    				// Notify callback about this link
    				callback = mTriggerMap.get(next);
    				callback.onLinkTriggered(link);
    				
    				triggered = true;
    			}
    		}
    	}
    	return triggered;
    }
    
    /**
     * Receives the full link that matched a registered prefix.
     */
    public static interface LinkCallback {
    	public void onLinkTriggered(String link);
    }
}
