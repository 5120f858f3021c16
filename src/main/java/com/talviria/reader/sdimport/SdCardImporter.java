/*
 * Finds importable books on storage and feeds them to the library one step at a time. A scan calls
 * the asset copy helper with the "books" prefix and the imports and library paths. It then
 * recursively collects PDF, EPUB and ACSM files from the imports path into pendingFiles and posts
 * importRunnable, which repeatedly hands that list to the library. The package's listeners and
 * runnable read pendingFiles, handler and listener directly. Failures go to the stored handler as
 * a message whose what is the library's last error code, and showImportError turns such a code
 * into a dialog that offers a retry.
 */
package com.talviria.reader.sdimport;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.SherlockFragmentAlertActivity;
import com.talviria.reader.data.ExtStorageAccess;
import com.talviria.reader.helper.FileTools;
import com.talviria.reader.helper.Log;

import java.io.File;
import java.util.ArrayList;

public class SdCardImporter {
	
	/**
	 * Shared with ImportRunnable, which replaces it after each step with the list the library
	 * returns.
	 */
	ArrayList<File> pendingFiles = new ArrayList<File>();
	Runnable importRunnable = new ImportRunnable(this);
	ImportCompleteListener listener;
	static String TAG = "SDCardImporter";
	Handler handler;

	private Context context;
	public void setListener(ImportCompleteListener listener) {}

	/**
	 * Walks path depth-first and appends every file whose lower-cased name ends in .pdf, .epub or
	 * .acsm and does not start with a dot. Only file names are checked for the dot, so hidden
	 * folders are still searched. An exception, such as a null listing from an unreadable folder,
	 * is printed and ends only that branch, because each recursive call has its own try.
	 */
	public static synchronized void collectFiles(String path, ArrayList<File> files){
        try {
            File file = new File(path);
            if (file.exists()) {
                if (file.isDirectory()) {
                    // The separator is added before child names are joined, so "imports" plus
                    // "a.pdf" becomes "imports/a.pdf".
                    if (!path.endsWith("/")) {
                        path += "/";
                    }
                    String[] fileList = file.list();
                    int len = fileList.length;
                    for (int i = 0; i < len; i++) {
                        collectFiles(path + fileList[i], files);
                    }
                } else {
                    String fname = file.getName().toLowerCase();
                    if (!fname.startsWith(".")) {
                        if (fname.endsWith(".pdf") || fname.endsWith(".epub") || fname.endsWith(".acsm")) {
                            files.add(file);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Keeps the handler so that a retry which fails again reports to it, then shows a message
	 * titled with dropboxName. Each listed code picks its own text and any other code uses a
	 * default text. Every case offers retry, and 1200 also offers a button that asks the listener
	 * for authorization.
	 */
	public void showImportError(int errorCode, String dropboxName, SherlockFragmentAlertActivity activity, final Handler handler){
		
		this.handler = handler;

		RetryClickListener retryListener = new RetryClickListener(this);
		AuthorizationClickListener authorizationListener = new AuthorizationClickListener(this);		
		
		switch (errorCode){
		case 1103:
			activity.showFragmentMessage(dropboxName, activity.getString(R.string.de), retryListener, false);
			break;
		case 1106:
			activity.showFragmentMessage(dropboxName, activity.getString(R.string.dz),retryListener, false);
			break;
		case 1107:
			activity.showFragmentMessage(dropboxName, activity.getString(R.string.ds),retryListener, false);
			break;
		case 1109:
			activity.showFragmentMessage(dropboxName, activity.getString(R.string.dB),retryListener, false);
			break;
		case 1108:
			activity.showFragmentMessage(dropboxName, activity.getString(R.string.dE),retryListener, false);
			break;
		default:
			activity.showFragmentMessage(dropboxName, activity.getString(R.string.dw),retryListener, false);
			break;
		case 1104:
			activity.showFragmentMessage(dropboxName, activity.getString(R.string.dg),retryListener, false);
			break;
		case 1105:
			activity.showFragmentMessage(dropboxName, activity.getString(R.string.dH),retryListener, false);
			break;		
		case 1200:
			activity.showFragmentMessage(dropboxName, activity.getString(R.string.hr), authorizationListener, activity.getString(R.string.hz), retryListener, false);
			break;
		case 1002:
			    activity.showFragmentMessage(dropboxName, activity.getString(R.string.bF),retryListener, false);
            break;
        case 1110:
                  activity.showFragmentMessage(dropboxName, activity.getString(R.string.hV),retryListener, false);
            break;
		}
	}
	
	/**
	 * Sends the library's last error code as the message what, and the pending import's name after
	 * a resource string as its object. Without a handler the error is only logged. Uses the
	 * context given to the constructor.
	 */
	final void reportImportError(final Handler handler){
		
		String errorSummary = context.getString(R.string.fC) + App.getLibrary().getPendingImportName();
		int errorCode = App.getLibrary().getLastErrorCode();
		
		if(handler!=null)
			handler.sendMessage(Message.obtain(handler, errorCode, errorSummary));
		else
			Log.error(TAG, "[handleImportError] Handler Null, so reporting here instead! "+errorSummary+" ("+errorCode+")");
	}

	/**
	 * Starts a scan with delay 1; an exception clears the pending import and reports failure.
	 */
	public void startImport(final Handler handler){
		try{			
			this.scanAndImport(true, 1,handler);		
		}catch(Exception exc){
			exc.printStackTrace();
			App.getLibrary().clearPendingImport();
			if(listener!=null)
				listener.onImportComplete(false);
		}
	}

	/**
	 * Stores the handler for later error reports. Collected files are appended to pendingFiles
	 * without clearing it first. If nothing is found, the pending import is cleared and success is
	 * reported at once; otherwise importRunnable is posted after importDelay.
	 */
	public void scanAndImport(final boolean bAuthRefresh, final int importDelay,final Handler handler){
		
		this.handler = handler;
		
		try{
			
			FileTools.copyNewAssetsByPrefix(TAG, App.getInstance(), "books", ExtStorageAccess.getImportsPath(), ExtStorageAccess.getLibraryPath());

			collectFiles(ExtStorageAccess.getImportsPath(), pendingFiles); 
			
			if(pendingFiles.size() >  0){				
				Log.error(TAG,"[uploadFiles] Attempting to import "+pendingFiles.size()+" files -- delay "+importDelay+" ms");	
				App.runOnUiThread(importRunnable, importDelay);
			}
			else{
				
				App.getLibrary().clearPendingImport();
				
				if(listener!=null)
					listener.onImportComplete(true);
			}

		}catch(Exception exc){
			exc.printStackTrace();
			App.getLibrary().clearPendingImport();
			if(listener!=null)
				listener.onImportComplete(false);
		}
	}





	public SdCardImporter(Context context,
			ImportCompleteListener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	



}
