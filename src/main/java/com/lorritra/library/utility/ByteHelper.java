/*
 * Joins bytes as signed decimals; e.g. {1, -2} with "," gives "1,-2". The trailing separator is
 * trimmed, and null or empty input gives "".
 */
package com.lorritra.library.utility;

public class ByteHelper {
    public static String toString10(byte[] bytes, String separator) {
        if (bytes == null || bytes.length == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(b);
            sb.append(separator);
        }
        sb.setLength(sb.length() - separator.length());
        return sb.toString();
    }
}
