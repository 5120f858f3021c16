/*
 * Sends one queued analytics event file per run. It takes the head of EventFilePushQueue, posts it
 * with the stored login token and deletes it once the send succeeds. After a success and after
 * most failures it schedules a new PushFileTask through pushNextEventFile, so the queue drains one
 * file per task. A missing token ends the chain, and the file has already left the queue. A
 * rejected token clears the token files, re-queues the file and starts authentication with an
 * AuthRetryListener, whose onCancel resumes the chain.
 */
package com.talviria.reader.bluefirecloud;

import android.content.Context;

import com.talviria.reader.analytics.AnalyticUtils;
import com.talviria.reader.booksync.AuthToken;
import com.talviria.reader.helper.Log;

import java.io.IOException;

final class PushFileTask implements Runnable {
	final Context context;
	PushFileTask(Context context){
		this.context = context;
	}
	@Override
	public void run()
	{
		/*
		 * We are going to take the top file and work on it. Once it is sent,
		 * the next file is scheduled.
		 */
		String fileToSend = EventFilePushQueue.dequeueFile();
		// An empty queue gives null here, which ends the chain.
		if ( fileToSend != null && fileToSend.length() > 0 ) {
			try
			{
				AuthToken token = RentedexCloudTools.readLoginToken();
				if ( token != null ) {
					Log.info("RentedexCloudService", "[sendTopEventFile] ****** Attempting to send file: " + fileToSend);
					RentedexCloudService.sendEventFile(fileToSend, token.getAccessToken(), context);
					// the file was sent, delete it
					Log.info("RentedexCloudService", "[sendTopEventFile] Deleting file");
					// Reached only when sendEventFile returns, which needs a 200 response.
					AnalyticUtils.deleteFile(fileToSend);
					RentedexCloudService.pushNextEventFile(context);
				}
				else
				{
					// No follow-up task is scheduled on this path.
					Log.error("RentedexCloudService","[sendTopEventFile] No token for sending the file! (retry later)");
				}
			}
			catch (EventFormatException fex )
			{
				Log.errorWithException("RentedexCloudService", "[sendTopEventFile] Format Exception Encountered! (retry later)", fex );
				// The file is marked failed rather than deleted.
				AnalyticUtils.markFileFailed(fileToSend);
				RentedexCloudService.pushNextEventFile(context);
			}
			catch ( EventServerException sex )
			{
				Log.errorWithException("RentedexCloudService", "[sendTopEventFile] Server Exception Encountered! (retry later)", sex );
				RentedexCloudService.pushNextEventFile(context);
			}
			catch ( IllegalArgumentException iae )
			{
				Log.error("RentedexCloudService", "[sendTopEventFile] invalid url format: " + fileToSend + ", " + iae);
				RentedexCloudService.pushNextEventFile(context);
			}
			catch ( IOException e ) {
				Log.errorWithException("RentedexCloudService", "[sendTopEventFile] Failed to write out event file " + fileToSend + ", try again later.. ", e );
				RentedexCloudService.pushNextEventFile(context);
			}
			catch ( BrokenTokenException bt )
			{
				RentedexCloudTools.clearTokenFiles();
				// Re-queued so the file is sent again after authentication.
				EventFilePushQueue.enqueueFile(fileToSend);
				RentedexCloudTools.authenticateWithCloud(context, true, new AuthRetryListener(PushFileTask.this), false);
			}

		}
		else {
			Log.info("RentedexCloudService", "[sendTopEventFile] Send skipped because we got an empty file...");
		}
	}

}
