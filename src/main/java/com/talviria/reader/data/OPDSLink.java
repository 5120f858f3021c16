/*
 * Stores one link from an OPDS feed. The constructor converts its MIME type and rel strings into
 * integer codes once, so callers compare ints. The format starts as UNKNOWN and is set later by
 * setFormat when the feed gives a format element for the link.
 */
package com.talviria.reader.data;

import com.talviria.reader.helper.Log;

public class OPDSLink {
	
	private static final String REL_ALTERNATE = "alternate";
	private static final String REL_ACQUISITION = "http://opds-spec.org/acquisition";
	private static final String REL_IMAGE = "http://opds-spec.org/image";
	
	private static final String REL_COVER = "http://opds-spec.org/cover";
	private static final String REL_THUMBNAIL = "http://opds-spec.org/image/thumbnail";
	
	/**
	 * Type codes are grouped by hundreds: 1xx for book files, 2xx for images and 3xx for catalog
	 * entries, with HTML as 1 and unknown as -1.
	 */
	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_HTML = 1;
	public static final int TYPE_EPUB = 101;
	public static final int TYPE_MOBI = 102;
	public static final int TYPE_PDF = 103;
	public static final int TYPE_ADEPT = 104;
	public static final int TYPE_JPG = 201;
	public static final int TYPE_GIF = 202;
	public static final int TYPE_PNG = 203;
	public static final int TYPE_CATALOG = 301;
	
	/**
	 * getCoverLink looks for REL_IMAGE_CODE first and REL_THUMBNAIL_CODE second.
	 */
	public static final int REL_UNKNOWN = -1;
	public static final int REL_ALTERNATE_CODE = 101;
	public static final int REL_ACQUISITION_CODE = 201;
	public static final int REL_IMAGE_CODE = 301;
	public static final int REL_THUMBNAIL_CODE = 302;
	
	private static final String TAG = "OPDSLink";
	private static final String MIME_PDF = "application/pdf";
	private static final String MIME_PDF_ALT = "application/pdf";
	private static final String MIME_EPUB = "application/epub+zip";
	private static final String MIME_HTML = "text/html";
	private static final String MIME_EPUB_ALT = "application/epub+zip";
	private static final String MIME_JPG = "image/jpg";
	private static final String MIME_GIF = "image/gif";
	private static final String MIME_PNG = "image/png";
	private static final String MIME_MOBIPOCKET = "application/x-mobipocket-ebook";
	/**
	 * Matched as a whole string, so the type and profile parameters must appear exactly as written
	 * here, apart from case.
	 */
	private static final String MIME_OPDS_ENTRY = "application/atom+xml;type=entry;profile=opds-catalog";
	private static final String MIME_ADEPT =  "application/vnd.adobe.adept+xml";
	
	public enum FORMAT { PDF, EPUB, UNKNOWN };
	
	//****************************
	//  Member's/Attributes
	//****************************
	
	private String title;
	private String href; 
	private int type;
	private int rel;
	/**
	 * Only PDF and EPUB are told apart; every other format string leaves UNKNOWN.
	 */
	private FORMAT format;
	
	//****************************
	//   CONSTRUCTOR
	//****************************
	public OPDSLink(String type, String rel, String href, String title) {
		
		this.title = title;
		this.href = href;
		
		this.type = parseType(type);
		this.rel = parseRel(rel);
		this.format = FORMAT.UNKNOWN;
	}
	
	//****************************
	//  PUBLIC METHOD(s)
	//****************************
	public void setFormat(FORMAT format) {
		this.format = format;
	}
	
	/**
	 * Whitespace around the value is trimmed before comparing, so element text such as '
	 * application/pdf ' gives PDF. Anything other than the PDF or EPUB MIME type gives UNKNOWN.
	 */
	public static FORMAT parseFormat(String value) {
		value = value.trim();
		
		if (value.equalsIgnoreCase(MIME_PDF)) {
			return FORMAT.PDF;
		} else if (value.equalsIgnoreCase(MIME_EPUB)) {
			return FORMAT.EPUB;
		}
		
		return FORMAT.UNKNOWN;
	}
	
	//****************************
	//  PRIVATE METHOD(s)
	//****************************
	private int parseType(String value) {
		int type = TYPE_UNKNOWN;
		
		if (value == null) {
			Log.error(TAG, "[parseType] NULL Type -> UNKNOWN TYPE");
			return type;
		}
				
		if (value.equalsIgnoreCase(MIME_HTML)){
			type = TYPE_HTML;
		}else if(value.equalsIgnoreCase(MIME_EPUB)) {
			type = TYPE_EPUB;
		}else if(value.equalsIgnoreCase(MIME_MOBIPOCKET)) {
			type = TYPE_MOBI;
		}else if(value.equalsIgnoreCase(MIME_PDF)) {
			type = TYPE_PDF;
		}else if(value.equalsIgnoreCase(MIME_JPG)) {
			type = TYPE_JPG;
		}else if(value.equalsIgnoreCase(MIME_GIF)) {
			type = TYPE_GIF;
		}else if(value.equalsIgnoreCase(MIME_PNG)) {
			type = TYPE_PNG;
		}else if(value.equalsIgnoreCase(MIME_OPDS_ENTRY)) {
			type = TYPE_CATALOG;
		}else if(value.equalsIgnoreCase(MIME_ADEPT)){
			type = TYPE_ADEPT;
		}else {
			type = TYPE_UNKNOWN;
		}
				
		return type;
	}
	
	/**
	 * Both the image and the cover rel strings map to REL_IMAGE_CODE, so getCoverLink treats them
	 * alike. A thumbnail gets its own code, and any other rel gives REL_UNKNOWN.
	 */
	private int parseRel(String value) {
		int rel = REL_UNKNOWN;
		
		if (value == null) {
			Log.error(TAG, "[parseRel] NULL Rel -> UNKNOWN REL");
			return rel;
		}
		
		if (REL_ALTERNATE.equalsIgnoreCase(value) ) {
			rel = REL_ALTERNATE_CODE;
		} else if (REL_ACQUISITION.equalsIgnoreCase(value)) {
			rel = REL_ACQUISITION_CODE; 
		} else if (REL_IMAGE.equalsIgnoreCase(value) || REL_COVER.equalsIgnoreCase(value)) {
			rel = REL_IMAGE_CODE; 
		} else if (REL_THUMBNAIL.equalsIgnoreCase(value)) {
			rel = REL_THUMBNAIL_CODE; 
		} else {
			rel = REL_UNKNOWN;
		}
		
		return rel;
	}
	
	//****************************
	//  ACCESSOR(s)
	//****************************
	public int getType() {
		return type;
	}
	
	public int getRel() {
		return rel;
	}
	
	public String getHref() {
		return href;
	}
	
	public String getTitle() {
		return title;
	}
	
	public FORMAT getFormat() {
		return format;
	}
}
