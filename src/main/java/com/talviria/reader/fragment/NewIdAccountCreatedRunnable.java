/*
 * Runnable that tells the authentication fragment that account creation succeeded; it reaches the
 * fragment through the new-ID link callback and its click listener.
 */
package com.talviria.reader.fragment;

class NewIdAccountCreatedRunnable implements Runnable {
	final NewIdLinkCallback linkCallback;
	
	NewIdAccountCreatedRunnable(final NewIdLinkCallback linkCallback) {
		this.linkCallback = linkCallback;
	}
	
	@Override
	public void run() {
		linkCallback.newIdClickListener.authenticationFragment.onAccountCreatedSuccessfully();
	}
}
