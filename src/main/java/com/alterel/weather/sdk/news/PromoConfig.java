package com.alterel.weather.sdk.news;

import com.alterel.hpsharelib.cloudconfig.CloudCfgDataWrapper;

/** The promo banner's settings from the cloud config, section "news_promo"; each falls back to its default when unset. */
class PromoConfig {

    private static final String SECTION = "news_promo";

    static boolean isEnabled() {
        return "true".equals(get("enabled", "false"));
    }

    static String getIconUrl() {
        return get("icon_url", "");
    }

    static String getTitle(String def) {
        return get("title", def);
    }

    static String getDescription(String def) {
        return get("description", def);
    }

    static String getButtonText(String def) {
        return get("button_text", def);
    }

    static String getStoreUrl(String def) {
        return get("store_url", def);
    }

    private static String get(String key, String def) {
        return CloudCfgDataWrapper.getCloudCfgStringValue(SECTION, key, def);
    }

}
