/*
 * Runnable that installs fonts through FontsHelper with the stored context, and does nothing when
 * the app reports low memory.
 */
package com.talviria.reader.helper;

import android.content.Context;

import com.talviria.reader.App;
import com.talviria.reader.helper.fonts.FontsHelper;

final class FontsInitRunnable implements Runnable{
	
	final Context context;
		
	FontsInitRunnable( Context context ){
		this.context = context;
	}
	
	@Override
	public void run() {
		if( !App.getLowMemory()){
			FontsHelper.installFonts(context);
		}
	}
}
