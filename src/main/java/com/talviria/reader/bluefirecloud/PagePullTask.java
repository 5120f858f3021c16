/*
 * Pulls the server's saved reading position for each book returned by
 * BookSyncQueue.drainNewDataPackets and reports it to the service's bookUpdateMessenger. A server
 * location greater than -1 replaces the packet with a NEW_DATA packet carrying that position, the
 * save time and both device names. Otherwise the original packet is sent. isPullRunning is set at
 * the start and cleared on both return paths. Batches repeat until a drain returns nothing or the
 * service is marked destroyed.
 */
package com.talviria.reader.bluefirecloud;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.talviria.reader.R;
import com.talviria.reader.booksync.AuthToken;
import com.talviria.reader.booksync.BookPositionPacket;
import com.talviria.reader.booksync.LocalErrorToken;
import com.talviria.reader.booksync.PageResultToken;
import com.talviria.reader.booksync.SyncErrorToken;
import com.talviria.reader.booksync.Token;
import com.talviria.reader.helper.Log;

import java.io.IOException;
import java.util.List;

class PagePullTask implements Runnable{
	private static final String TAG = "RentedexCloudService";

	final RentedexCloudService service;

	PagePullTask(RentedexCloudService service)
	{
		this.service = service;
	}

	@Override
	public void run() {
		service.isPullRunning = true;
		List<BookPositionPacket> packets = null;
		do{
			if(packets!= null)
				packets.clear();

			// Checked once per batch, before draining, so a destroy request lets the current batch
			// finish first.
			if(this.service.isDestroyed){
				//we have been asked to destroy, break now so next time around we will be allowed to start
				this.service.isDestroyed = false;
				this.service.isPullRunning = false;
				return;
			}

			packets = BookSyncQueue.drainNewDataPackets();
			if(packets.size() > 0){
				try {
					// The token is read once per batch; a missing AuthToken skips the whole batch,
					// and no messages are sent.
					AuthToken at = RentedexCloudTools.readLoginToken();

					if(at != null)
					{
						String token = at.getAccessToken();
						for(BookPositionPacket p : packets){

							//pull book positions
							Log.verbose(TAG, "[rBookLocationSync] Processing Pull Packets...");
							// The local device name comes from a string resource and is used both
							// in the pull request and as the second device name of a replacement
							// packet.
							String deviceName = this.service.getString(R.string.be);
							Token resultToken = null;
							// A present AuthToken with a null access token produces a
							// LocalErrorToken instead of a network request.
							if(token != null){
								resultToken = RentedexCloudTools.pullPageLocationToken(token, p.getBookId(), deviceName, this.service);
								if(resultToken instanceof PageResultToken){
									double serverPosition= ((PageResultToken)resultToken).getServerLocation();
									long saveTime= ((PageResultToken)resultToken).getSaveDate();
									String serverDevice = ((PageResultToken)resultToken).getDeviceName();
									// For example, a server location of 0.42 builds a new packet
									// at 0.42 with the server's save time; a location of -1 keeps
									// the original packet, which is still sent below.
									if(serverPosition > -1){
										p = new BookPositionPacket(p.getBookId(), serverPosition, BookPositionPacket.UpdateState.NEW_DATA, 3, serverDevice, deviceName);
										p.setSaveTime(saveTime);
										Log.verbose(TAG, "[rBookLocationPull] serverLoc: " + p.getPosition());
									}
									else{
										Log.verbose(TAG, "[rBookLocationPull] Read In Bookmark: " + serverPosition);
									}
								}else{
									Log.verbose(TAG, "[rBookLocationPull] Wrong token type: "+ resultToken.getType());
								}
							}else{
								String msg = "Login Cookie Missing! (We should force a new login here...)";
								Log.warn(TAG, msg);
								resultToken = new LocalErrorToken(msg, "Login Missing", 6);
							}

							//handle the update messenger if there is one
							if(this.service.bookUpdateMessenger != null)
							{
								Message msg = Message.obtain();
								// Pull results use what 3, against 1 in the push tasks.
								msg.what = 3;
								Bundle bookPosBundle = new Bundle();
								if(resultToken != null){
									if(resultToken instanceof PageResultToken)
										bookPosBundle.putParcelable("bfr.bundle_key_page_result_token", (PageResultToken)resultToken);
									else if(resultToken instanceof SyncErrorToken)
										bookPosBundle.putParcelable("bfr.bundle_key_error_token", (SyncErrorToken)resultToken);									
								}
								//always send back the book position and let the listener decide if the token is bad
								if(p != null)
									bookPosBundle.putParcelable("bfr.bundle_key_book_position_packet", p);
								msg.setData(bookPosBundle);
								try {
									this.service.bookUpdateMessenger.send(msg);
								} catch (RemoteException e) {
									Log.error(TAG, "[rBookLocationSync] Failed to notify bookactivity of the current server page state");
								}
							}
						}
					}
				} catch (IOException e) {
					// An IOException abandons the rest of the batch; the do-while then drains
					// again because packets is still non-empty.
					Log.errorWithException(TAG, "Failed to update page location. (IOException)", e);
				}
			}
		}while(packets.size() > 0);
		this.service.isPullRunning = false;
		// Reached only on the normal exit, after the running flag is cleared.
		this.service.killMeIfYouNeedTo();
	}
}
