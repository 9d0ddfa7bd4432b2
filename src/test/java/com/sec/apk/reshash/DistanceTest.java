/*
 * Checks Distance: the Hamming count on hex strings and on BitSets, Pearson and cosine similarity
 * of int vectors, and that vectors of unequal length are refused with an IOException.
 */
package com.sec.apk.reshash;

import static org.junit.Assert.assertEquals;

import java.util.BitSet;

import org.junit.Test;

public class DistanceTest {

    @Test
    public void hammingOfHexAndOfBits() {
        // 0xff and 0x0f differ in the four bits of the high nibble.
        assertEquals(4, Distance.hamming("ff", "0f"));
        assertEquals(0, Distance.hamming("8993b3cd1942dbbc", "8993b3cd1942dbbc"));
        BitSet a = new BitSet(64);
        BitSet b = new BitSet(64);
        a.set(1);
        a.set(5);
        b.set(5);
        b.set(63);
        assertEquals(2, Distance.hamming(a, b));
    }

    @Test
    public void pearsonAndCosine() throws Exception {
        int[] x = {1, 2, 3, 4};
        assertEquals(1.0f, Distance.pearson(x, new int[] {2, 4, 6, 8}), 1e-6f);
        // A perfectly reversed series and a constant one are both expected to give 0.
        assertEquals(0.0f, Distance.pearson(x, new int[] {4, 3, 2, 1}), 1e-6f);
        assertEquals(0.0f, Distance.pearson(x, new int[] {5, 5, 5, 5}), 1e-6f);
        assertEquals(1.0f, Distance.cosine(x, x), 1e-6f);
    }

    @Test(expected = java.io.IOException.class)
    public void differentLengthsAreRefused() throws Exception {
        Distance.pearson(new int[2], new int[3]);
    }
}
