/*
 * Robolectric tests for Misc. Its three MD5 entry points must agree on known input, and deleteDir
 * must remove a directory tree but keep a plain file. getGMTTime must give GMT text near the
 * current time, and getRestrictNetworkState must map connection kinds to codes.
 */
package TorsaTix.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MiscTest {

    /**
     * The well-known MD5 of the three ASCII bytes abc.
     */
    private static final String ABC_MD5 = "900150983cd24fb0d6963f7d28e17f72";

    @Test
    public void md5OfSameBytesAgree() throws Exception {
        byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);
        File f = File.createTempFile("md5", ".txt");
        Files.write(f.toPath(), abc);
        assertEquals(ABC_MD5, Misc.getFileMd5(f.getPath()));
        assertEquals(ABC_MD5, Misc.getByteArrayMd5(abc));
        assertEquals(ABC_MD5, Misc.getInputStreamMd5(new ByteArrayInputStream(abc)));
        // Zero must print as 00, and the signed byte 0xab as ab rather than as a negative value.
        assertEquals("00ab7f", Misc.toHexString(new byte[] {0, (byte) 0xab, 0x7f}));
    }

    @Test
    public void deleteDirRemovesNestedFolderOnly() throws Exception {
        File root = Files.createTempDirectory("del").toFile();
        File inner = new File(root, "a/b");
        assertTrue(inner.mkdirs());
        Files.writeString(new File(inner, "f.txt").toPath(), "x");
        File plain = File.createTempFile("keep", ".txt");
        Misc.deleteDir(root);
        // deleteDir on a plain file is expected to leave it in place.
        Misc.deleteDir(plain);
        assertFalse(root.exists());
        assertTrue(plain.exists());
    }

    @Test
    public void gmtTimeHasItsForm() throws Exception {
        assertTrue(Misc.getGMTTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} GMT"));
        TimeZone old = TimeZone.getDefault();
        TimeZone sydney = TimeZone.getTimeZone("Australia/Sydney");
        // Sydney in daylight time, or else New York, moves the default zone hours away from GMT,
        // so text formatted in the local zone would miss the one-minute window below.
        TimeZone.setDefault(sydney.inDaylightTime(new Date()) ? sydney : TimeZone.getTimeZone("America/New_York"));
        try {
            SimpleDateFormat gmt = new SimpleDateFormat(Misc.DATE_FORMAT);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            assertTrue(Math.abs(gmt.parse(Misc.getGMTTime()).getTime() - System.currentTimeMillis()) < 60000);
        } finally {
            // Restoring the default zone keeps it from leaking into later tests.
            TimeZone.setDefault(old);
        }
    }

    @Test
    public void networkStateByType() {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network must give 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, Misc.getRestrictNetworkState(ctx));
        // Each row's expected code is its index plus one: WIFI gives 1, MOBILE GPRS gives 2 and
        // MOBILE LTE gives 3.
        String[][] names = {{"WIFI", ""}, {"MOBILE", "GPRS"}, {"MOBILE", "LTE"}};
        for (int i = 0; i < names.length; i++) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
            // The names are set by reflection while the type constant stays TYPE_MOBILE, so only
            // the type and subtype names vary between rows.
            ReflectionHelpers.setField(info, "mTypeName", names[i][0]);
            ReflectionHelpers.setField(info, "mSubtypeName", names[i][1]);
            shadowOf(cm).setActiveNetworkInfo(info);
            assertEquals(i + 1, Misc.getRestrictNetworkState(ctx));
        }
    }
}
