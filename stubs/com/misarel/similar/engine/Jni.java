/*
 * Stand-in for the SDK's native phash library: hands on to the phash tool's stand-in, so that the
 * icon hashes computed on the device agree with those in the cheat library.
 */
package com.misarel.similar.engine;

import java.io.IOException;

import phash.Phash;

public class Jni {

	/** The image's phash as hex. */
	public String Getphash(String imagePath) throws IOException {
		return Phash.hash(imagePath);
	}
}
