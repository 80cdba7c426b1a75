package com.dorbebex.common.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters in insertion order. Entries with null values are never sent.
 */
public class ParameterMap<T> extends LinkedHashMap<String, T> {

    private static final long serialVersionUID = 1L;

    /**
     * The URL-encoded form body, in insertion order.
     */
    public String toFormString() {
        return toFormString(false);
    }

    /**
     * With sort, the entries sorted by key as plain {@code key=value} pairs (the text that is
     * signed); without, the same as {@link #toFormString()}.
     */
    public String toFormString(boolean sort) {
        // TreeMap orders keys by UTF-16 code units, so "B" sorts before "a"; a null key throws
        // here.
        Map<String, T> map = sort ? new TreeMap<String, T>(this) : this;
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            // A null value drops the pair entirely rather than sending "key=".
            if (entry.getValue() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Numbers print as Java does: a Double 6 becomes "6.0".
            String value = String.valueOf(entry.getValue());
            if (sort) {
                // Sorted text is not encoded: {b=1, a=x y} gives "a=x y&b=1", unsorted
                // "b=1&a=x+y".
                builder.append(entry.getKey()).append('=').append(value);
            } else {
                builder.append(encode(entry.getKey())).append('=').append(encode(value));
            }
        }
        return builder.toString();
    }

    private static String encode(String text) {
        try {
            // Form encoding: a space becomes "+".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
