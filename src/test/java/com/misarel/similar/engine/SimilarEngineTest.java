/*
 * Checks that SimilarEngine.isSimilar matches an app's icon phash against a library of decimal
 * phash strings by how many bits differ.
 */
package com.misarel.similar.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimilarEngineTest {

    private static AppInfo app(String hexPhash) {
        AppInfo app = new AppInfo();
        app.setAppLabel("App");
        app.setPHashRes(hexPhash == null ? null : new BigInteger(hexPhash, 16));
        return app;
    }

    @Test
    public void similarWhenIconPhashIsWithinSixBits() {
        Set<String> sim = Set.of("[1, 2]");
        // Library entries are decimal strings, so the hex phash is converted with toString(). The
        // non-numeric entry must not make the check throw.
        Set<String> library = Set.of(new BigInteger("9c1ce31c1ee31e1e", 16).toString(), "not a number");
        assertTrue(SimilarEngine.isSimilar(app("9c1ce31c1ee31e1e"), sim, library));
        // 0x1e ^ 0x21 = 0x3f, so six bits differ and the app is still similar. 0x1e ^ 0x61 = 0x7f,
        // so seven bits differ and it is not. An app without a phash is not similar.
        assertTrue(SimilarEngine.isSimilar(app("9c1ce31c1ee31e21"), sim, library));
        assertFalse(SimilarEngine.isSimilar(app("9c1ce31c1ee31e61"), sim, library));
        assertFalse(SimilarEngine.isSimilar(app(null), sim, library));
    }
}
