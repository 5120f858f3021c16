/*
 * Pushes pending book positions to the cloud in rounds. Each round sleeps 30 seconds and checks
 * whether the service was marked destroyed. It then pushes each packet from
 * BookSyncQueue.getPendingPackets that is not already OLD_DATA, reporting to bookUpdateMessenger
 * and BookSyncQueue.sendServerLocation. Rounds repeat until a fetch returns no packets, and
 * isPushRunning is cleared on both return paths. The per-packet handling matches
 * ImmediatePushTask, which fetches flush packets without the delay.
 */
package com.talviria.reader.bluefirecloud;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.talviria.reader.booksync.AuthToken;
import com.talviria.reader.booksync.BookPositionPacket;
import com.talviria.reader.booksync.PageResultToken;
import com.talviria.reader.booksync.SyncErrorToken;
import com.talviria.reader.booksync.Token;
import com.talviria.reader.helper.Log;

import java.io.IOException;
import java.util.List;

class PageSyncPushTask implements Runnable{
	private static final String TAG = "RentedexCloudService";

	final RentedexCloudService service;
	
	PageSyncPushTask(RentedexCloudService service)
	{
		this.service = service;
	}
	
	@Override
	public void run() {
		service.isPushRunning = true;
		List<BookPositionPacket> packets = null;
		do{
			//wait 30 seconds before sending server updates
			try{
				// The 30*1000 ms delay comes before every fetch, including the first, so a run's
				// first push happens no sooner than 30 seconds after it starts; an interrupted
				// sleep is only logged.
				Thread.sleep(30*1000);
			}catch(Exception ex){
				Log.error(TAG, "[rBookLocationPush] Failed to rest sync service: " + ex.getLocalizedMessage());
			}
			// Checking right after the sleep lets a destroy request made during the wait take
			// effect before any network work.
			if(this.service.isDestroyed){
				//we have been asked to destroy, break now so next time around we will be allowed to start
				this.service.isDestroyed = false;
				this.service.isPushRunning = false;
				return;
			}

			if(packets!= null)
				packets.clear();
			packets = BookSyncQueue.getPendingPackets();
			if(packets.size() > 0){
				try {
					// With no AuthToken the round sends nothing, but the loop continues because
					// packets is non-empty.
					AuthToken at = RentedexCloudTools.readLoginToken();
					
					if(at != null)
					{
						String token = at.getAccessToken();
						for(BookPositionPacket p : packets){

							Log.verbose(TAG, "[rBookLocationSync] Processing Push Packets...");
							
							//update book positions
							BookPositionPacket.UpdateState updateState = BookSyncQueue.getUpdateState(p);
							if(updateState != BookPositionPacket.UpdateState.OLD_DATA)
							{
								// OLD_DATA is set on the packet and in the queue before the push;
								// if the push throws, both are set back to NEW_DATA so the queue
								// records it as new data again.
								p.setUpdateState(BookPositionPacket.UpdateState.OLD_DATA);
								BookSyncQueue.markOldData(p);
								Token resultToken = null;
								try{
									resultToken = RentedexCloudTools.pushPageLocationToken(p, token, this.service);

								}catch(IOException ex){
									Log.errorWithException(TAG, "[rBookLocationSync] Failed Sync Token Read", ex);
									
									p.setUpdateState(BookPositionPacket.UpdateState.NEW_DATA);
									BookSyncQueue.markOldData(p);
								}
								
								//handle the update messenger if there is one
								if(this.service.bookUpdateMessenger != null)
								{
									Message msg = Message.obtain();
									msg.what = 1;
									Bundle bookPosBundle = new Bundle();
									if(resultToken != null){
										if(resultToken instanceof PageResultToken){
											bookPosBundle.putParcelable("bfr.bundle_key_page_result_token", (PageResultToken)resultToken);
											// After a page result, the queue entry is marked again
											// with the packet's current state.
											BookSyncQueue.markOldData(p);
										}else if(resultToken instanceof SyncErrorToken){
											bookPosBundle.putParcelable("bfr.bundle_key_error_token", (SyncErrorToken)resultToken);		
										}
									}
									if(p != null){
										bookPosBundle.putParcelable("bfr.bundle_key_book_position_packet", p);	
										Log.verbose(TAG, "[SYNC LOCATION] Putting Book Position [A] " + p.getPosition());
									}
									msg.setData(bookPosBundle);
									try {
										this.service.bookUpdateMessenger.send(msg);
									} catch (RemoteException e) {
										Log.verbose(TAG, "[rBookLocationSync] Failed to notify bookactivity of the current server page state");
									}
								}

								// Runs even with no messenger set or after a failed push, with
								// resultToken possibly null.
								BookSyncQueue.sendServerLocation(p, resultToken, this.service.bookUpdateMessenger);
								
							}
							else
							{
								Log.verbose(TAG, "[rBookLocationSync] Page Location Skipped (Old Data!).");
							}
							// The service may stop itself between packets, while isDestroyed is
							// only checked at the next round.
							this.service.killMeIfYouNeedTo();
						}
					}
				} catch (IOException e) {
					Log.errorWithException(TAG, "Failed to update page location. (IOException)", e);
				}
			}
		}while(packets.size() > 0);
		this.service.isPushRunning = false;
		this.service.killMeIfYouNeedTo();
	}

}
