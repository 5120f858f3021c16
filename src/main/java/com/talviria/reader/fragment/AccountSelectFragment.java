package com.talviria.reader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalbelor.rmservices.RMActivation;
import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.ProgressSpinnerDisplay;
import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.ui.TitleBar;

import java.util.List;

/**
 * Lists the activations as "username (authority)" rows with the primary one checked, and can
 * overlay a progress spinner.
 */
public class AccountSelectFragment extends Fragment implements ProgressSpinnerDisplay
{
	private static final String TAG = "AccountSelectFragment";

	private TitleBar mTitleBar;
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	private RelativeLayout mProgress;

	/**
	 * Run this once the fragment is detached
	 */
	private Runnable mRunOnDetach;

	/**
	 * Run when the fragment is cancelled
	 */
	private Runnable mRunOnBack;

	List <RMActivation> mActivations;
	OnAccountSelectedListener mOnAccountSelectedListener = null;
	boolean mIsCloudEnabled = false;
	int mSelectedItem;


	public interface OnAccountSelectedListener
	{
		public void onAccountSelected(RMActivation selectedActivation);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Counts rows as the list is built, so each label's position matches its activation's
		// index in mActivations.
		int selectedIndex = 0;
		View result = inflater.inflate(R.layout.v, container, false);
		mTitleBar = (TitleBar)result.findViewById(R.id.fj);
		mTitleBar.setRightButtonVisible(false);
		mTitleBar.setLeftButtonVisible(false);
		mTitleBar.setTitleText(getString(R.string.r));

		mListView = (ListView)result.findViewById(R.id.R);

		Context context = inflater.getContext();
		mActivations = RMUtils.getActivations();
		RMActivation primaryActivation = RMUtils.getPrimaryActivation(context);
		String[] values = new String[mActivations.size()];
		for(RMActivation activation : mActivations)
		{
			values[selectedIndex] = new String(activation.getUsername() +
					" (" + activation.getAuthority() + ")");
			// If no activation equals the primary one, mSelectedItem keeps its default of 0 and
			// the first row is checked.
			if( RMUtils.activationsEqual(activation, primaryActivation) )
				mSelectedItem = selectedIndex;
			++selectedIndex;
		}
		mAdapter = new ArrayAdapter<String>(context, R.layout.aT, values);

		mListView.setAdapter(mAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Single choice mode has to be set before this call for the check mark to show on the
		// primary account.
		mListView.setItemChecked(mSelectedItem, true);
		mListView.setOnItemClickListener(new AccountSelectItemClickListener(this));

		mProgress = (RelativeLayout)result.findViewById(R.id.X);
		return result;
	}


	@Override
	public void showSpinnerProgress()
	{
		if( null != mProgress )
		{
			// While the spinner is shown, the overlay takes clicks so they do not reach the list
			// beneath it.
			mProgress.setOnClickListener( new AccountSelectNoOpClickListener(this) );
			mProgress.setVisibility(View.VISIBLE);
		}
		else
			Log.error(TAG, "mProgress was null!");
	}


	@Override
	public void hideSpinnerProgress()
	{
		if( null != mProgress )
		{
			mProgress.setOnClickListener(null);
			mProgress.setVisibility(View.GONE);
		}
	}


	/**
	 * This optional runnable will be run when the fragment detaches
	 * from the activity
	 * @param run the runnable to run on detach
	 */
	public void runOnDetach(Runnable run)
	{
		mRunOnDetach = run;
	}


	@Override
	public void onDetach()
	{
		// The activations are disposed here and the field is cleared, so a later onDetach on the
		// same instance, with no onCreateView in between, would fail on the null list.
		for( RMActivation activation : mActivations )
			activation.dispose();
		mActivations = null;

		if( null != mRunOnDetach )
			App.runOnUiThread(mRunOnDetach, 1);
		super.onDetach();
	}


	/**
	 * This optional runnable will be run by {@link #cancelFragment()}
	 * @param run the runnable to run on cancel
	 */
	public void setOnBackAction(Runnable run)
	{
		mRunOnBack = run;
	}


	/**
	 * Runs the back action, if one was set
	 */
	public void cancelFragment()
	{
		if( null != mRunOnBack )
			App.runOnUiThread(mRunOnBack, 0);
	}


	/**
	 * A listener to capture the user's account selection input
	 * @param listener the transactional callback when the user selects an account
	 */
	public void setOnAccountSelectedListener(OnAccountSelectedListener listener)
	{
		mOnAccountSelectedListener = listener;
	}


	public void setCloudEnabled(boolean canUseCloud)
	{
		mIsCloudEnabled = canUseCloud;
	}
}
