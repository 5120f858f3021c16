/*
 * Tab container for the book settings, hosting a general activity and a format activity as tabs
 * tagged "general" and "format". They are added in that order, so TAB_GENERAL and TAB_FORMAT match
 * their indices. The last created instance is kept in a static field, so other screens can switch
 * tabs or hide the tab bar through static calls. After each resume it selects the tab named by an
 * intent extra.
 */
package com.talviria.reader.settings;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.talviria.reader.R;

public class EPUBSettingsActivity extends TabActivity {

	private static String TAG = "EPUBSettingsActivity";
	public static final String TAB_SELECTION_EXTRA = "tab_selection";
	public static final int TAB_GENERAL = 0;
	public static final int TAB_FORMAT = 1;
	/**
	 * Set in onCreate and not cleared anywhere here; the static select methods print and skip any
	 * exception, including the case where no instance has been created yet.
	 */
	private static EPUBSettingsActivity instance = null;
	private TabWidget tabWidget;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ar);
		
		instance = this;

		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		
		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, EPUBSettingsGeneralActivity.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("general").setIndicator(getString(R.string.fh),	res.getDrawable(R.drawable.dT)).setContent(intent);
		
		tabHost.addTab(spec);

		// Do the same for the other tabs
		intent = new Intent().setClass(this, EPUBSettingsFormatActivity.class);
		spec = tabHost.newTabSpec("format").setIndicator(getString(R.string.eY), res.getDrawable(R.drawable.dS)).setContent(intent);
		tabHost.addTab(spec);
		}catch(Resources.NotFoundException exc){
			exc.printStackTrace();
		}
	}
	
	@Override
	public void onResume(){
		try{
		 super.onResume();
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Only an intent that carries extras changes the tab, and a missing TAB_SELECTION_EXTRA
		// selects tab 0.
		if (getIntent().getExtras() != null){
			int tab = getIntent().getIntExtra(TAB_SELECTION_EXTRA, 0);
			getTabHost().setCurrentTab(tab);
		}
	}
	
	public static EPUBSettingsActivity getInstance() {
		return instance;
	}

    public static void selectTab(int index){
    	try{
    	  EPUBSettingsActivity.getInstance().getTabHost().setCurrentTab(index);
    	}catch(Exception exc){
    		exc.printStackTrace();
    	}
    }
    
    public static void selectTabByTag(String tag){
    	try{
    	EPUBSettingsActivity.getInstance().getTabHost().setCurrentTabByTag(tag);
    	}catch(Exception exc){
    		exc.printStackTrace();
    	}
    }
    
 /**
  * GONE takes the tab bar out of the layout instead of only hiding it.
  */
 public void setTabWidgetVisible(boolean visible){
    	
    	try{
    	   tabWidget.setVisibility(visible ? View.VISIBLE : View.GONE);
    	}catch(Exception exc){
    		exc.printStackTrace();
    	}
    }
    
  @Override
  protected void onNewIntent(Intent intent) {
	  // The stored intent is replaced first so that onPostResume reads the new extras.
	  setIntent(intent);
	  super.onNewIntent(intent);
  }
    
    
}
