/*
 * Immutable key and string value pair that ARSCDecoder fills and AXmlResourceParser reads to
 * resolve references.
 */
package com.sec.util.axml;

/**
 * resources.arsc中的一个资源：名称和值。
 */
public class ResContent {

    private final String name;
    private final String value;

    public ResContent(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
