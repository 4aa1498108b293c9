package com.lorritra.library.utility;

import java.util.List;

/**
 * Null-safe string helpers.
 */
public class StringHelper {
    /** True for null and "". Whitespace is not empty. */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The last n characters, the whole text when it is shorter, and "" for null. */
    public static String endString(String s, int n) {
        if (s == null || n <= 0) return "";
        return s.length() <= n ? s : s.substring(s.length() - n);
    }

    /** The first n characters, the whole text when it is shorter, and "" for null. */
    public static String startString(String s, int n) {
        if (s == null || n <= 0) return "";
        return s.length() <= n ? s : s.substring(0, n);
    }

    /** Joins the items with sep. A null list gives "" and null items count as "". */
    public static String toString(List<String> list, String sep) {
        if (list == null) return "";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) b.append(nullValue(sep, ""));
            b.append(nullValue(list.get(i), ""));
        }
        return b.toString();
    }

    /** The text itself, or defaultValue when it is null. */
    public static String nullValue(String s, String defaultValue) {
        return s == null ? defaultValue : s;
    }
}
