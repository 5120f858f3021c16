/*
 * Worker that runs on its own thread, fetches the video feed for one id, parses its stream list,
 * and reports one stream URL or null through the callback.
 */
package com.talviria.reader.helper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

final class VideoInfoPuller implements Runnable {

	private static final String TAG = "VideoHelper";
	
	final String videoId;
	final VideoHelper.VideoInfoCallback callback;
	
	VideoInfoPuller( String id, VideoHelper.VideoInfoCallback callback ){
		videoId = id;
		this.callback = callback;
		
	}
	
	@Override
	public void run() {
		if( null != videoId && videoId.length() > 0 ){
			String queryUrl = VideoHelper.YOUTUBE_VIDEO_URL_PREFIX + videoId;
			Log.error(TAG, "[VIDEO REQUEST QUERY] : " + queryUrl);
			
			try {
				// getResponseCode triggers the request before the body stream is read.
				HttpURLConnection conn = (HttpURLConnection)(new URL(queryUrl)).openConnection();
				Log.error(TAG, "[RESPONSE CODE] " + conn.getResponseCode() );
				
				List<VideoStreamInfo> streams = VideoHelper.parseVideoList(new InputSource(conn.getInputStream()));
				
				if( null != streams && streams.size() > 0 ){
					// Defaults to the first stream, but a stream whose format equals "6" ignoring
					// case is preferred, and the first such stream wins.
					int index = 0;
					for( int i = 0; i < streams.size(); i++ ){
						if( streams.get(i).format.equalsIgnoreCase("6")){
							index = i;
							break;
						}
					}
					
					// With formats "1","6","6", index is 1.
					callback.onResult( streams.get(index).url );
				}else{
					callback.onResult(null);
				}
				

			}catch (ClientProtocolException e) {
				Log.errorWithException( TAG, "[videoInfoPuller] Error pulling data from youtube (ClientProtocolException)", e);
				callback.onResult(null);
			}
			catch(IOException e){
				Log.errorWithException( TAG, "[videoInfoPuller] Error pulling data from youtube (IOException)", e);
				callback.onResult(null);
			} catch (SAXException e) {
				Log.errorWithException( TAG, "[videoInfoPuller] Error pulling data from youtube (SAXException)", e);
				callback.onResult(null);
			} catch (ParserConfigurationException e) {
				Log.errorWithException( TAG, "[videoInfoPuller] Error pulling data from youtube (ParserConfigurationException)", e);
				callback.onResult(null);
			}
		}else{
			// With no id there is no request, and the callback gets null right away.
			callback.onResult(null);
		}
	}

}
