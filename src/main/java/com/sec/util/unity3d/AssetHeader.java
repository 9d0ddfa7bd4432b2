/*
 * read takes the four header ints in order, and from format 9 on it also consumes four more bytes,
 * so the next reader starts right after the header in both layouts.
 */
package com.sec.util.unity3d;

import java.io.IOException;

/**
 * 资源文件头，大端：元数据大小、文件大小、格式、数据偏移；格式9起再有字节序和三个保留字节。
 */
public class AssetHeader {

	private int treeSize;
	private int fileSize;
	private int format;
	private int dataOffset;

	public void read(U3DInputStream in) throws IOException {
		treeSize = in.readInt();
		fileSize = in.readInt();
		format = in.readInt();
		dataOffset = in.readInt();
		if (format >= 9) {
			in.readByte(); // 字节序
			in.skipByte(3);
		}
	}

	public int getTreeSize() {
		return treeSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getFormat() {
		return format;
	}

	public int getDataOffset() {
		return dataOffset;
	}
}
