/*
 * Pushes flushed book positions to the cloud until BookSyncQueue.getFlushPackets returns nothing
 * or the service is marked destroyed. Each packet not already OLD_DATA is marked old before its
 * push and set back to NEW_DATA if the push throws. The result token and packet then go to the
 * service's bookUpdateMessenger, if one is set, and to BookSyncQueue.sendServerLocation.
 * killMeIfYouNeedTo runs after each packet and when a batch comes back empty.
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

class ImmediatePushTask implements Runnable {
	private static final String TAG = "RentedexCloudService";

	final RentedexCloudService service;
	ImmediatePushTask(RentedexCloudService service)
	{
		this.service = service;
	}
	
	@Override
	public void run() {
		List<BookPositionPacket> packets = null;
		// isDestroyed is checked before every batch, including the first, but not between packets
		// of a batch.
		while(!this.service.isDestroyed){
			if(packets != null)
				packets.clear();
			packets = BookSyncQueue.getFlushPackets();
			if(packets.size() > 0){
				try {
					// The login token is reread for every batch; without one the batch is skipped
					// and the loop fetches again.
					AuthToken at = RentedexCloudTools.readLoginToken();
					if(at != null)
					{
						String token = at.getAccessToken();
						for(BookPositionPacket p : packets){
							//update book positions
							BookPositionPacket.UpdateState updateState = BookSyncQueue.getUpdateState(p);
							if(updateState != BookPositionPacket.UpdateState.OLD_DATA)
							{
								// Marking OLD_DATA before the network call lets the queue treat
								// the packet as handled while the push is in flight.
								p.setUpdateState(BookPositionPacket.UpdateState.OLD_DATA);
								BookSyncQueue.markOldData(p);
								Token resultToken = null;
								try{
									// If the push throws, resultToken stays null, so the messenger
									// receives only the packet.
									resultToken = RentedexCloudTools.pushPageLocationToken(p, token, this.service);
								}catch(IOException ex){
									Log.errorWithException(TAG, "[rBookLocationPushImmediate] Failed Sync Token Read", ex);
									p.setUpdateState(BookPositionPacket.UpdateState.NEW_DATA);
									BookSyncQueue.markOldData(p);
								}
								
								//handle the update messenger if there is one
								if(this.service.bookUpdateMessenger != null)
								{
									Message msg = Message.obtain();
									// Push results use what 1, the same as PageSyncPushTask;
									// PagePullTask uses 3.
									msg.what = 1;
									Bundle bookPosBundle = new Bundle();
									if(resultToken != null){
										if(resultToken instanceof PageResultToken){
											PageResultToken pgResultToken = (PageResultToken)resultToken;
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
										Log.verbose(TAG, "[rBookLocationPushImmediate] Failed to notify bookactivity of the current server page state");
									}
								}
								// Called even with no messenger or a failed push, so resultToken
								// may be null here.
								BookSyncQueue.sendServerLocation(p, resultToken, this.service.bookUpdateMessenger);
								
							}
							else
							{
								Log.verbose(TAG, "[rBookLocationPushImmediate] Page Location Skipped (Old Data!).");
							}
							this.service.killMeIfYouNeedTo();
						}
					}
				} catch (IOException e) {
					// An IOException from reading the login token abandons the batch; since
					// packets is non-empty, the loop then fetches again.
					Log.errorWithException(TAG, "[rBookLocationPushImmediate] Failed to update page location. (IOException)", e);
				}
			}
			if(packets.size() <= 0)
			{
				this.service.killMeIfYouNeedTo();
				return;
			}
		}
		//we have been asked to destroy, break now so next time around we will be allowed to start
		this.service.isDestroyed = false;
		return;
	}
	
}
