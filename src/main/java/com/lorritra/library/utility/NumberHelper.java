/*
 * Converts arbitrary objects to double, int or long, falling back to a default. Null and empty
 * strings give the default, and boxed numbers of the listed types are unboxed directly. Anything
 * else goes through toString, has its commas stripped and is parsed as a double, with the default
 * used on any parse failure. The one-argument overloads use zero as the default.
 */
package com.lorritra.library.utility;

public class NumberHelper {
	/** 把指定的对象转换为双精度浮点数，如果对象为空，则返回0 */
    public static double toDouble(Object ovalue) {
        return toDouble(ovalue, 0d);
    }

    /** 把指定对象转换为double，如果为null，则返回指定的默认值defval */
    public static double toDouble(Object ovalue, double defval) {
        if (ovalue == null) {
            return defval;
        }

        // Only a Double is unboxed directly; an Integer 5 goes through the string path, "5" → 5.0.
        if (ovalue instanceof Double) {
            return ((Double) ovalue).doubleValue();
        }
        else {
            String svalue = ovalue.toString();
            if ("".equals(svalue)) {
                return defval;
            }

            double result = defval;
            // Commas are removed wherever they appear: "1,234.5" → 1234.5, and also "1,2" → 12.
            svalue = svalue.replace(",", "");
            try {
                result = Double.parseDouble(svalue);
            }
            catch (RuntimeException ex)
            {
                result = defval;
            }

            return result;
        }
    }

    /** 把指定对象转换为整数，如果对象为空，则返回0 */
    public static int toInt(Object ovalue) {
        return toInt(ovalue, 0);
    }

    /** 把指定对象转换为整数，如果对象为null，则返回指定的默认值defval */
    public static int toInt(Object ovalue, int defval) {
        if (ovalue == null) {
            return defval;
        }

        if (ovalue instanceof Integer) {
            return ((Integer) ovalue).intValue();
        }

        // A Long outside the int range wraps when narrowed. A Double truncates toward zero (3.9 →
        // 3), NaN gives 0, and huge values saturate at the int limits.
        if (ovalue instanceof Long) {
            return ((Long) ovalue).intValue();
        }

        if (ovalue instanceof Double) {
            return ((Double) ovalue).intValue();
        }
        else {
            String svalue = ovalue.toString();
            if ("".equals(svalue)) {
                return defval;
            }

            double result = defval;
            svalue = svalue.replace(",", "");
            try {
                result = Double.parseDouble(svalue);
            }
            catch (RuntimeException ex)
            {
                return defval;
            }

            // The cast truncates: "12.7" → 12, and "1e10" saturates to Integer.MAX_VALUE.
            return (int) result;
        }
    }

    /** 将指定对象转成长整数，如果对象为空，则为0。 */
    public static long toLong(Object ovalue) {
        return toLong(ovalue, 0l);
    }

    /** 把指定对象转换为长整数，如果对象为null，则返回指定的默认值defval */
    public static long toLong(Object ovalue, long defval) {
        if (ovalue == null) {
            return defval;
        }

        if (ovalue instanceof Integer) {
            return ((Integer) ovalue).intValue();
        }

        if (ovalue instanceof Long) {
            return ((Long) ovalue).longValue();
        }

        if (ovalue instanceof Double) {
            return ((Double) ovalue).longValue();
        }
        else {
            String svalue = ovalue.toString();
            if ("".equals(svalue)) {
                return defval;
            }

            double result = defval;
            svalue = svalue.replace(",", "");
            try {
                result = Double.parseDouble(svalue);
            }
            catch (RuntimeException ex)
            {
                return defval;
            }

            // Parsing through double loses precision above 2^53: "9007199254740993" →
            // 9007199254740992.
            return (long) result;
        }
    }
}
