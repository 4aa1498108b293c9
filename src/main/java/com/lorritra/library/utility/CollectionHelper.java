/*
 * Null-tolerant array search and list slicing; each indexOf returns the first matching position,
 * or -1 when there is no match or the array is null or empty.
 */
package com.lorritra.library.utility;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class CollectionHelper {
    public static int indexOf(int[] source, int dest) {
        if (source == null || source.length == 0)
            return -1;
        for (int i = 0; i < source.length; i++) {
            if (dest == source[i])
                return i;
        }
        return -1;
    }

    public static <T> int indexOf(T[] source, T dest) {
        if (source == null || source.length == 0)
            return -1;
        for (int i = 0; i < source.length; i++) {
            if (dest.equals(source[i]))
                return i;
        }
        return -1;
    }

    public static <T> int indexOf(T[] source, T dest, Comparator<T> comparator) {
        if (source == null || source.length == 0)
            return -1;
        for (int i = 0; i < source.length; i++) {
            // A match means compare returns 0, with dest passed as the first argument.
            if (comparator.compare(dest, source[i]) == 0)
                return i;
        }
        return -1;
    }

    /**
     * Clamps count to what remains after index; e.g. with size 5, index 3 and count 4 the result
     * holds elements 3 and 4. It returns null instead of an empty list when nothing remains, and
     * the result is a subList view backed by source.
     */
    public static <T> List<T> take(List<T> source, int index, int count) {
        if (source == null)
            return null;
        if (index + count > source.size()) {
            count = source.size() - index;
        }
        if (count <= 0)
            return null;
        return source.subList(index, index + count);
    }

    public static boolean isNullOrEmpty(Collection<?> object) {
        return object == null || object.size() == 0;
    }
}
