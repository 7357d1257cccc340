/*
 * Tests settings kept in SharedPreferences through ServiceConfigManager, UIConfigManager,
 * UrlParamBuilder and CloudCfgDataWrapper. Values are written, the managers are fetched again and
 * the values read back. Language and cloud values are set by writing the service_config and
 * cloud_config preferences directly.
 */
package com.alterel.hpsharelib.configmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alterel.hpsharelib.base.UrlParamBuilder;
import com.alterel.hpsharelib.cloudconfig.CloudCfgDataWrapper;
import com.cm.plugincluster.alterel.base.util.system.LanguageCountry;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedSettingsReadBackWithDefaultsBefore() {
        ServiceConfigManager service = ServiceConfigManager.getInstanse(context);
        UIConfigManager ui = UIConfigManager.getInstanse(context);
        // Before anything is stored, night mode runs from 22:0 to 7:0, no contact type is chosen
        // (-1) and no clearing time is recorded (0).
        assertEquals("22:0-7:0", time(service));
        assertEquals(-1, ui.getFeedbackChooseConnectType());
        assertEquals(0, ui.getLastClearWebViewTime());

        // The stored text has stray spaces and leading zeros, yet it reads back as 23:5-6:45
        // below.
        service.setNightModeTime("23:05- -6:45");
        service.setLastFeedbackContactForCn("qq 123");
        service.setLastFeedbackContactForEmail("a@b.example");
        ui.setFeedbackChooseConnectType(2);
        ui.setLastClearWebViewTime(1234L);

        // The managers are fetched again before the values are read back.
        service = ServiceConfigManager.getInstanse(context);
        ui = UIConfigManager.getInstanse(context);
        assertEquals("23:5-6:45", time(service));
        assertEquals("qq 123", service.getLastFeedbackContactForCn());
        assertEquals("a@b.example", service.getLastFeedbackContactForEmail());
        assertEquals(2, ui.getFeedbackChooseConnectType());
        assertEquals(1234L, ui.getLastClearWebViewTime());
    }

    @Test
    public void languageWithCountryFromSettingsElseDevice() {
        Locale device = Locale.getDefault();
        // With no language_selected stored, the device locale is used.
        assertEquals(new LanguageCountry(device.getLanguage(), device.getCountry()).getLanguageWithCountry(),
                language().getLanguageWithCountry());

        selectLanguage("zh_CN");
        LanguageCountry zh = language();
        assertEquals("zh", zh.getLanguage());
        assertEquals("CN", zh.getCountry());
        assertEquals("zh_CN", zh.getLanguageWithCountry());
        // The selected language goes into the FAQ query as lang=zh_CN, right after the topic.
        assertTrue(UrlParamBuilder.getFAQParam("charge", true).startsWith("?topic=charge&lang=zh_CN&ver="));

        selectLanguage("en");
        // A value without an underscore gives an empty country, so getLanguageWithCountry returns
        // just the language.
        assertEquals("", language().getCountry());
        assertEquals("en", language().getLanguageWithCountry());
    }

    @Test
    public void cloudValueOrDefault() {
        String key = "rootGuideTitle_en";
        assertEquals("def", CloudCfgDataWrapper.getCloudCfgStringValue("AuthView_textShow", key, "def"));
        // The preference key is the section, a dot, then the key. An empty value counts as absent,
        // so the default is returned.
        cloud().edit().putString("AuthView_textShow." + key, "").commit();
        assertEquals("def", CloudCfgDataWrapper.getCloudCfgStringValue("AuthView_textShow", key, "def"));
        cloud().edit().putString("AuthView_textShow." + key, "3_Hi").commit();
        assertEquals("3_Hi", CloudCfgDataWrapper.getCloudCfgStringValue("AuthView_textShow", key, "def"));
    }

    private String time(ServiceConfigManager m) {
        // Prints start and end as hours:minutes without padding, so 23:05 appears as 23:5.
        return m.getNightModeStartTime().getHours() + ":" + m.getNightModeStartTime().getMinutes() + "-"
                + m.getNightModeEndTime().getHours() + ":" + m.getNightModeEndTime().getMinutes();
    }

    private LanguageCountry language() {
        return ServiceConfigManager.getInstanse(context).getLanguageSelected(context);
    }

    private void selectLanguage(String value) {
        context.getSharedPreferences("service_config", Context.MODE_PRIVATE).edit()
                .putString("language_selected", value).commit();
    }

    private android.content.SharedPreferences cloud() {
        return context.getSharedPreferences("cloud_config", Context.MODE_PRIVATE);
    }
}
