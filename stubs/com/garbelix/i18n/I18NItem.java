/*
 * Stand-in for the maker's I18N item list (part of its operations SDK, not of this project): the
 * default item only.
 */
package com.garbelix.i18n;

public enum I18NItem {
    EN("en");

    private final String locale;

    I18NItem(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }
}
