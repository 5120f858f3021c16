/*
 * Shows account web pages in a WebView below a title bar that has back and done buttons. onCreate
 * inflates the layout, then sets up the title bar, the progress views and the WebView, in that
 * order. The page to load comes from the PAGE_EXTRA int on the activity's intent. onNewIntent
 * copies that extra from the new intent onto the activity's own intent, and onResume reads it and
 * removes it. A request therefore loads once, and a plain resume leaves the current page as it is.
 */
package com.talviria.reader;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.talviria.reader.helper.Log;
import com.talviria.reader.ui.TitleBar;

public class AdobeAccountActivity extends SherlockFragmentAlertActivity {
	static String tag = "BFR.AdobeAccountActivity";

	public static final String PAGE_EXTRA = "adobe_page";

	/**
	 * NO_SELECTION_PG marks that no page was requested; it is also the default when the extra is
	 * absent.
	 */
	public static final int NO_SELECTION_PG = -1;
	public static final int REGISTER_PG = 0;
	public static final int FORGOT_PWD_PG = 1;
	public static final int FORGOT_ID_PG = 2;

	private ProgressBar mWebProg;
	private View mProgBkg;
	private String mURL = null;
	private TitleBar mTitleBar;
	private View.OnClickListener mBackListener = new AdobeBackClickListener(
			this);
	private View.OnClickListener mDoneListener = new AdobeDoneClickListener(
			this);

	WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			Log.debug(tag, "onCreate");
			App.setCurrentActivity(this);

			setContentView(R.layout.A);

			_Init_Title_Bar();
			_Init_Progress_Bar();
			// The WebView is set up last. An exception here is not caught in _Init_Web_View itself
			// but by the try in onCreate.
			_Init_Web_View();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _Init_Web_View() {
		Log.debug(tag, "_Init_Web_View");

		mWebView = (WebView) findViewById(R.id.fA);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		mWebView.getSettings().setPluginsEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setSupportMultipleWindows(true);
		// A null user agent makes the WebView use its default agent string.
		mWebView.getSettings().setUserAgentString(null);
		mWebView.getSettings().setUseWideViewPort(true);

		// The client receives this activity and can reach its progress methods.
		AdobeWebViewClient awvc = new AdobeWebViewClient(this);
		mWebView.setWebViewClient(awvc);
	}

	private void _Init_Progress_Bar() {
		try {
			Log.debug(tag, "_Init_Progress_Bar");

			mWebProg = (ProgressBar) findViewById(R.id.fz);
			mProgBkg = (View) findViewById(R.id.en);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _Init_Title_Bar() {
		try {
			Log.debug(tag, "_Init_Title_Bar");

			mTitleBar = (TitleBar) findViewById(R.id.fj);

			mTitleBar.setTitleText(getString(R.string.N));
			mTitleBar.setLeftButtonVisible(false);

			mTitleBar.setCenterButtonVisible(true);
			mTitleBar.setCenterButtonText(getString(R.string.bB));
			mTitleBar.setCenterButtonClickListener(mBackListener);

			mTitleBar.setRightButtonVisible(true);
			mTitleBar.setRightButtonText(getString(R.string.aq));
			mTitleBar.setRightButtonClickListener(mDoneListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		// Only Resources.NotFoundException is caught here; any other exception from the resume
		// path goes on to the caller.
		try {
			super.onResume();

			int page = getIntent().getIntExtra(PAGE_EXTRA, NO_SELECTION_PG);
			Log.debug(tag, "onResume " + page);
			// The extra is removed after it is read, so the same request does not load again on
			// the next resume.
			getIntent().removeExtra(PAGE_EXTRA);

			// Any value other than NO_SELECTION_PG loads a URL built by joining two string
			// resources.
			if (page != NO_SELECTION_PG) {
				switch (page) {
				case FORGOT_PWD_PG:
					mURL = getResources().getString(R.string.O)
							+ getResources().getString(R.string.P);
					break;
				case FORGOT_ID_PG:
					mURL = getResources().getString(R.string.O)
							+ getResources().getString(R.string.P);
					break;
				default:
					mURL = getResources().getString(R.string.O)
							+ getResources().getString(R.string.P);
					break;
				}

				Log.debug(tag, "onResume adobe_account_url= " + mURL);
				mWebView.loadUrl(mURL);
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent i) {
		try {
			super.onNewIntent(i);
			Log.debug(tag, "onNewIntent");

			int selected = i.getIntExtra(AdobeAccountActivity.PAGE_EXTRA,
					AdobeAccountActivity.NO_SELECTION_PG);
			// Clears any old request, then stores the new intent's page on the activity's own
			// intent, where onResume reads it.
			getIntent().removeExtra(AdobeAccountActivity.PAGE_EXTRA);
			if (selected != AdobeAccountActivity.NO_SELECTION_PG) {
				getIntent()
						.putExtra(AdobeAccountActivity.PAGE_EXTRA, selected);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized, so a start and a stop on this instance do not interleave. The bar starts at
	 * the WebView's current progress.
	 */
	final synchronized void startWebProgress() {
		Log.debug(tag, "startWebProgress");

		mWebProg.setProgress(mWebView.getProgress());
		mWebProg.setVisibility(View.VISIBLE);
		mProgBkg.setVisibility(View.VISIBLE);
	}

	final synchronized void stopWebProgress() {
		Log.debug(tag, "stopWebProgress");

		// Sets the bar to full before hiding it, so the next start begins from a value the WebView
		// sets.
		mWebProg.setProgress(100);
		mWebProg.setVisibility(View.GONE);
		mProgBkg.setVisibility(View.GONE);
	}
}
