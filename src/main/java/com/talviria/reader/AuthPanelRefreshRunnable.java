/*
 * When run, reloads the activity's auth and cloud panels and then starts a single sign-in, in that
 * order.
 */
package com.talviria.reader;

class AuthPanelRefreshRunnable implements Runnable {

	final GeneralInfoActivity activity;

	AuthPanelRefreshRunnable(final GeneralInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadAuthPanel();
		activity.loadCloudPanel();

		// lets do a single sign in
		activity.executeSingleSignin(activity);
	}
}
