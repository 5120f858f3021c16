/*
 * Converts between enum sets and bit masks, using each constant's getValue as its bit; toFlags ORs
 * the values together.
 */
package com.zalbelor.rmservices;

import java.util.EnumSet;

public class EnumFlags {
	public interface EnumValue<I> {
		public I getValue();
	}

	public static <E extends Enum<E> & EnumValue<I>, I extends Number> EnumSet<E> fromFlags(long flags, Class<E> ec) {
		EnumSet<E> result = EnumSet.noneOf(ec);
		for (E e : EnumSet.allOf(ec)) {
			long e_flag = e.getValue().longValue();
			// A constant with several bits needs all of them set; e.g. flags 0x3 matches values
			// 0x1, 0x2 and 0x3.
			if (e_flag == (flags & e_flag)) {
				result.add(e);
			}
		}
		return result;
	}
	
	public static <E extends Enum<E> & EnumValue<I>, I extends Number> Long toFlags(EnumSet<E> flags) {
		long result = 0;
		for(E flag : flags) {
			result |= flag.getValue().longValue();
		}
		return result;
	}
}
