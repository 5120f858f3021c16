/*
 * Routes an incoming link without showing its own UI. A link containing the R.string.iq default
 * path reopens the screen named in Prefs under "application_last_open_activity". A link containing
 * the R.string.is search prefix goes to WebUtils.handleSearchUri, with a search listener over the
 * current library. Any other link is passed to DownloadActivity. handleIntent serves both the
 * first intent and later ones, and it always finishes the activity.
 */
package com.talviria.reader;

import android.content.Intent;
import android.os.Bundle;

import com.talviria.reader.data.Library;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.utils.WebUtils;

public class LinkResolverActivity extends FragmentAlertActivity {
	private static final String TAG = "LinkResolverActivity";

	// Site search query keys.
	private static final String QRY_TITLE = "title";
	private static final String QRY_AUTHOR = "author";
	private static final String QRY_ISBN = "identifier";
	private static final String QRY_PUBLISHER = "publisher";
	private static final String QRY_FULFILL_URL = "fulfill";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
       	setVisible(false);
        setContentView(R.layout.aW);
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
    
    private void handleIntent(Intent intent) {
    	// With no data string nothing is started, but finish still runs.
    	if(intent.getDataString() != null) {
	    	String text = intent.getDataString();
	    	if (text != null) {
				String strDefaultUri =  getString(R.string.iq)+ "/default"; 
				String strSearchUri = getString(R.string.is) + "?";
				// The default check runs first and uses contains, so a link holding both patterns
				// is treated as a default link.
				if(text.contains(strDefaultUri))
				{
	    			String strLastOpenActivity = Prefs.getString2("application_last_open_activity");
	    			
	    			// Only the four listed class names start a screen; a missing or different
	    			// stored name starts nothing.
	    			if(strLastOpenActivity!=null)
	    			{
	    				if (strLastOpenActivity.equalsIgnoreCase(BookActivity.class.getName())) 
	    				{
	    					startActivity(new Intent(this, BookActivity.class));
	    				} 
	    				else if (strLastOpenActivity.equalsIgnoreCase(GeneralInfoActivity.class.getName())) 
	    				{
	    					startActivity(new Intent(this, GeneralInfoActivity.class));
	    				} 
	    				else if (strLastOpenActivity.equalsIgnoreCase(GetBooksActivity.class.getName())) 
	    				{
	    					startActivity(new Intent(this, GetBooksActivity.class));
	    				} 
	    				else if (strLastOpenActivity.equalsIgnoreCase(LibraryActivity.class.getName())) 
	    				{
	    					startActivity(new Intent(this, LibraryActivity.class));
	    				}
	    			}
				} 
				else if (text.contains(strSearchUri)) {
    				Library lib = App.getLibrary();
					WebUtils.handleSearchUri(text, 
							this, new LinkResolverSearchListener(this,lib));

				} 
				else 
				{
					Intent newIntent = new Intent(this, DownloadActivity.class);
					// The original URI is copied so that DownloadActivity receives the same link.
					newIntent.setData(intent.getData());
					startActivity(newIntent);
				}
	    	}
    	}
    	finish();
    }
}
