package com.talviria.reader.utils;

/**
 * Result of WebUtils.doHttpPost: the HTTP status code, the status message and the text read back.
 */
public class HttpPostResponse {

	/** HTTP status code of the reply. */
	public int statusCode;

	/** HTTP status message, for example "OK" (see WebUtils.doHttpPost). */
	public String responseBody;

	/** The body read from the reply (see WebUtils.doHttpPost). */
	public String errorMessage;
}
