/*
 * Digests a UTF-8 string, a whole stream or a fixed number of stream bytes with MD5 and copies the
 * result into a BitSet. Both stream forms share one loop that reads in 8 KB chunks until the limit
 * is used up or the stream ends; the whole-stream form just passes Long.MAX_VALUE. A stream
 * shorter than the limit is hashed as far as it goes, without error.
 */
package com.sec.util.hash;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.BitSet;

/**
 * 128位MD5，以BitSet表示：第i位是摘要按大端数值读出时的第i位。
 */
public class Md5Hash {

    private static final int HASH_BITS = 128;

    public static BitSet hash128(String text) {
        MessageDigest md5 = newDigest();
        md5.update(text.getBytes(StandardCharsets.UTF_8));
        return toBitSet(md5.digest());
    }

    /**
     * 读完整个流；读取失败时返回null。
     */
    public static BitSet hash128(InputStream in) {
        return hash128(in, Long.MAX_VALUE);
    }

    /**
     * 只读接下来的length个字节，流保持打开供下一个对象继续读取；读取失败时返回null。
     */
    public static BitSet hash128(InputStream in, int length) {
        // A zero or negative length reads nothing and returns the MD5 of no bytes.
        return hash128(in, (long) length);
    }

    private static BitSet hash128(InputStream in, long length) {
        MessageDigest md5 = newDigest();
        byte[] buffer = new byte[8192];
        try {
            while (length > 0) {
                // Math.min keeps each request within the buffer, so the int cast cannot truncate.
                int count = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                if (count < 0) {
                    break;
                }
                md5.update(buffer, 0, count);
                length -= count;
            }
        } catch (IOException e) {
            return null;
        }
        return toBitSet(md5.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BitSet toBitSet(byte[] digest) {
        // Signum 1 reads the digest as unsigned, which keeps the value non-negative whatever the
        // first byte is.
        BigInteger value = new BigInteger(1, digest);
        BitSet bits = new BitSet(HASH_BITS);
        for (int i = 0; i < HASH_BITS; i++) {
            bits.set(i, value.testBit(i));
        }
        return bits;
    }
}
