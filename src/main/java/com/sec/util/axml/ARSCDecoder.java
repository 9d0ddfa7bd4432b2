/*
 * Parses the whole table with apk-parser's ResourceTableParser and flattens it into a map keyed by
 * full resource id. Package ids 1 to 255 are tried in turn, and every non-null entry of every type
 * chunk is keyed as package<<24 | type<<16 | index. Several configurations of one resource
 * therefore share a key, and putIfAbsent keeps the first one.
 */
package com.sec.util.axml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.dongliu.apk.parser.parser.ResourceTableParser;
import net.dongliu.apk.parser.struct.resource.ResourceEntry;
import net.dongliu.apk.parser.struct.resource.ResourcePackage;
import net.dongliu.apk.parser.struct.resource.ResourceTable;
import net.dongliu.apk.parser.struct.resource.Type;

/**
 * 解析resources.arsc：资源id到名称和值的映射，取每个资源第一个出现的配置。
 */
public class ARSCDecoder {

    /**
     * 无法解析时返回null。
     */
    public static Map<Integer, ResContent> decode(InputStream in) {
        try {
            // The whole stream is read into memory; closing it is left to the caller.
            ResourceTableParser parser = new ResourceTableParser(ByteBuffer.wrap(in.readAllBytes()));
            parser.parse();
            ResourceTable table = parser.getResourceTable();
            Map<Integer, ResContent> result = new HashMap<Integer, ResContent>();
            for (int pkgId = 1; pkgId <= 0xFF; pkgId++) {
                ResourcePackage pkg = table.getPackage((short) pkgId);
                if (pkg == null) {
                    continue;
                }
                for (List<Type> types : pkg.getTypesMap().values()) {
                    for (Type type : types) {
                        for (int index = 0; index < type.getOffsets().length; index++) {
                            ResourceEntry entry = type.getResourceEntry(index);
                            if (entry != null) {
                                // Example: package 0x7f, type 0x02 and entry 5 give 0x7f020005.
                                int id = pkgId << 24 | type.getId() << 16 | index;
                                result.putIfAbsent(id, new ResContent(entry.getKey(),
                                        entry.toStringValue(table, Locale.ROOT)));
                            }
                        }
                    }
                }
            }
            return result;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
