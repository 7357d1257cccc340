package com.alterel.hpsharelib.share;

import android.content.Intent;

import com.keniu.security.AppContextHolder;

public class ShareHelper {

    /**
     * How many activities can take shared text (ACTION_SEND of text/plain).
     */
    public static int getShareCount() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        return AppContextHolder.getContext().getPackageManager().queryIntentActivities(intent, 0).size();
    }
}
