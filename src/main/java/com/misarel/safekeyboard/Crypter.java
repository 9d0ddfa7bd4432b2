package com.misarel.safekeyboard;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES with a key of its own, for the files the SDK keeps on the device.
 */
public class Crypter {

	private static final byte[] KEY = "m1s@rel!".getBytes(StandardCharsets.US_ASCII);
	private static final Crypter INSTANCE = new Crypter();

	public static Crypter getInstance() {
		return INSTANCE;
	}

	public byte[] encryptDes(byte[] data) {
		try {
			return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The decrypted text, or null when the data is not what encryptDes wrote.
	 */
	public String decryptDes(byte[] data) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)),
				new IvParameterSpec(KEY));
		return cipher;
	}
}
