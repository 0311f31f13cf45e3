/*
 * Stand-in for the maker's operations SDK, which is not part of this project: only its I18N
 * store, which keeps one locale per game ID.
 */
package com.garbelix.operations;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OperationsSDK {

    private static OperationsSDK instance;
    private final I18N i18N = new I18N();

    public static synchronized OperationsSDK sharedInstance() {
        if (instance == null) {
            instance = new OperationsSDK();
        }
        return instance;
    }

    public I18N getI18N() {
        return i18N;
    }

    public static class I18N {
        private final Map<String, String> locales = new HashMap<>();

        public void add(String gameID, String locale) {
            locales.put(gameID, locale);
            Log.i("OperationsSDK", "I18N " + gameID + " -> " + locale);
        }

        public String get(String gameID) {
            return locales.get(gameID);
        }
    }
}
