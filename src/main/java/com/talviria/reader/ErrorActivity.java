/*
 * Shows an alert whose text is the error message passed in the intent under KEY_ERROR_MSG, with a
 * title from a string resource.
 */
package com.talviria.reader;

import android.os.Bundle;

public class ErrorActivity extends SherlockFragmentAlertActivity {	
	public static final String KEY_ERROR_MSG = "key_err_msg";
	
	// vars
	private String mMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		// get error from intent
		mMessage = getIntent().getStringExtra(KEY_ERROR_MSG);
		
		showFragmentAlert(R.string.eq, mMessage);
	}
}
