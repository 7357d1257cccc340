package com.alterel.weather.sdk.news;

import android.util.Log;

/** Debug log of the news page. */
class NewsLog {

    static void log(String msg) {
        Log.d("NewsWeb", msg);
    }

}
