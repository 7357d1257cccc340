package com.alterel.ui.app.utils;

import android.content.Context;

import com.alterel.hpsharelib.base.util.net.NetworkUtil;

public class MarketUtils {

    /**
     * Opens the store page at url; does nothing when no app can show it.
     */
    public static void openMarket(Context context, String url) {
        NetworkUtil.jumpBrowserByCMCM(url, context);
    }
}
