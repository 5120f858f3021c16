/*
 * Collects the content bytes and description of a display element from native code. The
 * constructor passes this object to _requestInfo and then sizes the buffer from length. The
 * private setters and bytesReady have no Java callers and are reached from native code through
 * that object. load starts the transfer, each chunk is appended to the buffer, and getdata copies
 * out what has arrived.
 */
package com.zalbelor.rmservices;

import org.apache.http.util.ByteArrayBuffer;

public class RMDisplayElementData extends RMShadow {
	private String contentType;
	private int length;
	private String error;
	private RMDisplayElement owner;
    private int bytesReceived;
	private ByteArrayBuffer buffer;
	
	public RMDisplayElementData(RMDisplayElement owner, long shadowPointer) {
		super(shadowPointer);
		this.owner = owner;
		bytesReceived = 0;
		
		// This must run before the buffer is created, because length sets the buffer's starting
		// capacity. The Apache ByteArrayBuffer grows when appends exceed that capacity.
		_requestInfo(getHandle(), this);
		buffer = new ByteArrayBuffer(length);
	}
	
	public static RMDisplayElementData create(RMDisplayElement owner,
			long element) {
		// Info is requested a second time here, after the buffer was already sized in the
		// constructor.
		RMDisplayElementData rv = new RMDisplayElementData(owner, _newDisplayElementData(element));
		_requestInfo(rv.getHandle(), rv);
		return rv;
	}
	
	public void load() {
		_load(getHandle());
	}
	
	/**
	 * @return the owner
	 */
	public RMDisplayElement getOwner() {
		return owner;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	private void setLength(int length) {
		this.length = length;
	}
	public int getLength() {
		return length;
	}
	
	private void setError(String error) {
		this.error = error;
	}
	
	public String getError() {
		return error;
	}
	
	/**
	 * Returns a copy of only the bytes appended so far, so calling it before loading finishes
	 * gives partial data.
	 */
	public byte[] getdata() {
		return buffer.toByteArray();
	}
	
	/**
	 * Only the first count bytes of data are copied, so the array may be longer than the chunk.
	 * bytesReceived keeps the running total.
	 */
	private void bytesReady(byte[] data, int count) {
		buffer.append(data, 0, count);
		bytesReceived += count;
	}

	protected void disposeShadow() {
		_disposeShadow(getHandle());
	}
	
	@Override
	public String toString() {
		String val = "";
		val += "Element Data Content-Type: "+contentType+"\n";
		val += "Element Data Length: "+length+"\n";
		// The raw array can be longer than the content, so both loops stop at buffer.length().
		// With 25 bytes the loops print indices 0–9 and 15–24. With 4 bytes both print 0–3,
		// because startOffset is clamped from -6 to 0.
		byte[] rawBuffer = buffer.buffer();
		int bufferLength = buffer.length();
		val += "Buffer Length: "+bufferLength+"\n";
		StringBuilder beginningBytes = new StringBuilder();
		for (int i=0; i<10 && i<bufferLength; i++) {
			beginningBytes.append(String.format("%02X ", rawBuffer[i]));
		}
		val += "First Ten Bytes: "+beginningBytes.toString()+"\n";
		StringBuilder endingBytes = new StringBuilder();
		int startOffset = bufferLength-10;
		if (startOffset<0) startOffset = 0;
		for (int i=startOffset; i<bufferLength; i++) {
			endingBytes.append(String.format("%02X ", rawBuffer[i]));
		}
		val += "Last Ten Bytes: "+endingBytes.toString()+"\n";
		return val;
	}
	
	private static native long _newDisplayElementData(long element);
	public static native void _requestInfo(long id, RMDisplayElementData object);
	private static native void _load(long id);
	private static native void _disposeShadow(long id);
	
}
