/*
 * Compares fingerprints: cosine and pearson take count arrays of equal length and clamp negative
 * results to zero, while the two hamming methods count differing bits between hex strings or bit
 * sets.
 */
package com.sec.apk.reshash;

import java.io.IOException;
import java.math.BigInteger;
import java.util.BitSet;

public class Distance {

    /**
     * {1, 2} against {2, 4} gives 10 / (sqrt 5 * sqrt 20) = 1.0, and an all-zero array returns 0.
     */
    public static float cosine(int mine[], int other[]) throws IOException {
        float ret = 0.0f;
        if (mine.length != other.length) throw new IOException(
                "hash1 and hash2 don't have same length.");
        float numerator = 0.0f;
        float denominatorA = 0.0f;
        float denominatorB = 0.0f;
        for (int i = 0; i < mine.length; ++i) {
            denominatorA += mine[i] * mine[i];
            denominatorB += other[i] * other[i];
            numerator += mine[i] * other[i];
        }
        if (denominatorA != 0 && denominatorB != 0) {
            ret = (float) (numerator / (Math.sqrt(denominatorA) * Math
                    .sqrt(denominatorB)));
        }
        if (ret < 0.0f) ret = 0.0f;
        return ret;
    }

    /**
     * Counts set bits of the XOR by clearing the lowest one each pass with x & (x - 1). "A"
     * against "3" is 1010 xor 0011 = 1001, so distance 2; non-hex text throws
     * NumberFormatException.
     */
    public static int hamming(String mine, String other) {
        BigInteger h1 = new BigInteger(mine, 16);
        BigInteger h2 = new BigInteger(other, 16);
        BigInteger xor = h1.xor(h2);
        int distance = 0;
        while (!xor.equals(new BigInteger("0"))) {
            xor = xor.and(xor.add(new BigInteger("-1")));
            distance++;
        }
        return distance;
    }

    public static int hamming(BitSet mine, BitSet other) {
        int sim = 0;
        // Runs up to the larger size, and positions past a BitSet's size read as clear.
        for (int i = 0; i < Math.max(mine.size(), other.size()); i++)
            if (mine.get(i) != other.get(i)) sim++;
        return sim;
    }

    /**
     * For {1, 2, 3} against {2, 4, 6}, the means are 2 and 4, the covariance is 4/3 and the
     * variances are 2/3 and 8/3. So r = (4/3) / sqrt(16/9) = 1.0.
     */
    public static float pearson(int mine[], int other[]) throws IOException {
        float ret = 0.0f;
        if (mine.length != other.length) throw new IOException(
                "hash1 and hash2 don't have same length.");
        int S1 = 0, S2 = 0;
        for (int i = 0; i < mine.length; ++i) {
            S1 += mine[i];
            S2 += other[i];
        }
        float A1 = S1 * 1.0f / mine.length;
        float A2 = S2 * 1.0f / other.length;
        float r = 0.0f;
        float S1S1 = 0;
        float S2S2 = 0;
        float S1S2 = 0;
        for (int i = 0; i < mine.length; ++i) {
            S1S1 += (mine[i] - A1) * (mine[i] - A1);
            S2S2 += (other[i] - A2) * (other[i] - A2);
            S1S2 += (mine[i] - A1) * (other[i] - A2);
        }
        float H1 = S1S1 / mine.length;
        float H2 = S2S2 / other.length;
        double HH = Math.sqrt(H1 * H2);
        // A constant array has no variance, so it correlates with nothing.
        if (HH != 0) r = (float) ((S1S2 / mine.length) / HH);

        ret = r;
        if (ret < 0.0f) ret = 0.0f;
        return ret;
    }
}
