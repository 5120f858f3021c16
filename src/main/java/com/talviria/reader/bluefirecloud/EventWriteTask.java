/*
 * Drains analytics events held by a RentedexCloudService. It writes the service's pendingEvent,
 * then takes queued events one by one from the front of eventQueue and writes each. It then pushes
 * pending event files and signals the service's handler. It reads and updates the service fields
 * isEventBusy, isDestroyed, pendingEvent and eventQueue directly.
 */
package com.talviria.reader.bluefirecloud;

import android.content.pm.PackageManager;

import com.talviria.reader.analytics.ParcelableEvent;
import com.talviria.reader.helper.Log;

import java.io.IOException;

class EventWriteTask implements Runnable {
	private static final String TAG = "RentedexCloudService";

	final RentedexCloudService service;
	
	EventWriteTask(RentedexCloudService service)
	{
		this.service = service;
	}
	
	@Override
	public void run() {

		//do our write process
		this.service.isEventBusy = true;

		try {
			// Write failures are only logged, and processing moves on to the next queued event.
			RentedexCloudService.writeEventOut(this.service.pendingEvent, this.service.context);
		} catch (PackageManager.NameNotFoundException e) {
			Log.errorWithException(TAG, "Failed to write out event. (NameNotFoundException)", e);
		} catch (IOException e) {
			Log.errorWithException(TAG, "Failed to write out event. (IOException)", e);
		}							
		//pop next event off if there are more to write
		while(this.service.eventQueue.size() > 0)
		{
			// Checked before each queued event; on this path the file push, the busy-flag reset
			// and the handler call are all skipped.
			if(this.service.isDestroyed)
			{
				//we have been asked to destroy, break now so next time around we will be allowed to start
				this.service.isDestroyed = false;
				return;
			}
			// Each dequeued event becomes pendingEvent before it is written, so the service field
			// always names the event in progress.
			this.service.pendingEvent = (ParcelableEvent) this.service.eventQueue.get(0);
			this.service.eventQueue.remove(0);

			try {
				RentedexCloudService.writeEventOut(this.service.pendingEvent, this.service.context);
			} catch (PackageManager.NameNotFoundException e) {
				Log.errorWithException(TAG, "Failed to write out event. (NameNotFoundException)", e);
			} catch (IOException e) {
				Log.errorWithException(TAG, "Failed to write out event. (IOException)", e);
			}
		}
		RentedexCloudService.pushPendingEventFiles(this.service.context);
		this.service.isEventBusy = false;
		// handleMessage is invoked directly with a null message, only after the busy flag has been
		// cleared.
		this.service.handler.handleMessage(null);
	}

}
