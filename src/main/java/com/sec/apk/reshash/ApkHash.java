/*
 * Builds a similarity fingerprint of an Android package. Each relevant file contributes
 * Md5Hash.hash128 hashes of its content, lines or name, and each hash is remapped by reHash. Every
 * bit then votes +1 or -1 into a counter array of HASH_SIZE entries. readPattern decides per path
 * what gets hashed, and decodeARSC supplies the resource table used to read binary XML. Unity
 * object hashes are gathered in a set so identical objects count once. The static IS_UNITY3D flag
 * is set only by calApkHashFromFile, so calApkHash treats a package as Unity only after such a
 * call.
 */
package com.sec.apk.reshash;

import com.sec.util.axml.ARSCDecoder;
import com.sec.util.axml.AXmlResourceParser;
import com.sec.util.axml.ExtDataInput;
import com.sec.util.axml.LEDataInputStream;
import com.sec.util.axml.ResContent;
import com.sec.util.hash.CityHash;
import com.sec.util.hash.Md5Hash;
import com.sec.util.unity3d.AssetFile;
import com.sec.util.unity3d.ObjectPath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

public class ApkHash {

    /**
     * Handling codes returned by readPattern and checked by both hashing walks.
     */
    private static final int IGNORE = 0;
    private static final int TEXT = 1;
    private static final int BINARY = 2;
    private static final int NAME_ONLY = 3;
    private static final int BINARY_ONLY = 4;
    private static final int UNITY3D_FILE = 5;
    /**
     * These two are compared with the first four bytes of an entry read little-endian, to tell
     * compiled binary XML from plain-text XML.
     */
    private static final int CHUNK_AXML_FILE = 0x00080003;
    private static final int XML_FILE = 0x6D783F3C;

    /**
     * Length of the counter array; while it is not 128, every incoming hash is converted by
     * CityHash.hash64 before voting.
     */
    private static int HASH_SIZE = 64;
    private static boolean IS_UNITY3D = false;
    private static Pattern xmlFilePattern = Pattern.compile("^.*?\\.xml$");
    /**
     * Matches only when a listed prefix follows a slash, so a top-level entry name never counts as
     * noise.
     */
    private static Pattern noiseWordPattern = Pattern.compile("/(abs_|common_signin_|com_facebook_|facebook_|vpi_|ic_|icon_mark|icon_nav|umeng_|sc_|xiaoying_|yyssdk_|ucgamesdk/|ads/|dianjin_|kugou_res/|gc_|lobi_|tab_viewer_|tab_library_|com\\.tencent_|dk_|tcl_upay_)");

    /**
     * Returns raw per-bit vote counts, not bits: a positive count means more contributing hashes
     * had that bit set than clear. The resource table is decoded before the walk because binary
     * XML parsing needs it. Unity objects from whole or split sharedassets files and from bin/Data
     * entries are voted in only after every entry is seen.
     */
    public static int[] calApkHash(String apkFile) throws FileNotFoundException, IOException, ParserConfigurationException {
        int[] hashValue = new int[HASH_SIZE];
        System.out.println("test");
        System.out.println(apkFile);
        // 反编译
        Map<Integer, ResContent> resContentMap = decodeARSC(apkFile);

        // 读取U3D收集信息
        Set<BitSet> collector = null;
        if (IS_UNITY3D) {
            collector = new HashSet<BitSet>();
            readSplitedAssetsFile(apkFile, collector);
        }

        // 遍历所有apk文件
        ZipFile zipFile = new ZipFile(apkFile);
        Enumeration<?> enumeration = zipFile.entries();
        while (enumeration.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
            if (!zipEntry.isDirectory()) {
                String fileName = zipEntry.getName();

                int pattern = readPattern(fileName);
                if (pattern == TEXT) {
                    InputStream stream = zipFile.getInputStream(zipEntry);
                    ExtDataInput in = new ExtDataInput(new LEDataInputStream(stream));
                    // The header is read through wrappers around stream, and the parser or raw
                    // hash below goes on with that same stream.
                    int fileHead = in.readInt();
                    // 二进制XML处理
                    if (fileHead == CHUNK_AXML_FILE) {
                        if (resContentMap != null) {
                            List<BitSet> hashList = null;
                            try {
                                // A parse failure leaves hashList null, so this file then adds
                                // only its two name hashes below.
                                hashList = new AXmlResourceParser(stream, resContentMap).parse();
                            } catch (Exception e) {
                            }
                            // 更新hash值
                            if (hashList != null && hashList.size() > 0) {
                                for (BitSet bitSet : hashList) {
                                    modifyHashArr(hashValue, bitSet);
                                }
                            }
                        } else {
                            // 逐字处理
                            modifyHashArr(hashValue, hashMethod(stream));
                        }
                    }
                    // 文本XML处理
                    else if (fileHead == XML_FILE) {
                        // Text XML is reopened so that hashing starts at the top of the entry.
                        // Each line votes separately, so reordering lines leaves the sums
                        // unchanged.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                zipFile.getInputStream(zipEntry)));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            BitSet lineHash = hashMethod(line);
                            modifyHashArr(hashValue, lineHash);
                        }

                    }

                    // Every TEXT entry, whatever its header, adds a hash of name plus uncompressed
                    // size and one of the name alone; a 1200-byte "res/layout/main.xml" hashes
                    // "res/layout/main.xml1200".
                    BitSet nameHash = hashMethod(fileName + String.valueOf(zipEntry.getSize()));
                    modifyHashArr(hashValue, nameHash);

                    BitSet diffHash = hashMethod(fileName);
                    modifyHashArr(hashValue, diffHash);

                } else if (pattern == BINARY) {
                    InputStream stream = zipFile.getInputStream(zipEntry);
                    BitSet contentHash = hashMethod(stream);
                    stream.close();
                    modifyHashArr(hashValue, contentHash);

                    BitSet nameHash = hashMethod(fileName + String.valueOf(zipEntry.getSize()));
                    modifyHashArr(hashValue, nameHash);

                    BitSet diffHash = hashMethod(fileName);
                    modifyHashArr(hashValue, diffHash);

                } else if (pattern == NAME_ONLY) {
                    BitSet nameHash = hashMethod(fileName + String.valueOf(zipEntry.getSize()));
                    modifyHashArr(hashValue, nameHash);
                    BitSet diffHash = hashMethod(fileName);
                    modifyHashArr(hashValue, diffHash);

                } else if (pattern == BINARY_ONLY) {
                    InputStream stream = zipFile.getInputStream(zipEntry);
                    modifyHashArr(hashValue, hashMethod(stream));
                    stream.close();
                } else if (pattern == UNITY3D_FILE) {
                    try {
                        // Unity objects go into the collector set, not the counters, so an object
                        // seen in several files votes once.
                        getU3DHash(new AssetFile(zipFile, zipEntry), collector);
                    } catch (Exception e) {
                    }
                }
            }
        }
        zipFile.close();

        // 如果是Unity3D，则读取Asset文件hash
        if (IS_UNITY3D && collector != null) {
            for (BitSet bitSet : collector) {
                modifyHashArr(hashValue, bitSet);
            }
        }
        return hashValue;
    }

    /**
     * 直接从解压目录中读取
     */
    public static BitSet calApkHashFromFile(String apkDir) throws IOException {
        // Walks an unpacked package directory depth-first with an explicit stack and sets
        // IS_UNITY3D for later calApkHash calls. It turns counts into bits, where only a positive
        // count sets a bit, and returns null when the directory is missing.
        BitSet hStringBuf = new BitSet(HASH_SIZE);
        int[] hash = new int[HASH_SIZE];
        File file = new File(apkDir);
        if (file.exists()) {
            // 首先判断是否为Unity3D
            File unityFile = new File(apkDir + "/assets/bin/Data/unity default resources");
            IS_UNITY3D = unityFile.exists();

            // 遍历文件
            Stack<File> dirStack = new Stack<File>();
            dirStack.push(file);
            while (!dirStack.isEmpty()) {
                File openFile = dirStack.pop();
                File[] fileArr = openFile.listFiles();
                for (File subFile : fileArr) {
                    if (subFile.isDirectory()) {
                        dirStack.push(subFile);
                    } else {
                        String fileName = subFile.getName();
                        // The relative path, such as "res/layout/main.xml", has the zip-entry form
                        // readPattern expects, while fileName keeps only the last component for
                        // name hashes.
                        String strippedPath = file.toURI().relativize(subFile.toURI()).getPath();
                        int pattern = readPattern(strippedPath);
                        if (pattern != IGNORE) {
                            InputStream stream = new FileInputStream(subFile);
                            if (pattern == TEXT) {
                                BufferedReader reader = new BufferedReader(new FileReader(subFile));
                                String line = "";
                                while ((line = reader.readLine()) != null) {
                                    BitSet lineHash = Md5Hash.hash128(line);
                                    modifyHashArr(hash, lineHash);
                                }
                                // Here only the bare file name is hashed, without path or size,
                                // unlike calApkHash.
                                BitSet nameHash = Md5Hash.hash128(fileName);
                                modifyHashArr(hash, nameHash);
                                reader.close();
                            } else if (pattern == BINARY) {
                                BitSet contentHash = Md5Hash.hash128(stream);
                                modifyHashArr(hash, contentHash);
                                BitSet nameHash = Md5Hash.hash128(fileName);
                                modifyHashArr(hash, nameHash);
                            } else if (pattern == NAME_ONLY) {
                                BitSet nameHash = Md5Hash.hash128(fileName);
                                modifyHashArr(hash, nameHash);
                            } else if (pattern == BINARY_ONLY) {
                                modifyHashArr(hash, Md5Hash.hash128(stream));
                            }
                            stream.close();
                        }
                    }
                }
            }

            // Counts {3, -1, 0} set only bit 0; a zero count leaves its bit clear.
            for (int i = 0; i < hash.length; i++) {
                if (hash[i] > 0) hStringBuf.set(i);
            }
            return hStringBuf;
        } else {
            return null;
        }
    }

    /**
     * 二进制xml反编译
     */
    private static Map<Integer, ResContent> decodeARSC(String apkFile) throws IOException {
        // Returns null when the package has no resources.arsc, which makes calApkHash hash binary
        // XML raw; finally closes the zip even if decoding throws.
        Map<Integer, ResContent> ret = null;
        ZipFile zipFile = new ZipFile(apkFile);
        try {
            ZipEntry zipEntry = zipFile.getEntry("resources.arsc");
            if (zipEntry != null) {
                InputStream stream = zipFile.getInputStream(zipEntry);
                ret = ARSCDecoder.decode(stream);
            }
        } finally {
            zipFile.close();
        }
        return ret;
    }

    /**
     * Runs the binary XML parser on each TEXT entry with a compiled header and discards both the
     * result and any parse error; nothing is hashed or returned.
     */
    public static void getStrings(String apkFile) throws IOException {
        // 反编译
        Map<Integer, ResContent> resContentMap = decodeARSC(apkFile);

        // 遍历所有apk文件
        ZipFile zipFile = new ZipFile(apkFile);
        Enumeration<?> enumeration = zipFile.entries();
        while (enumeration.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
            if (!zipEntry.isDirectory()) {
                String fileName = zipEntry.getName();

                int pattern = readPattern(fileName);
                if (pattern == TEXT) {
                    InputStream stream = zipFile.getInputStream(zipEntry);
                    ExtDataInput in = new ExtDataInput(new LEDataInputStream(stream));
                    int fileHead = in.readInt();
                    // 二进制XML处理
                    if (fileHead == CHUNK_AXML_FILE) {
                        if (resContentMap != null) {
                            try {
                                new AXmlResourceParser(stream, resContentMap).parse();
                            } catch (Exception e) {
                            }

                        }
                    }
                }
            }
        }
        zipFile.close();
    }

    private static void getU3DHash(AssetFile file, Set<BitSet> collector) throws IOException {
        // load runs before the stream and paths are used. Each path of nonzero length passes the
        // one shared stream and its length to Md5Hash.hash128 in getPaths order, and equal hashes
        // collapse in the set.
        file.load();
        InputStream is = file.getInputStream();
        for (ObjectPath path : file.getPaths()) {
            if (path.getLength() == 0) continue;
            BitSet hash = Md5Hash.hash128(is, path.getLength());
            collector.add(hash);
        }
        is.close();
    }

    private static BitSet hashMethod(InputStream stream) {
        return Md5Hash.hash128(stream);
    }

    private static BitSet hashMethod(String text) {
        return Md5Hash.hash128(text);
    }

    /**
     * hex表示的hash值
     */
    public static String hashToString(BitSet hash) {
        // Emits one uppercase hex digit per four bits of hash.size(), highest group first. Bits
        // 0..3 set as 1,0,1,1 give b = 1 + 4 + 8 = 13, and 13 + 0x41 - 0xA yields 'D'.
        StringBuilder sb = new StringBuilder();
        for (int index = hash.size() / 4 - 1; index >= 0; --index) {
            int b = 0;
            for (int i = 3; i >= 0; --i) {
                if (hash.get(index * 4 + i)) b += (int) Math.pow(2, i);
            }
            if (b < 0xA) {
                b += 0x30;
                sb.append((char) b);
            } else {
                b += 0x41;
                sb.append((char) (b - 0xA));
            }
        }
        return sb.toString();
    }

    private static void modifyHashArr(int[] hashArr, BitSet hashField) {
        if (hashField == null) {
            return;
        }
        // Each position of the remapped hash adds 1 if set and subtracts 1 if clear; a null hash
        // is skipped entirely.
        BitSet newHash = reHash(hashField);
        for (int index = 0; index < newHash.size(); ++index) {
            if (newHash.get(index))
                hashArr[index] += 1;
            else
                hashArr[index] -= 1;
        }
    }

    /**
     * HASH_SIZE不为128时，用CityHash把hash重新映射为64bit
     */
    private static BitSet reHash(BitSet hash) {
        if (HASH_SIZE != 128) {
            // toByteArray stops at the highest set bit, so the byte count fed to CityHash depends
            // on the hash's leading zeros.
            byte[] battr = toByteArray(hash);
            hash = CityHash.hash64(battr);
        }
        return hash;
    }

    /**
     * Checks run in a fixed order: noise paths, then the manifest, then res/, then assets/, then
     * any other path containing ".lua". So "res/drawable/ic_launcher.png" is ignored via "/ic_",
     * "res/values/strings.xml" is TEXT, "res/drawable/bg.png" is BINARY and "lib/armeabi/x.so" is
     * IGNORE.
     */
    private static int readPattern(String fileName) {
        // 无用数据
        if (noiseWordPattern.matcher(fileName).find()) {
            return IGNORE;
        }
        // 编译xml
        if (fileName.equals("AndroidManifest.xml")) {
            return TEXT;
        }
        // res资源文件
        else if (fileName.startsWith("res/")) {
            if (xmlFilePattern.matcher(fileName).matches()) {
                return TEXT;
            } else {
                return BINARY;
            }
        }
        // assets资源文件
        else if (fileName.startsWith("assets/")) {
            if (IS_UNITY3D) {
                // unity3d不应计入assets内不影响游戏功能的文件
                if (fileName.contains(".resS") || fileName.contains("libs/")
                        || fileName.contains("/sharedassets")
                        || fileName.contains("/Managed")
                        || fileName.contains("unity default resources")) {
                    return IGNORE;
                } else {
                    // Inside /bin/Data, "assets/bin/Data/app.info" has an extension and is BINARY,
                    // while "assets/bin/Data/level0" has none and is parsed as a Unity asset.
                    if (fileName.contains("/bin/Data")) {
                        Pattern filePattern = Pattern.compile("\\.\\w+$");
                        if (filePattern.matcher(fileName).find()) {
                            return BINARY;
                        } else {
                            return UNITY3D_FILE;
                        }
                    } else {
                        return BINARY;
                    }
                }
            } else {
                return BINARY;
            }
        } else if (fileName.contains(".lua")) {
            return NAME_ONLY;
        }
        return IGNORE;
    }

    /**
     * 读取分割资源文件
     */
    private static void readSplitedAssetsFile(String apkFile, Set<BitSet> collector) throws IOException {
        // Probes sharedassets0, 1, ... in turn. Each index uses the whole .assets file if present,
        // else gathers .split0, .split1, ... up to the first gap. The loop stops at the first
        // index with neither, so sharedassets0.assets plus sharedassets1.assets.split0 and .split1
        // are read, then index 2 ends it.
        ZipFile zipFile = new ZipFile(apkFile);
        int i = 0;
        while (true) {
            boolean hasFile = false;
            ZipEntry entry = zipFile.getEntry("assets/bin/Data/sharedassets" + i + ".assets");
            if (entry == null) {
                // 没有找到未分割的,尝试找分割的
                List<ZipEntry> list = new ArrayList<ZipEntry>();
                int j = 0;
                while (true) {
                    entry = zipFile.getEntry("assets/bin/Data/sharedassets" + i + ".assets.split" + j);
                    if (entry == null) {
                        break;
                    } else {
                        list.add(entry);
                        hasFile = true;
                        j++;
                    }
                }

                if (hasFile) {
                    try {
                        AssetFile file = new AssetFile(zipFile, list);
                        getU3DHash(file, collector);
                    } catch (Exception e) {
                    }

                }
            } else {
                try {
                    AssetFile file = new AssetFile(zipFile, entry);
                    getU3DHash(file, collector);
                    hasFile = true;
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    // A failure on a whole file still advances the index, so later sharedassets
                    // files are still read.
                    hasFile = true;
                }
            }
            if (hasFile)
                i++;
            else
                break;
        }
        zipFile.close();
    }

    private static byte[] toByteArray(BitSet obj) {
        // Packs bits big-endian: bit i goes to bit i % 8 of the (i / 8)-th byte from the end. With
        // highest set bit 8, two bytes result, with bit 8 in bytes[0] and bit 0 in bytes[1].
        byte[] bytes = new byte[(obj.length() + 7) / 8];
        for (int i = 0; i < obj.length(); i++) {
            if (obj.get(i)) {
                bytes[bytes.length - i / 8 - 1] |= 1 << (i % 8);
            }
        }
        return bytes;
    }

    /**
     * 判断是否为unity
     */
    public boolean isUnity() {
        // Reads the static flag, so any instance reports what the latest calApkHashFromFile run
        // found.
        return IS_UNITY3D;
    }

}
