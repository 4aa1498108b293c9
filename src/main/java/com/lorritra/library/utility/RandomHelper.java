package com.lorritra.library.utility;

import java.util.Random;

/**
 * Random values.
 */
public class RandomHelper {
    private static final Random RANDOM = new Random();

    /** A string of the given number of random decimal digits (leading zeros kept). */
    public static String getRandomNumber(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(RANDOM.nextInt(10));
        return b.toString();
    }
}
