/*
 * Wraps a native handle; disposeShadow is empty and makes no native call.
 */
package com.zalbelor.rmservices;

public class RMAnnotationSet extends RMShadow {
    RMAnnotationSet(long nativeHandle) {
		super(nativeHandle);
	}

	@Override
	protected void disposeShadow() {
	}
}
