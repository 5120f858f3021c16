package com.talviria.reader.bluefirecloud;

import android.os.Handler;
import android.os.Message;

class ServiceStopHandler extends Handler
{
	 final RentedexCloudService service;
	ServiceStopHandler(RentedexCloudService service){
		this.service = service;
	}
	@Override
	public void handleMessage(Message msg)
	{
		/*
		 * Stop the service only when no push, pull or event write is running
		 * and no packet is queued.
		 */
		if ( !service.isPushRunning && !service.isPullRunning && !service.isEventBusy && !BookSyncQueue.hasQueuedPackets() )
			service.stopSelf();
		super.handleMessage(msg);
	}
}
