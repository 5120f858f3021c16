/*
 * One stream entry from the feed: its URL, MIME type and format value.
 */
package com.talviria.reader.helper;

class VideoStreamInfo {

	public String url;
	public String mimeType;
	public String format;
}
