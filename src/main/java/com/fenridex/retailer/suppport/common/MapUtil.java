/*
 * Collects string pairs into a HashMap through chained addKeyValuePair calls; build returns that
 * same map instance.
 */
package com.fenridex.retailer.suppport.common;

import java.util.HashMap;
import java.util.Map;

public class MapUtil {

    private Map<String, String> mParams = null;

    public MapUtil() {
        mParams = new HashMap<>();
    }

    public MapUtil addKeyValuePair(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return mParams;
    }

}
