/*
 * Builds a URL by appending key=value pairs to a base in insertion order, URL-encoding only the
 * values, and produces the text each time toString is called.
 */
package com.misarel.promotion.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A URL with query parameters, in the order they were put, their values URL-encoded.
 */
public class URLBuilder {
    private final String base;
    /**
     * A LinkedHashMap keeps put order; putting a key again replaces its value but keeps its first
     * position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public URLBuilder(String base) {
        this.base = base;
    }

    public URLBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder url = new StringBuilder(base);
        char separator = base.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(separator).append(param.getKey()).append('=').append(encode(param.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            // A null value becomes an empty string, so put("k", null) yields "k=".
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
