/*
 * Callbacks an importer uses to ask for authorization and to report completion.
 */
package com.talviria.reader.sdimport;

public interface ImportCompleteListener {
	public void onAuthorizationRequired();
	public void onImportComplete(boolean success);
	
}
