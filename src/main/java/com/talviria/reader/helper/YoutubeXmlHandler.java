/*
 * SAX handler that collects one VideoStreamInfo per media:content element carrying a url
 * attribute, copying its type and yt:format attributes.
 */
package com.talviria.reader.helper;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class YoutubeXmlHandler extends DefaultHandler {

	private static final String TAG ="YoutubeXMLHandler";
	
	private static final String MEDIA_CONTENT_ELEMENT = "media:content";
	/**
	 * Created lazily on the first media:content element, so it stays null for a feed without one;
	 * an element without a url still creates the empty list.
	 */
	private List<VideoStreamInfo> streams;
	public String text;
	                    
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
	     
	   // qName is compared, so the element must use the exact "media" prefix.
	   if( qName.equals(MEDIA_CONTENT_ELEMENT  ) ){
		   if( null == streams){
			   streams = new ArrayList<VideoStreamInfo>();
		   }
		   
		   final String url = attributes.getValue("url");
		   final String format = attributes.getValue("yt:format");
		   final String type = attributes.getValue("type");
		   
		   if( null != url ){
			   VideoStreamInfo info = new VideoStreamInfo();
			   info.url = url;
			   info.mimeType = type;
			   info.format = format;
			   
			   streams.add(info);
		   }
		   
	   }
	}
	
	public List<VideoStreamInfo> getStreams(){
		return streams;
	}
}
