/*
 * Runs one step of the import loop on the UI thread each time it is posted. Each step hands the
 * importer's pending file list to the library and posts itself again until the list is empty or an
 * error ends the loop. A library fulfillment failure reports the error through the stored handler,
 * drops the first pending file and finishes with failure. An empty list finishes with success, and
 * any exception clears the pending import and finishes with failure.
 */
package com.talviria.reader.sdimport;

import com.talviria.reader.App;
import com.talviria.reader.helper.Log;

class ImportRunnable implements Runnable {
	final SdCardImporter importer;
	ImportRunnable(SdCardImporter importer) {
		super();
		this.importer = importer;
	}
	@Override
	public void run() {
		int delay = 1;
		try{
			Log.error(SdCardImporter.TAG, "[processImportsRunnable] RUNNING IMPORTS THREAD!!");
			if(App.getLibrary().isFulfillFailed()){
				Log.error(SdCardImporter.TAG, "[processImportsRunnable] FULFILLMENT ERROR!! (Removing file: "+importer.pendingFiles.get(0) +" )");
				Log.debug(SdCardImporter.TAG, "handleImportError");
				importer.reportImportError(importer.handler);
				
				App.getLibrary().clearFulfillFailed();
				App.getLibrary().allowImport();
				importer.pendingFiles.remove(0);
				App.getLibrary().clearPendingImport();
				if(importer.listener!=null)
					importer.listener.onImportComplete(false);
				
			}else if(importer.pendingFiles.size()==0){
				Log.error(SdCardImporter.TAG, "[processImportsRunnable] No files to import!!");
				App.getLibrary().clearPendingImport();
				if(importer.listener!=null)
					importer.listener.onImportComplete(true);
			}else{
				
				Log.error(SdCardImporter.TAG, "[processImportsRunnable] DO NEXT IMPORT!!");
				int size = importer.pendingFiles.size();			
				// The list the library returns replaces the importer's field and is what the next
				// run checks.
				importer.pendingFiles = App.getLibrary().processImports(importer.pendingFiles);
				
				// No file was consumed yet, so wait longer before checking again
				if(importer.pendingFiles != null && importer.pendingFiles.size() == size)
					delay = 200;
				
				// Posts the same shared runnable again: 200 when no file was consumed, otherwise
				// 1.
				App.runOnUiThread(importer.importRunnable, delay);
				
			}
		}catch(Exception exc){
			exc.printStackTrace();
			App.getLibrary().clearPendingImport();
			if(importer.listener!=null)
				importer.listener.onImportComplete(false);
		}
	}
}
