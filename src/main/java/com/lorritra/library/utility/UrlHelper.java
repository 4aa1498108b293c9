package com.lorritra.library.utility;

import java.util.Map;

public class UrlHelper {
    /**
     * Appends the UTF-8 encoded params after ? (or & when the url already has a query). A null or
     * empty map leaves the url unchanged.
     */
    public static String addParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) return url;
        String query = MapHelper.toUrlParams(params, "UTF-8");
        if (url.endsWith("?") || url.endsWith("&")) return url + query;
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }
}
