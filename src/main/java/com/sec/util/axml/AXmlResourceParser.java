/*
 * Rebuilds the full binary XML by writing the consumed chunk type back in front of the remaining
 * bytes, then walks it with pxb's AxmlParser. Each start tag becomes a text of its name and its
 * name=value attributes, and one MD5 BitSet per tag is added in document order. Reference
 * attributes found in the ARSC map are replaced by key:value, so the hash follows the resolved
 * resource and not its raw id.
 */
package com.sec.util.axml;

import com.sec.util.hash.Md5Hash;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import pxb.android.axml.AxmlParser;
import pxb.android.axml.NodeVisitor;

/**
 * 二进制XML：调用者已读过首个int（块类型0x00080003），这里读余下部分。
 */
public class AXmlResourceParser {

    private static final int CHUNK_AXML_FILE = 0x00080003;

    private final InputStream in;
    private final Map<Integer, ResContent> resContentMap;

    public AXmlResourceParser(InputStream in, Map<Integer, ResContent> resContentMap) {
        this.in = in;
        this.resContentMap = resContentMap;
    }

    /**
     * 每个元素一个MD5：元素名加上各属性的名称和值，引用经资源表解析。
     */
    public List<BitSet> parse() throws IOException {
        byte[] rest = in.readAllBytes();
        // Four extra bytes hold the chunk type, little-endian like the rest of the file.
        ByteBuffer data = ByteBuffer.allocate(rest.length + 4).order(ByteOrder.LITTLE_ENDIAN);
        data.putInt(CHUNK_AXML_FILE).put(rest);
        AxmlParser parser = new AxmlParser(data.array());
        List<BitSet> hashes = new ArrayList<BitSet>();
        int event;
        while ((event = parser.next()) != AxmlParser.END_FILE) {
            if (event != AxmlParser.START_TAG) {
                continue;
            }
            StringBuilder element = new StringBuilder(parser.getName());
            for (int i = 0; i < parser.getAttrCount(); i++) {
                element.append(' ').append(parser.getAttrName(i)).append('=');
                Object value = parser.getAttrValue(i);
                // A non-reference attribute, or a reference with no map entry, is appended as its
                // raw value.
                ResContent res = parser.getAttrType(i) == NodeVisitor.TYPE_REFERENCE
                        ? resContentMap.get(value) : null;
                element.append(res == null ? value : res.getName() + ":" + res.getValue());
            }
            hashes.add(Md5Hash.hash128(element.toString()));
        }
        return hashes;
    }
}
