/*
 * Tests ApkHash and the Unity3D asset reader on asset files built in memory. It also tests how a
 * static Unity3D flag, set by hashing an unpacked folder, changes the hashes of later APKs.
 * assetFile lays out one format-9 file, and the APK tests embed that file under assets/bin/Data.
 * The last test resets the flag by reflection in finally, because later tests would otherwise
 * inherit it.
 */
package com.sec.apk.reshash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sec.apk.TestApk;
import com.sec.util.hash.Md5Hash;
import com.sec.util.unity3d.AssetFile;
import com.sec.util.unity3d.ObjectPath;
import com.sec.util.unity3d.U3DInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ApkHashTest {

    /**
     * 12 and 25 bytes long.
     */
    private static final byte[][] OBJECTS = {"first object".getBytes(StandardCharsets.UTF_8),
            "the second, longer object".getBytes(StandardCharsets.UTF_8)};

    /** A Unity3D asset file of format 9: header, type tree, object table, then the objects. */
    static byte[] assetFile(String engineVersion, byte[][] objects) {
        // The metadata is little-endian, while the 20-byte header's ints use ByteBuffer's default
        // big-endian order.
        ByteBuffer meta = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        meta.put((engineVersion + "\0").getBytes(StandardCharsets.US_ASCII)).putInt(5).putInt(1).putInt(1);
        meta.put("GameObject\0Base\0".getBytes(StandardCharsets.US_ASCII));
        meta.putInt(-1).putInt(0).putInt(0).putInt(1).putInt(0).putInt(0).putInt(0);
        meta.putInt(objects.length);
        int start = 0;
        for (int i = 0; i < objects.length; i++) {
            // One table row per object: its id starting at 1, its offset from the data start, and
            // its length. For OBJECTS, the offsets are 0 and 12, and the data is 37 bytes.
            meta.putInt(i + 1).putInt(start).putInt(objects[i].length).putInt(1).putShort((short) 1).putShort((short) 0);
            start += objects[i].length;
        }
        // The data begins after the header, the metadata and 12 further zero bytes.
        int dataOffset = 20 + meta.position() + 12;
        ByteBuffer file = ByteBuffer.allocate(dataOffset + start);
        file.putInt(meta.position()).putInt(dataOffset + start).putInt(9).putInt(dataOffset).put(new byte[4]);
        file.put(meta.array(), 0, meta.position()).position(dataOffset);
        for (byte[] object : objects) {
            file.put(object);
        }
        return file.array();
    }

    @Test
    public void md5HashPrintsAsTheKnownDigest() {
        // The MD5 of "abc", printed as upper-case hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", ApkHash.hashToString(Md5Hash.hash128("abc")));
    }

    @Test
    public void unityAssetFileLoadsItsObjects() throws Exception {
        File asset = File.createTempFile("level", ".assets");
        Files.write(asset.toPath(), assetFile("4.6.1f1", OBJECTS));
        AssetFile file = new AssetFile(asset.getPath());
        file.load();
        List<ObjectPath> paths = file.getPaths();
        assertEquals(2, paths.size());
        // The stream yields the objects back to back in table order, so reading each path's length
        // in turn gives each object's bytes.
        InputStream data = file.getInputStream();
        for (int i = 0; i < OBJECTS.length; i++) {
            assertEquals(OBJECTS[i].length, paths.get(i).getLength());
            assertEquals(Md5Hash.hash128(new java.io.ByteArrayInputStream(OBJECTS[i])),
                    Md5Hash.hash128(data, paths.get(i).getLength()));
        }
    }

    @Test
    public void unityStreamRefusesToReadPastItsEnd() throws Exception {
        U3DInputStream in = new U3DInputStream(new ByteArrayInputStream(new byte[] {(byte) 0xFF, 1, 2, 3, 4, 5, 6}));
        assertEquals((byte) 0xFF, in.readByte());
        in.setLittleEndian();
        // After the first byte, little-endian order reads bytes 1, 2, 3, 4 as 0x04030201.
        assertEquals(0x04030201, in.readInt());
        // Only two bytes remain, so readLong fails. The test expects every read after it to fail
        // too, even a single byte.
        assertThrows(IOException.class, in::readLong);
        assertThrows(IOException.class, in::readInt);
        assertThrows(IOException.class, in::readByte);
    }

    @Test
    public void unpackedFolderThenUnityApks() throws Exception {
        File dir = Files.createTempDirectory("unity").toFile();
        // The second object has the same 25-byte length as in OBJECTS, so the table is identical
        // and only the content differs.
        byte[][] other = {OBJECTS[0], "the second, other  object".getBytes(StandardCharsets.UTF_8)};
        File a = TestApk.build(new File(dir, "a.apk"), "com.u.game", "Game", 2,
                Map.of("bin/Data/level0", assetFile("4.6.1f1", OBJECTS)));
        File b = TestApk.build(new File(dir, "b.apk"), "com.u.game", "Game", 2,
                Map.of("bin/Data/level0", assetFile("4.6.2f1", OBJECTS)));
        File c = TestApk.build(new File(dir, "c.apk"), "com.u.game", "Game", 2,
                Map.of("bin/Data/level0", assetFile("4.6.1f1", other)));
        // Before a Unity3D folder is met, the asset counts as a plain binary file.
        assertFalse(java.util.Arrays.equals(ApkHash.calApkHash(a.getPath()), ApkHash.calApkHash(b.getPath())));

        File unpacked = new File(dir, "unpacked");
        // This file's presence is what marks the folder as Unity3D.
        File unity = new File(unpacked, "assets/bin/Data/unity default resources");
        unity.getParentFile().mkdirs();
        Files.writeString(unity.toPath(), "builtin");
        Files.writeString(new File(unpacked, "AndroidManifest.xml").toPath(), "<manifest package=\"com.u.game\"/>");
        new File(unpacked, "res/drawable").mkdirs();
        Files.write(new File(unpacked, "res/drawable/icon.png").toPath(), OBJECTS[0]);
        // A path that does not exist gives null.
        assertNull(ApkHash.calApkHashFromFile(new File(dir, "missing").getPath()));
        try {
            BitSet folderHash = ApkHash.calApkHashFromFile(unpacked.getAbsolutePath());
            assertEquals(folderHash, ApkHash.calApkHashFromFile(unpacked.getAbsolutePath()));
            // A trailing slash on the folder path does not change the hash.
            assertEquals(folderHash, ApkHash.calApkHashFromFile(unpacked.getAbsolutePath() + "/"));
            assertTrue(new ApkHash().isUnity());
            // Now only the objects of a Unity3D file count: the engine version no longer does.
            assertArrayEquals(ApkHash.calApkHash(a.getPath()), ApkHash.calApkHash(b.getPath()));
            assertNotEquals(java.util.Arrays.toString(ApkHash.calApkHash(a.getPath())),
                    java.util.Arrays.toString(ApkHash.calApkHash(c.getPath())));
            // A folder without Unity3D's resources sets the flag back.
            unity.delete();
            ApkHash.calApkHashFromFile(unpacked.getAbsolutePath());
            assertFalse(new ApkHash().isUnity());
        } finally {
            Field unityFlag = ApkHash.class.getDeclaredField("IS_UNITY3D");
            unityFlag.setAccessible(true);
            // IS_UNITY3D is static, so it is set back for the tests that run after this one.
            unityFlag.set(null, false);
        }
    }
}
