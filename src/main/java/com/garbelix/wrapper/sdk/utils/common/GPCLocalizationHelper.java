package com.garbelix.wrapper.sdk.utils.common;

import android.content.Context;

import java.util.Locale;

/**
 * Localised strings. The project ships one set of strings, so gameID does not change the lookup.
 */
public class GPCLocalizationHelper {

    /**
     * @return the app's string resource named key, or "" when there is none
     */
    public static String localStringByKey(Context context, String gameID, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static boolean isArabic() {
        return "ar".equals(Locale.getDefault().getLanguage());
    }
}
