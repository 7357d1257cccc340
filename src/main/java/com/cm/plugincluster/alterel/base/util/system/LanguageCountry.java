package com.cm.plugincluster.alterel.base.util.system;

/**
 * A language with an optional country, e.g. "zh" + "CN" or "en" + "".
 */
public class LanguageCountry {
    public static final String LANGUAGE_OPTION_ZH = "zh";
    public static final String COUNTRY_OPTION_CN = "CN";

    private final String language;
    private final String country;

    public LanguageCountry(String language, String country) {
        this.language = language == null ? "" : language;
        this.country = country == null ? "" : country;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Example: "zh_CN", or "en" when there is no country.
     */
    public String getLanguageWithCountry() {
        if (country.length() == 0) {
            return language;
        }
        return language + "_" + country;
    }
}
