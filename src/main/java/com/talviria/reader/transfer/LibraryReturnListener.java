/*
 * Click handler that takes the user from the file-sharing screen back to the library. It starts
 * LibraryActivity and then finishes the share activity, which removes it from the back stack; any
 * failure is only printed.
 */
package com.talviria.reader.transfer;

import android.content.Intent;
import android.view.View;

import com.talviria.reader.LibraryActivity;
import com.talviria.reader.helper.Log;

class LibraryReturnListener implements View.OnClickListener {
	final FileShareActivity activity;
	
	LibraryReturnListener(FileShareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		try {
			Log.info(FileShareActivity.LOG_TAG, "_Init_Title_Bar.onClick " + v);
			Intent intent = new Intent(activity, LibraryActivity.class);
			activity.startActivity(intent);
			activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
