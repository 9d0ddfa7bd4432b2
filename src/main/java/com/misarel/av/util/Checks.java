package com.misarel.av.util;

public class Checks {

	/**
	 * A null value throws, naming the argument.
	 */
	public static void checkNull(Object value, String name) {
		if (value == null) {
			throw new NullPointerException(name + " must not be null");
		}
	}
}
