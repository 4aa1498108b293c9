/*
 * Formats numeric text with locale grouping separators, returning "" for blank input or text that
 * cannot be parsed.
 */
package com.fenridex.retailer.suppport.common;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * 数字千分位格式化
 */
public class NumberThousandHelper {

	public static boolean isEmpty(String s) {

		return null == s || s.trim().length() == 0;
	}

	
    /**
     * 数字转换成千分位显示(没有小数位)
     * @param sNumberIn 数字
     * @return            千分位数字
     */
	public static String num2thousand(String sNumberIn) {

		if (isEmpty(sNumberIn)) {
			return "";
		}

		String sNumberOut = "";

		// Uses the default-locale parser, which reads a leading number; for example, "1234567.5"
		// becomes 1234567.5.
		NumberFormat nf = NumberFormat.getInstance();
		try {
			Number nb = nf.parse(sNumberIn);
			
			// Rounds half-even to a whole number, so 1234567.5 gives "1,234,568".
			DecimalFormat df = new DecimalFormat("#,###");
			sNumberOut = df.format(nb);	
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return sNumberOut;
	}
	
	
    /**
     * 数字转换成千分位显示(两位小数)
     * @param sNumberIn 数字
     * @return            千分位数字
     */
	public static String num2thousand00(String sNumberIn) {

		if (isEmpty(sNumberIn)) {
			return "";
		}

		String sNumberOut = "";

		NumberFormat nf = NumberFormat.getInstance();
		try {
			Number nb = nf.parse(sNumberIn);
			
			// Always shows two decimals, so 0.5 gives "0.50" and 1234.5 gives "1,234.50".
			DecimalFormat df = new DecimalFormat("#,##0.00");
			sNumberOut = df.format(nb);	
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return sNumberOut;
	}
	
}
