/*
 * Derives a locale from a game ID and registers it for that game with the operations SDK's I18N.
 * Two characters at indexes 4 and 5 of the ID form a code that is looked up in the enum table. IDs
 * that are empty or whose length is not 10 or 11, and codes not in the table, give English.
 */
package com.garbelix.sdk.unity;

import android.text.TextUtils;

import com.garbelix.i18n.I18NItem;
import com.garbelix.operations.OperationsSDK;

public class OPSI18NFix {

    public static void fixI18N(String gameID) {
        String locale = I18NFixHelper.getLocaleByGameId(gameID);
        OperationsSDK.sharedInstance().getI18N().add(gameID, locale);
    }

    private enum I18NFixHelper {
        EN("01", "en"),
        TW("02", "zh-rTW"),
        DE("05", "de"),
        FR("06", "fr"),
        RU("07", "ru"),
        JP("08", "ja"),
        ES("09", "es"),
        TH("10", "th"),
        ID("11", "in-rID"),
        IT("12", "it"),
        KO("13", "ko"),
        VN("15", "vi"),
        TR("16", "tr-rTR"),
        ARB("18", "ar"),
        CN("19", "zh-rCN"),
        PT("22", "pt"),
        UA("24", "uk-rUA");

        I18NFixHelper(String code, String locale) {
            this.code = code;
            this.locale = locale;
        }

        public String getCode() {
            return code;
        }

        public String getLocale() {
            return locale;
        }

        private String code;
        private String locale;

        public static String getLocaleByGameId(String gameId) {
            if (!verifyGameId(gameId)) {
                // An invalid ID takes the locale of I18NItem.EN, while an unknown code takes this
                // enum's own EN value.
                return I18NItem.EN.getLocale();
            }
            // For an ID of length 10 such as "abcd08wxyz", the substring is "08", which maps to
            // "ja". The length check guarantees index 6 exists.
            return getLocaleByCode(gameId.substring(4, 6));
        }

        private static boolean verifyGameId(String gameId) {
            if (TextUtils.isEmpty(gameId)) {
                return false;
            }
            // Only the length is checked; the code characters are not checked to be digits.
            boolean isMobile = gameId.length() == 10 || gameId.length() == 11;
            return isMobile;
        }

        private static String getLocaleByCode(String code) {
            for (I18NFixHelper helper : values()) {
                // Linear scan over the table; the first entry whose code matches decides the
                // locale.
                if (helper.code.equals(code)) return helper.locale;
            }
            return I18NFixHelper.EN.locale;
        }
    }
}
