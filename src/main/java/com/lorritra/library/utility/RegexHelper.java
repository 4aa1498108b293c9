package com.lorritra.library.utility;

import java.util.regex.Pattern;

/**
 * Input format checks.
 */
public class RegexHelper {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** True for an 11-digit mainland mobile number: 1, then 3-9, then nine digits. */
    public static boolean isMobileValid2(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
