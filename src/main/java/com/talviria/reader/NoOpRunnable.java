/*
 * A Runnable whose run does nothing; the activity passed in is only stored.
 */
package com.talviria.reader;

class NoOpRunnable implements Runnable {

	final GeneralInfoActivity activity;

	NoOpRunnable(final GeneralInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// no-op
	}
}
