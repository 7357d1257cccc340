package com.alterel.hpsharelib.cloudconfig;

import android.content.Context;
import android.text.TextUtils;

import com.keniu.security.AppContextHolder;

/**
 * Reads the cloud settings that the app keeps on the device, in the "cloud_config" preferences
 * under "section.key". Downloading them is done elsewhere.
 */
public class CloudCfgDataWrapper {

    /**
     * The stored value, or def when it is absent or empty.
     */
    public static String getCloudCfgStringValue(String section, String key, String def) {
        String value = AppContextHolder.getContext()
                .getSharedPreferences("cloud_config", Context.MODE_PRIVATE)
                .getString(section + "." + key, null);
        return TextUtils.isEmpty(value) ? def : value;
    }
}
