/*
 * readInt builds an int from four single-byte reads, lowest byte first: for example, 03 00 08 00
 * gives 0x00080003. Running out of bytes throws EOFException.
 */
package com.sec.util.axml;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 小端读取，不做缓冲：调用者读完后可继续从同一个流往下读。
 */
public class LEDataInputStream extends FilterInputStream {

    public LEDataInputStream(InputStream in) {
        super(in);
    }

    public int readInt() throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            value |= b << (8 * i);
        }
        return value;
    }
}
