package com.lorritra.library.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in a private SharedPreferences file.
 */
public class SharedManager {
    private SharedPreferences preferences;

    public SharedManager(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The saved value, or null when the key is absent. */
    public String getValueByKey(String key) {
        return preferences.getString(key, null);
    }

    /** Saves asynchronously; later reads see the value at once. */
    public void saveValueByKey(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
