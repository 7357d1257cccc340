// Stand-in for the push message usage report: it only logs the message id instead of reporting it to a server.
package com.alterel.weather.sdk.news;

/** Logs that a push message opened the news page; no report reaches a server. */
class PushMsgReporter {

    static void report(String msgId) {
        NewsLog.log("push msg opened: " + msgId);
    }

}
