/*
 * Wraps a native text iterator. next and previous fetch strings from native code, with the chosen
 * IterationFlags folded into an int mask by EnumFlags.toFlags, and getLocation wraps the current
 * native position together with the host document.
 */
package com.zalbelor.rmservices;

import java.util.EnumSet;

public class RMContentIterator extends RMShadow {
	public enum IterationFlags implements EnumFlags.EnumValue {		
		JOIN_ALPHA(0x1),
		JOIN_NUMERIC(0x2),
		IGNORE_TRAILING_SPACE(0x4),
        IGNORE_TRAILING_PUNC(0x8),
		IGNORE_SHY(0x10),
		;

		private final int value;
		/**
		 * Returns the boxed Integer so EnumFlags can read it as a Number; e.g. JOIN_ALPHA with
		 * IGNORE_SHY gives mask 0x11.
		 */
		@Override
		public Object getValue() {
			return this.getIntValue();
		}

		IterationFlags(int value) { this.value = value; }
		public final Integer getIntValue() {return value;}
	}

	private RMDocumentHost host;

	private RMContentIterator(long handle, RMDocumentHost host) {
		super(handle);
		this.host = host;
	}

	public static RMContentIterator fromHandle(long handle, RMDocumentHost host) {
		// A zero handle yields null instead of a wrapper.
		if (handle == 0) {
			return null;
		}
		return new RMContentIterator(handle, host);
	}

	public String next(EnumSet<IterationFlags> flags) {
		return RMContentIterator._next(getHandle(), EnumFlags.toFlags(flags).intValue());
	}
	public String previous(EnumSet<IterationFlags> flags) {
		return RMContentIterator._previous(getHandle(), EnumFlags.toFlags(flags).intValue());
	}

	public RMLocation getLocation() {
		return RMLocation.fromPointer(RMContentIterator._getLocation(getHandle()), this.host);
	}

	@Override
	protected void disposeShadow() {
		_disposeShadow(getHandle());
	}

	private static native long _getLocation(long handle);

	private static native String _next(long handle, int flags);
	private static native String _previous(long handle, int flags);

	static native void _disposeShadow(long handle);
}
