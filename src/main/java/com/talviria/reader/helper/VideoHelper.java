/*
 * Resolves a video page URL to a stream URL asynchronously. requestVideoInfo takes the "v" query
 * parameter as the video id and starts a VideoInfoPuller on a new thread, which fetches the feed
 * and calls back with the result. parseVideoList turns the feed XML into VideoStreamInfo entries
 * through YoutubeXmlHandler.
 */
package com.talviria.reader.helper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * VideoHelper.java
 * Helper class containing static methods for remote video related queries
 *
 */
public class VideoHelper {
	
	/**
	 * VideoInfoPuller appends the video id to this prefix to form the feed URL.
	 */
	public static final String YOUTUBE_VIDEO_URL_PREFIX = "http://gdata.youtube.com/feeds/mobile/videos/";
	
	private static final String TAG = "VideoHelper";
	
	/**
	 * Receives a stream URL string or null; it is called on the worker thread, not the caller's
	 * thread.
	 */
	public static interface VideoInfoCallback {
		void onResult( Object result );
	}
 		
	public static void requestVideoInfo( String url, VideoInfoCallback callback ){
		
		// Stays empty when the URL is malformed or has no "v" parameter; the puller then reports
		// null without making a request.
		String videoId = "";
		
		try{

			URI URIUrl = new URI( url );
            final List<NameValuePair> params = URLEncodedUtils.parse(URIUrl, "utf-8");
            
            // Names match ignoring case and the first "v" wins, so "?v=abc&v=xyz" gives "abc".
            for( NameValuePair pair : params ){
            	if( pair.getName().equalsIgnoreCase("v") ){
            		videoId = pair.getValue();
            		break;
            	}
            }
		}catch( URISyntaxException ex ){
			Log.error( TAG, "[getYoutubeVideoInfo] Failed to parse video URI" );
		}
		
		VideoInfoPuller infoPuller = new VideoInfoPuller( videoId, callback );
		Thread infoThread = new Thread( infoPuller );
		infoThread.start();
		
	}
	
	static List<VideoStreamInfo> parseVideoList( InputSource source ) throws IOException, ParserConfigurationException, SAXException{
		
		List<VideoStreamInfo> streams = null;
		if( null != source ){
			SAXParserFactory spf = SAXParserFactory.newInstance();
			try {
				// do not resolve external entities from the remote feed
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch( Exception ex ){
				// parser does not support these features
			}
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();			
			YoutubeXmlHandler parser = new YoutubeXmlHandler();
			xr.setContentHandler(parser);				
			xr.parse(source);
			
			streams = parser.getStreams();
		}
		
		// Null when source is null or when no media content element was seen.
		return streams;
	}
		
}
