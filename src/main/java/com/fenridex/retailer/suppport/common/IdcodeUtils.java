/*
 * Pulls identification codes out of scanned text, then checks and slices them by length. Only 20
 * and 58 characters are accepted, and only 58-character codes are shortened or yield a product
 * number.
 */
package com.fenridex.retailer.suppport.common;

import android.text.TextUtils;

import com.lorritra.library.utility.StringHelper;

public class IdcodeUtils {

    /**
     * 处理带有网址的二维码，取出其中的码
     * @param code
     * @return
     */
    public static String getCodeWithHttp(String code){
        if(TextUtils.isEmpty(code))
            return "";
        code = code.trim();
        // Line breaks and parentheses are removed anywhere in the text, not only at its ends.
        if(code.contains("\n"))
            code = code.replace("\n","");
        if(code.contains("\r"))
            code = code.replace("\r", "");
        if (code.contains("("))
            code = code.replace("(", "");
        if (code.contains(")"))
            code = code.replace(")", "");
        // Keeps the text between the first "?" and the next one, then between the first "=" and
        // the next, so prefix?key=VALUE yields VALUE.
        if (code.contains("?"))
            code = code.split("\\?", -1)[1];
        if (code.contains("="))
            code = code.split("=", -1)[1];
        else {
            // Text with no "=" that contains http yields its last "/" segment. Split drops
            // trailing empty parts, so a trailing slash still gives the segment before it.
            if(code.contains("http")){
                String[] url = code.split("/");
                code = url[url.length - 1];
            }
        }

        return code;
    }

    /**
     * 验证规则 20位 或 58位 都可以
     * @param idcode
     * @return
     */
    public static boolean isValid(String idcode) {
        if (StringHelper.isNullOrEmpty(idcode)){
            return false;
        }
        int length = idcode.length();
        if (length == 20 || length == 58)
            return true;
        else
            return false;
    }

    public static boolean isScanCodeValid(String idcode){
        return true;
    }

    public static int getBoxCount(String idcode){
        return 1;
    }

    public static String getIdcode(String idcode) {
        int length = idcode.length();
        if (length == 58){
            idcode = StringHelper.endString(idcode, 20);
        }
        return idcode;
    }

    public static String getProductNo(String idcode) {
        int length = idcode.length();
        if(length == 58 ){
            // Returns the eight characters at indexes 8 through 15.
            return idcode.substring(8,16);
        }
        return "";
    }

}
