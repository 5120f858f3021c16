/*
 * Shows a screen that offers to turn on sync, with enable and cancel buttons, an optional HTML
 * EULA link and a progress overlay. Optional arguments can override the button labels and the
 * heading with string resource ids. Callers attach Runnables through the setters. cancelFragment
 * posts the cancel action, and onDetach posts the detach action, both through App.runOnUiThread.
 * The overlay's show and hide methods implement ProgressSpinnerDisplay. Clicks are handled by
 * separate listener classes, each given this fragment.
 */
package com.talviria.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviria.reader.App;
import com.talviria.reader.FragmentAlertActivity;
import com.talviria.reader.R;
import com.talviria.reader.helper.BackgroundSwitcher;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.ProgressSpinnerDisplay;
import com.talviria.reader.ui.TitleBar;

public class EnableSyncFragment extends Fragment implements ProgressSpinnerDisplay
{
    private static final String TAG = "EnableSyncFragment";

    public static final String KEY_CANCEL_TEXT = "BFR.key_cancel_text";
    public static final String KEY_ENABLE_TEXT = "BFR.key_enable_text";
    public static final String KEY_TITLE_TEXT = "BFR.key_title_text";
    
    /**
     * These three are package-private and set only through the setters below. Each setter call
     * replaces the earlier Runnable, and a null Runnable means nothing is posted.
     */
    Runnable onRunEnabledClick;
    Runnable mRunWhenActivationMissing;
    Runnable mRunOnCancel;
    
    private Button mBtnEnable;
    private Button mBtnCancel;
    private TextView mTvEula;

    private TitleBar mTitleBar;
    private int mCancelText;
    private int mEnableText;
    private int mTitleText;
    private RelativeLayout mProgress;
    private Runnable mRunOnDetach;

    // Input handling
    private android.view.View.OnClickListener onCancelClick = new EnableSyncCancelClickListener(this);
    private android.view.View.OnClickListener onEnableClick = new EnableSyncClickListener(this);
    private android.view.View.OnClickListener mChangeAccountClickListener = new AccountSelectClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.aq, container, false);

        String sDevice = getString(R.string.iV);
        String sPixel = getString(R.string.iT);
        String sBg = getString(R.string.iU);

        // Orientation stays 0 unless the host activity is a FragmentAlertActivity, which supplies
        // its own value for the background choice.
        int orientation = 0;
        Activity a = getActivity();
        if (a instanceof FragmentAlertActivity)
            orientation = ((FragmentAlertActivity) a).getOrientation();

        // layout
        BackgroundSwitcher.applyBackground(sDevice, sPixel, sBg, orientation, view);
        view.setOnClickListener(new EnableSyncClickListener2(this));
        mTitleBar = ((TitleBar) view.findViewById(R.id.fj));
        mTitleBar.setTitleText(getString(R.string.ej));
        mTitleBar.setLeftButtonVisible(false);
        mTitleBar.setRightButtonVisible(false);

        // Handle arguments
        mCancelText = getArguments().getInt(KEY_CANCEL_TEXT, -1);
        mEnableText = getArguments().getInt(KEY_ENABLE_TEXT, -1);
        mTitleText = getArguments().getInt(KEY_TITLE_TEXT, -1);

        String text = getString(R.string.bY);
        mTvEula = (TextView)view.findViewById(R.id.aN);

        // The EULA view is shown only when the string resource jU equals "true", ignoring case.
        // Its text, from bY, is parsed as HTML.
        if (getString(R.string.jU).equalsIgnoreCase("true"))
        {
            mTvEula.setVisibility(View.VISIBLE);
            mTvEula.setText(Html.fromHtml(text));
            mTvEula.setTextColor(getResources().getColor(R.color.at));
            mTvEula.setOnClickListener(new EnableSyncEulaClickListener(this));
        }
        else
        {
            mTvEula.setVisibility(View.GONE);
        }

        mBtnEnable = ((Button) view.findViewById(R.id.aD));
        mBtnEnable.setOnClickListener(onEnableClick);
        
        mBtnCancel = ((Button) view.findViewById(R.id.aC));
        mBtnCancel.setOnClickListener(onCancelClick);

        if (mCancelText > -1)
            mBtnCancel.setText(mCancelText);
        if (mEnableText > -1)
            mBtnEnable.setText(mEnableText);
        if (mTitleText > -1)
            ((TextView)view.findViewById(R.id.bJ)).setText(mTitleText);
        else
        {
            // With no heading argument, the layout's own heading text is kept. If that text
            // contains the placeholder %1$s, it is filled with the string bi through
            // String.format. A heading without the placeholder is set back unchanged.
            TextView tv = ((TextView)view.findViewById(R.id.bJ));
            String overText = tv.getText().toString();
            if (overText.contains("%1$s"))
                overText = String.format(overText, getString(R.string.bi));
            tv.setText(overText);
        }

        mBtnEnable.setEnabled(true);

        //Progress bar
        mProgress = (RelativeLayout) view.findViewById(R.id.X);
        return view;
    }
    
    /**
     * Nothing happens until setOnCancelAction has supplied a Runnable. The action is posted, not
     * run inline.
     */
    public void cancelFragment()
    {
        if (mRunOnCancel != null)
            App.runOnUiThread(mRunOnCancel, 0);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Uses the window token of the activity's content view, so it needs the fragment to be
     * attached. getActivity() must not be null.
     */
    final void hideKeyboard()
    {
        Activity a = getActivity();
        View v = a.findViewById(android.R.id.content);
        IBinder bt = v.getWindowToken();

        InputMethodManager m = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(bt, 0);
    }

    public void setOnCancelAction(Runnable runAfterCancel)
    {
        mRunOnCancel = runAfterCancel;
    }

    public void setRunWhenActivationMissing(Runnable runWhenActivationMissing)
    {
        mRunWhenActivationMissing = runWhenActivationMissing;
    }

    public void setOnEnabled(Runnable newEnabledFragment)
    {
        onRunEnabledClick = newEnabledFragment;
    }

    @Override
    public void showSpinnerProgress()
    {
        if (mProgress != null)
        {
            // disable input while showing progress
            mProgress.setOnClickListener(new EnableSyncNoOpClickListener(this));
            mProgress.setVisibility(View.VISIBLE);
        }
        else
        {
            // mProgress is set only in onCreateView, so a call before the view exists just logs
            // the error.
            Log.error(TAG, "mProgress was null!");
        }
    }

    @Override
    public void hideSpinnerProgress()
    {
        if (mProgress != null)
        {
            // Clearing the listener and hiding the overlay gives input back to the views beneath
            // it.
            mProgress.setOnClickListener(null);
            mProgress.setVisibility(View.GONE);
        }
    }

    public void runOnDetach(Runnable cancelAfter)
    {
        mRunOnDetach = cancelAfter;
    }

    @Override
    public void onDetach()
    {
        // The detach action is posted before super.onDetach(), while the fragment is still
        // attached.
        if (mRunOnDetach != null)
            App.runOnUiThread(mRunOnDetach, 1);

        super.onDetach();
    }
}
