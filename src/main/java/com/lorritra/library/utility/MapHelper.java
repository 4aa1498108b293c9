/*
 * Joins map entries into key=value pairs separated by '&', URL-encoding only the values. A null or
 * empty map yields null.
 */
package com.lorritra.library.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class MapHelper {
    /**
     * 把Map转换成Url参数
     */
	public static String toUrlParams(Map<String, String> params,String encode){
		if(params==null || params.size()==0)
			return null;
		
		StringBuilder b = new StringBuilder();
		
		for(String key : params.keySet())
		{
			String value = StringHelper.nullValue(params.get(key), "");	
			try {
				// A null value becomes an empty string; an unsupported charset is printed and
				// leaves the value unencoded.
				value = URLEncoder.encode(value,encode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			b.append(key);
			b.append('=');
			b.append(value);
			b.append('&');
		}
		
		b.deleteCharAt(b.length()-1);
		
		return b.toString();
	}
}
