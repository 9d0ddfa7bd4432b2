package com.misarel.av.util;

/**
 * Settings that VersionHelper.loadProp reads from the prop asset.
 */
public class Constants {
	public static String KEY;
	public static String IV;
	/** The library server's query address. */
	public static String PO;
	/** The library server's report address. */
	public static String P1;
	/** The cheat library's address when the server names none. */
	public static String PKO;
}
