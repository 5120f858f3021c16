/*
 * Callback for a login step: either a cancel, or a username plus a password hash string.
 */
package com.talviria.reader.fragment;

public interface PassHashLoginCallback {

	public void onPassHashCancel();
	public void onPassHashLogin(String username, String md5PassHex);
}
