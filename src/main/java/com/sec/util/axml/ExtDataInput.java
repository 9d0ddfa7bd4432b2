/*
 * Passes readInt straight to the wrapped LEDataInputStream, so values come out little-endian.
 */
package com.sec.util.axml;

import java.io.IOException;

public class ExtDataInput {

    private final LEDataInputStream in;

    public ExtDataInput(LEDataInputStream in) {
        this.in = in;
    }

    public int readInt() throws IOException {
        return in.readInt();
    }
}
