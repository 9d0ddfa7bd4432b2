/*
 * read keeps only each entry's byte count and reads past the other fields. Because paths is never
 * cleared, a second read call appends another table's entries.
 */
package com.sec.util.unity3d;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 对象表：对象个数，每个对象的路径id、起始字节、字节数、类型id，再是类id和isDestroyed两个short。
 */
public class ObjectPathTable {

	private final List<ObjectPath> paths = new ArrayList<ObjectPath>();

	public void read(U3DInputStream in) throws IOException {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			in.readInt(); // 路径id
			in.readInt(); // 起始字节
			int length = in.readInt();
			in.readInt(); // 类型id
			in.skipByte(4); // 类id、isDestroyed
			paths.add(new ObjectPath(length));
		}
	}

	public List<ObjectPath> getPaths() {
		return paths;
	}
}
