/*
 * Extends the arguments-built alert dialog with a custom layout inflated into the builder, then
 * reads EditText contents back by field ID. onCreateDialog runs the base build, which calls
 * addCustomLayouts and so sets mCustomView; only after that does parseValueLists apply text and
 * visibility changes that were queued while no view existed. Field IDs and their kinds travel as
 * two parallel int arrays in the arguments bundle.
 */
package com.talviria.reader.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talviria.reader.helper.Log;

import java.util.HashMap;
import java.util.Map;

public class CustomFieldsAlertDialogFragment extends AlertDialogFragment
{
	private static final String TAG = "CustomFieldsAlertDialogFragment";
	/**
	 * The only kind getReturnValues reads; entries with any other kind stay null.
	 */
	public static final int KIND_EDITTEXT = 1;

	// keys for bundle
	protected static final String KEY_LAYOUT = "bfr.key_layout",
	KEY_FIELDS = "bfr.key_layout_fields",
	KEY_FIELD_KINDS = "bfr.key_layout_field_kinds",
	KEY_CAN_CANCEL = "bfr.key_can_cancel";

	/**
	 * Null until addCustomLayouts inflates the layout; both setters branch on it.
	 */
	private View mCustomView = null;
	/**
	 * Queued text per view ID; a second call with the same ID replaces the first.
	 */
	private HashMap <Integer, String> textValues;
	private HashMap <Integer, Integer> visibleStates;


	/**
	 * Title and button texts go in as strings, so null or empty ones fall back in the base
	 * builder: no title, the stock OK button, no negative button.
	 */
	public static CustomFieldsAlertDialogFragment newInstance(String title,
			String message, String buttonYes, String buttonNo, int dialogId,
			int layoutId, int[] fieldIds, int[] fieldKinds, boolean isCancelable)
	{
		// build args
		CustomFieldsAlertDialogFragment frag = new CustomFieldsAlertDialogFragment();

		Bundle args = new Bundle();
		args.putString(TAG_TITLE_STR, title);
		args.putString(TAG_MESSAGE_STR, message);
		args.putString(TAG_YES_BUTTON_STR, buttonYes);
		args.putString(TAG_NO_BUTTON_STR, buttonNo);
        args.putInt(KEY_LAYOUT, layoutId);
        args.putIntArray(KEY_FIELDS, fieldIds);
        args.putIntArray(KEY_FIELD_KINDS, fieldKinds);
        // Read back in addCustomLayouts and applied to the builder, not to the fragment.
        args.putBoolean(KEY_CAN_CANCEL, isCancelable);
		frag.setArguments(args);

		// drop extra info
		frag.mDialogId = dialogId;

		return frag;
	}


	/**
	 * The maps are not cleared after use, so a later onCreateDialog on this instance applies them
	 * again.
	 */
	private void parseValueLists()
	{
		if( null != mCustomView )
		{
			if( null != textValues && textValues.size() > 0 )
				for( Map.Entry<Integer, String> entry : textValues.entrySet() )
				{
					// The cast throws ClassCastException if the ID names a view that is not a
					// TextView.
					TextView tv = (TextView)mCustomView.findViewById(entry.getKey());
					if( null != tv )
						tv.setText(entry.getValue());
				}

			if( null != visibleStates && visibleStates.size() > 0 )
				for( Map.Entry<Integer, Integer> entry : visibleStates.entrySet() )
				{
					View tv = mCustomView.findViewById(entry.getKey());
					if( null != tv )
						tv.setVisibility(entry.getValue());
				}
		}
	}


	@Override
	protected Object[] getReturnValues()
	{
		Object[] returnValues;

		// check for valid values
		Bundle args = getArguments();
		int[] fields = args.getIntArray(KEY_FIELDS), kinds = args.getIntArray(KEY_FIELD_KINDS);
		// Arrays must pair up: fields {a, b} with kinds {1} gives a null result.
		if( null != fields && null != kinds && fields.length == kinds.length )
		{
			returnValues = new Object[fields.length];

			for( int i = 0; i < returnValues.length; ++i )
			{
				switch(kinds[i])
				{
					case KIND_EDITTEXT:
						EditText editText = (EditText)mCustomView.findViewById(fields[i]);
						// set return value
						if( null != editText )
							returnValues[i] = editText.getText().toString();
						else
						{
							Log.error(TAG, "[getReturnValues] field "+i+" was the wrong type or did not exist. It came up null!");
							returnValues[i] = null;
						}
						break;
				}
			}
		}
		else
		{
			Log.error(TAG, "[getReturnValues] Failed to retrieve values because either fields/fieldKinds lists were null OR the lengths were not the same.");
			returnValues = null;
		}

		return returnValues;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Must follow super, because mCustomView is only set during the base build.
		Dialog result = super.onCreateDialog(savedInstanceState);
		parseValueLists();
		return result;
	}


	@Override
	public void setCustomViewText(int viewId, String text)
	{
		// Applied at once when the view exists; otherwise stored for parseValueLists.
		if( null != mCustomView )
		{
			TextView textView = (TextView)mCustomView.findViewById(viewId);
			if( null != textView )
				textView.setText(text);
		}
		else
		{
			if( null == textValues )
				textValues = new HashMap<Integer, String>();
			textValues.put(viewId, text);
		}
	}


	@Override
	public void setCustomViewVisibility(int viewId, int state)
	{
		if( null != mCustomView )
		{
			View tv = mCustomView.findViewById(viewId);
			if( null != tv )
				tv.setVisibility(state);
		}
		else
		{
			if( null == visibleStates )
				visibleStates = new HashMap<Integer, Integer>();
			visibleStates.put(viewId, state);
		}
	}


	@Override
	protected void addCustomLayouts(AlertDialog.Builder builder)
	{
		Bundle args = getArguments();
		int layoutId = args.getInt(KEY_LAYOUT);
		mCustomView = LayoutInflater.from(getActivity()).inflate(layoutId, null);
		builder.setView(mCustomView);
		// The factory always stores this key, so here the bundle value decides cancelability.
		if( args.containsKey(KEY_CAN_CANCEL) )
			builder.setCancelable(args.getBoolean(KEY_CAN_CANCEL));
	}
}
