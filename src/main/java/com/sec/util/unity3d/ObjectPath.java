/*
 * Holds only one object's byte count, as read by ObjectPathTable.
 */
package com.sec.util.unity3d;

public class ObjectPath {

	private final int length;

	public ObjectPath(int length) {
		this.length = length;
	}

	/**
	 * 对象的字节数
	 */
	public int getLength() {
		return length;
	}
}
