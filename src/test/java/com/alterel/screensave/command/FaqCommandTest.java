/*
 * Verifies that invoking the charge-FAQ command through CommanderManager starts NewsWebActivity
 * with a FAQ base URL plus the charge FAQ parameters and the title extra. The default base is used
 * first; once the app.cn_version system property is true and a CommandHost is constructed again,
 * the other base is expected. tearDown clears the property so later tests start from the default.
 */
package com.alterel.screensave.command;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alterel.hpsharelib.base.UrlParamBuilder;
import com.alterel.weather.sdk.news.NewsWebActivity;
import com.cm.plugincluster.spec.CommanderManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaqCommandTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next started activity from the shadow application, so each call consumes one start;
     * if nothing was started the intent is null and the first assertion fails on it.
     */
    private void assertOpened(String base) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(base + UrlParamBuilder.getFAQParam("charge", true), intent.getStringExtra("app_web_url"));
        assertEquals("a62", intent.getStringExtra("app_web_title"));
    }

    @After
    public void tearDown() {
        System.clearProperty("app.cn_version");
    }

    @Test
    public void commandOpensChargeFaqInEachBuild() {
        // Registered by the application at start.
        assertNull(CommanderManager.invokeCommandProblematic(CommandHost.COMMAND_CHARGE_FAQ));
        assertOpened("https://faq.example/app/faq.php");

        System.setProperty("app.cn_version", "true");
        // The new CommandHost is built only after the property is set, and the next assertion
        // expects the command invoked after that to use the app_cn base.
        new CommandHost(null);
        CommanderManager.invokeCommandProblematic(CommandHost.COMMAND_CHARGE_FAQ);
        assertOpened("https://faq.example/app_cn/faq.php");
    }
}
