// Stand-in for the afinal library (net.tsz.afinal), not served by any registry; written from the app's calls.
package net.tsz.afinal.http;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/** Form parameters of a FinalHttp post, in the order put. */
public class AjaxParams {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /** A null key or value is not sent; putting a key again replaces its value. */
    public void put(String key, String value) {
        if (key != null && value != null) params.put(key, value);
    }

    /** The parameters as a UTF-8 form body. */
    public RequestBody toBody() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) form.add(entry.getKey(), entry.getValue());
        return form.build();
    }
}
