/*
 * Builds the query part of FAQ page addresses from a topic, the app's selected language and, when
 * asked, the app's own version code from the package manager.
 */
package com.alterel.hpsharelib.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alterel.hpsharelib.configmanager.ServiceConfigManager;
import com.keniu.security.AppContextHolder;

public class UrlParamBuilder {

    /**
     * The query of a FAQ page address, e.g. "?topic=charge&lang=en_US&ver=12". The version of the
     * app is added when withVersion is true.
     */
    public static String getFAQParam(String topic, boolean withVersion) {
        Context context = AppContextHolder.getContext();
        // Uri.Builder encodes each value, so a topic that holds spaces or ampersands stays one
        // parameter.
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("topic", topic)
                .appendQueryParameter("lang", ServiceConfigManager.getInstanse(context)
                        .getLanguageSelected(context).getLanguageWithCountry());
        if (withVersion) {
            builder.appendQueryParameter("ver", String.valueOf(getVersionCode(context)));
        }
        return "?" + builder.build().getEncodedQuery();
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup of the app's own package fails, the version goes out as 0.
            return 0;
        }
    }
}
