package com.talviria.reader.bluefirecloud;

import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.helper.Log;

class AuthRetryListener implements AuthenticationResponse
{
	final PushFileTask pushTask;

	/**
	 * Basic constructor.. this object was designed to be part of a PushFileTask
	 * @param pushTask the task that requested re-authentication
	 */
	AuthRetryListener(PushFileTask pushTask)
	{
		this.pushTask = pushTask;
	}
	/**
	 * Authentication failed; file processing stops.
	 */
	@Override
	public void onAuthenticated() {
		Log.info("RentedexCloudService", "[sendTopEventFile] stopped processing files. Reason: onAuthFailed");

	}

	/**
	 * Continues pushing the next event file.
	 */
	@Override
	public void onCancel()
	{
		// Resumes sending with the task's context, starting from the requeued file.
		RentedexCloudService.pushNextEventFile(pushTask.context);
	}

	/**
	 * Authentication was canceled; file processing stops.
	 */
	@Override
	public void onActivationMissing() {
		Log.info("RentedexCloudService", "[sendTopEventFile] stopped processing files. Reason: onAuthCanceled");

	}

	/**
	 * Authentication step is missing; file processing stops.
	 */
	@Override
	public void onAccountCreated() {
		Log.info("RentedexCloudService", "[sendTopEventFile] stopped processing files. Reason: onAuthStepMissing");
	}

}
