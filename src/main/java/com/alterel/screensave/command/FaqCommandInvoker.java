/*
 * Opens a help page about charging in an in-app web screen when invoked. It takes the host's
 * context or the application context, builds a query suffix for the charge topic, appends it to a
 * region-specific page address, and hands the address to the news web activity.
 */
package com.alterel.screensave.command;

import android.content.Context;

import com.alterel.hpsharelib.base.UrlParamBuilder;
import com.alterel.hpsharelib.base.util.system.ConflictCommons;
import com.alterel.weather.sdk.news.NewsWebActivity;
import com.cm.plugincluster.spec.CommandInvoker;
import com.keniu.security.AppContextHolder;
import com.yh.android.clean.R;

class FaqCommandInvoker implements CommandInvoker {

    final CommandHost owner;

    FaqCommandInvoker(CommandHost owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(Object... args) {
        // Fall back to the application context when the owner has none.
        Context context = this.owner.context;
        if (this.owner.context == null) {
            context = AppContextHolder.getContext().getApplicationContext();
        }
        if (context != null) {
            String faqUrl;
            String faqParam;
            // Both branches build the same query suffix; only the base page path differs by
            // region.
            if (ConflictCommons.isCNVersion()) {
                faqParam = UrlParamBuilder.getFAQParam("charge", true);
                faqUrl = "https://faq.example/app_cn/faq.php" + faqParam;
            } else {
                faqParam = UrlParamBuilder.getFAQParam("charge", true);
                faqUrl = "https://faq.example/app/faq.php" + faqParam;
            }
            NewsWebActivity.launchFromScreensaver(context, faqUrl, context.getString(R.string.a62));
        }
        // Always returns null, including when no context could be found and nothing is launched.
        return null;
    }
}
