/*
 * Only advances the stream: read walks the base classes and their field trees recursively and
 * keeps nothing. setFormat must be called first, because read uses format to decide whether to
 * consume the trailing int, and the default of 0 skips it.
 */
package com.sec.util.unity3d;

import java.io.IOException;

/**
 * 类型树：引擎版本、平台、各基类的类id和字段树；格式7起末尾多四个字节。
 */
public class TypeTree {

	private static final int MAX_STRING = 256;

	private int format;

	public void setFormat(int format) {
		this.format = format;
	}

	public void read(U3DInputStream in) throws IOException {
		in.readStringNull(MAX_STRING); // 引擎版本
		in.readInt(); // 平台
		int baseClasses = in.readInt();
		for (int i = 0; i < baseClasses; i++) {
			in.readInt(); // 类id
			readField(in);
		}
		if (format >= 7) {
			in.readInt();
		}
	}

	private void readField(U3DInputStream in) throws IOException {
		in.readStringNull(MAX_STRING); // 类型
		in.readStringNull(MAX_STRING); // 名称
		in.readInt(); // size
		in.readInt(); // index
		in.readInt(); // isArray
		in.readInt(); // version
		in.readInt(); // flags
		int children = in.readInt();
		for (int i = 0; i < children; i++) {
			readField(in);
		}
	}
}
