/*
 * Base for book settings screens that share one BookSettings object, one book id and one dirty
 * flag through static fields, so every subclass activity sees the same values. On resume it loads
 * the settings for the current book and saves a backup if none exists. close either saves and asks
 * the book screen to reload, or restores the backup. Either way it then clears the backup and
 * returns to BookActivity.
 */
package com.talviria.reader.settings;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.talviria.reader.App;
import com.talviria.reader.BookActivity;
import com.talviria.reader.data.BookSettings;
import com.talviria.reader.data.Library;
import com.talviria.reader.helper.Log;

public abstract class BaseSettingsActivity extends FragmentActivity {
   
	protected static BookSettings mBookSettings;
	protected static long mBookID = -1;
	protected static boolean mDirty = false;
	private static String TAG = "BaseSettingsActivity";
	
	
	@Override
	public void onResume(){
		try{
		   super.onResume();
		   loadSettings(false);
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}
	
	abstract protected void load();
	
	public BookSettings getBookSettings(){
		return mBookSettings;
	}
	
	/**
	 * Reloads when no settings are held, when lastModifiedTime differs from the current book id,
	 * or when forced. The backup taken here is what close(false) restores.
	 */
	public void loadSettings(boolean force){

		Log.error(TAG, "loadSettings force= "+force);
		Log.error(TAG, "mBookSettings=null ? "+((mBookSettings==null) ? "true" : "false"));
		if( mBookSettings==null ||  mBookSettings.lastModifiedTime != App.getLibrary().getCurrentBook().getId() || force ){
		   mDirty  = false;
		   Library lib = App.getLibrary();
		   
		   if(lib.getCurrentBook()!=null){
			   if(!mDirty || mBookID != lib.getCurrentBook().getId()){
 	             mBookID = lib.getCurrentBook().getId();			   
			     mDirty = false;
			     Log.error(TAG, "[loadSettings] resetting backup settings!");
			     mBookSettings = BookSettings.getInstance();
			     if(!mBookSettings.hasBackupSettings())
			       mBookSettings.saveBackup();
			     
			     BookSettings.initColorNames(this.getApplicationContext());
			   } 
		   }
		}
	}
	
	@Override
	public void onBackPressed(){
		this.close(false);
	    super.onBackPressed();
	}
	
	public void close(boolean save){
		Intent intent;
		intent = new Intent(BaseSettingsActivity.this,	BookActivity.class);
		
		if( true == save){
			// With save true the backup is still cleared afterwards, so the next load takes a
			// fresh backup.
			mBookSettings.saveSettings(); // Save current settings...
			intent.putExtra("bfr.key_do_reload", true);
		}else{
		   if(mBookSettings.hasBackupSettings()){
			  mBookSettings.loadBackup();
			  mBookSettings.saveSettings(); // Reset from backup
		   }
		   intent.putExtra("bfr.key_do_reload", false);
		}
		mBookSettings.clearBackup();
		startActivity(intent);
		finish();
		mDirty = false;
		Log.debug(TAG, "close save="+save);
		mBookSettings.logPreferences();
	}
}
