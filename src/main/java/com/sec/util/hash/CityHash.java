/*
 * Hashes the bytes with OpenHFT's city_1_1 function and copies all 64 result bits into a BitSet;
 * for example, hash 5 sets bits 0 and 2.
 */
package com.sec.util.hash;

import java.util.BitSet;

import net.openhft.hashing.LongHashFunction;

/**
 * CityHash64，以恰好64位的BitSet表示：第i位是哈希值的第i位。
 */
public class CityHash {

    private static final int HASH_BITS = 64;

    public static BitSet hash64(byte[] data) {
        long hash = LongHashFunction.city_1_1().hashBytes(data);
        BitSet bits = new BitSet(HASH_BITS);
        for (int i = 0; i < HASH_BITS; i++) {
            bits.set(i, (hash >>> i & 1L) == 1L);
        }
        return bits;
    }
}
