/*
 * Builds a Java-side snapshot of one native display element. The constructor reads every property
 * through static natives once from the given shadow pointer and does not keep the pointer. After
 * that, the getters return the stored copies without calling native code. Locations are wrapped
 * against the document host and the matrix through RMMatrix.setHandle, and release hands these
 * back.
 */
package com.zalbelor.rmservices;

import android.graphics.Rect;

public class RMDisplayElement {
	/**
	 * The values are single-bit flags (1, 2, 4, 8, 16) matching the int reported by _getType.
	 */
	public enum RMDisplayElementType {
		RMDisplayElementBodyRegion(0x0001), 
		RMDisplayElementSideRegion(0x0002),
		RMDisplayElementText(0x0004), 
		RMDisplayElementEmbed(0x0008),
		RMDisplayElementWalkEmbed(0x0010);
		
		private int value;
		
		RMDisplayElementType(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	};

	private RMLocation startLocation;
	private RMLocation endLocation;
	private String url;
	private Rect bounds;
	private RMMatrix transformMatrix;
	private RMDisplayElementType type;
	
	RMDisplayElement(long shadow, RMDocumentHost documentHost) {
		startLocation = RMLocation.fromPointer(_getStartLocation(shadow), documentHost);
		endLocation = RMLocation.fromPointer(_getEndLocation(shadow), documentHost);
		url = _getURL(shadow);
		// Rect takes left, top, right, bottom, so the minimum x and y become left and top.
		bounds = new Rect(_getXMin(shadow), _getYMin(shadow),_getXMax(shadow),_getYMax(shadow));
		transformMatrix = RMMatrix.setHandle(_getTransformMatrix(shadow));
		int type_value = _getType(shadow);

		// The match uses exact equality, so 0x0008 maps to RMDisplayElementEmbed. Zero, an unknown
		// value or a combination such as 0x0005 throws from the constructor.
		if (type_value == RMDisplayElementType.RMDisplayElementBodyRegion.getValue()) {
			type = RMDisplayElementType.RMDisplayElementBodyRegion;
		} else if (type_value == RMDisplayElementType.RMDisplayElementEmbed.getValue()) {
			type = RMDisplayElementType.RMDisplayElementEmbed;
		} else if (type_value == RMDisplayElementType.RMDisplayElementSideRegion.getValue()) {
			type = RMDisplayElementType.RMDisplayElementSideRegion;
		} else if (type_value == RMDisplayElementType.RMDisplayElementText.getValue()) {
			type = RMDisplayElementType.RMDisplayElementText;
		} else if (type_value == RMDisplayElementType.RMDisplayElementWalkEmbed.getValue()) {
			type = RMDisplayElementType.RMDisplayElementWalkEmbed;
		} else {
			// This code is unreachable (though not necessarily from java).
			throw new RuntimeException("Unexpected RMDisplayElementType");
		}
	}
	
	public RMLocation getStartLocation() {
		return startLocation;
	}
	
	public RMLocation getEndLocation() {
		return endLocation;
	}
	
	public String getUrl() {
		return url;
	}
	
	public Rect getBounds() {
		return bounds;
	}
	
	public RMMatrix getTransformMatrix() {
		return transformMatrix;
	}
		
	public RMDisplayElementType getType() {
		return type;
	}
	
	public String toString() {
		// This dereferences transformMatrix, so call it before release, which nulls that field.
		String val = "Type: "+type+"\nURL "+url+"\nMatrix: "+transformMatrix.toString();
		return val;
	}
	
	/**
	 * Pass the same host that created the locations. The null checks make a second call do
	 * nothing.
	 */
	public void release(RMDocumentHost documentHost) {
		if (startLocation!=null) {
			documentHost.removePoint(startLocation);
			startLocation = null;
		}
		if (endLocation!=null) {
			documentHost.removePoint(endLocation);
			endLocation = null;
		}
		if (transformMatrix!=null) {
			transformMatrix.dispose();
			transformMatrix = null;
		}
		// Clearing type makes getType return null after release.
		if (type!=null) {
			type = null;
		}
	}
	
	/**
	 * These natives are called only from the constructor, with the shadow pointer it was given.
	 */
	private native static String _getURL(long id);
	private native static long _getTransformMatrix(long id);
	private native static int _getXMin(long id);
	private native static int _getYMin(long id);
	private native static int _getXMax(long id);
	private native static int _getYMax(long id);
	private native static long _getStartLocation(long id);
	private native static long _getEndLocation(long id);
	private native static int _getType(long id);

}
