package com.garbelix.wrapper.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Integer values kept in the SharedPreferences file of the given name.
 */
public class LocalStorage {

    private final SharedPreferences preferences;

    public LocalStorage(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or 0 when the key is absent
     */
    public int readInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void writeInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
