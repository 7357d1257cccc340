/*
 * Reads and writes settings in the "service_config" shared preferences: the selected language, the
 * last feedback contacts, a played-game list and a night-mode time range. Each getInstanse call
 * builds a new object over the same preferences, so instances share nothing but the stored data.
 * Writes use apply, which saves asynchronously. The night-mode range is one string that is split
 * into a start and an end time, and the default range is used when the stored one does not parse.
 */
package com.alterel.hpsharelib.configmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cm.plugincluster.alterel.base.util.system.LanguageCountry;

import java.util.Locale;

/**
 * The app's service settings, kept in the "service_config" preferences.
 */
public class ServiceConfigManager {
    private static final String LANGUAGE_SELECTED = "language_selected";
    private static final String LAST_FEEDBACK_CONTACT_CN = "last_feedback_contact_cn";
    private static final String LAST_FEEDBACK_CONTACT_EMAIL = "last_feedback_contact_email";
    private static final String LAST_PLAY_GAME_LIST = "last_play_game_list";
    private static final String NIGHT_MODE_TIME = "night_mode_time";
    private static final String DEFAULT_NIGHT_MODE_TIME = "22:00- -07:00";

    private final SharedPreferences prefs;

    private ServiceConfigManager(Context context) {
        // The application context is used so that the manager does not hold on to a short-lived
        // caller context.
        prefs = context.getApplicationContext().getSharedPreferences("service_config", Context.MODE_PRIVATE);
    }

    public static ServiceConfigManager getInstanse(Context context) {
        return new ServiceConfigManager(context);
    }

    /**
     * The language chosen in the app's settings ("zh_CN", "en"), else the device's.
     */
    public LanguageCountry getLanguageSelected(Context context) {
        String selected = prefs.getString(LANGUAGE_SELECTED, "");
        if (TextUtils.isEmpty(selected)) {
            // When nothing is stored, or the stored value is empty, the device locale is used.
            Locale locale = Locale.getDefault();
            return new LanguageCountry(locale.getLanguage(), locale.getCountry());
        }
        // Splits at the first underscore: "zh_CN" gives language zh and country CN, "en" gives en
        // with an empty country, and "a_b_c" gives a and b_c.
        int split = selected.indexOf('_');
        if (split < 0) {
            return new LanguageCountry(selected, "");
        }
        return new LanguageCountry(selected.substring(0, split), selected.substring(split + 1));
    }

    public String getLastFeedbackContactForCn() {
        return prefs.getString(LAST_FEEDBACK_CONTACT_CN, "");
    }

    public void setLastFeedbackContactForCn(String contact) {
        prefs.edit().putString(LAST_FEEDBACK_CONTACT_CN, contact).apply();
    }

    public String getLastFeedbackContactForEmail() {
        return prefs.getString(LAST_FEEDBACK_CONTACT_EMAIL, "");
    }

    public void setLastFeedbackContactForEmail(String contact) {
        prefs.edit().putString(LAST_FEEDBACK_CONTACT_EMAIL, contact).apply();
    }

    public String getLastPlayGameList() {
        return prefs.getString(LAST_PLAY_GAME_LIST, "");
    }

    /**
     * Stored as "startHour:startMinute- -endHour:endMinute".
     */
    public void setNightModeTime(String time) {
        prefs.edit().putString(NIGHT_MODE_TIME, time).apply();
    }

    public NightModeTime getNightModeStartTime() {
        return readNightModeTime(0);
    }

    public NightModeTime getNightModeEndTime() {
        return readNightModeTime(1);
    }

    // A stored value that does not parse gives the default time.
    private NightModeTime readNightModeTime(int index) {
        // With the default "22:00- -07:00", index 0 gives 22:00 and index 1 gives 07:00. A stored
        // "23:30- -06:00" read at index 1 gives hours 6 and minutes 0.
        NightModeTime time = NightModeTime.parse(prefs.getString(NIGHT_MODE_TIME, DEFAULT_NIGHT_MODE_TIME), index);
        if (time == null) {
            time = NightModeTime.parse(DEFAULT_NIGHT_MODE_TIME, index);
        }
        return time;
    }

    public static class NightModeTime {
        private final int hours;
        private final int minutes;

        NightModeTime(int hours, int minutes) {
            this.hours = hours;
            this.minutes = minutes;
        }

        public int getHours() {
            return hours;
        }

        public int getMinutes() {
            return minutes;
        }

        /**
         * Part index (0 start, 1 end) of "h:m- -h:m", or null when it does not parse.
         */
        static NightModeTime parse(String value, int index) {
            try {
                // A missing part, a missing colon or a non-number throws
                // ArrayIndexOutOfBoundsException or NumberFormatException, and a null value throws
                // NullPointerException. All three are RuntimeExceptions, so each gives null.
                // Values are not range-checked, so "25:70" parses as it stands.
                String[] hm = value.split("- -")[index].trim().split(":");
                return new NightModeTime(Integer.parseInt(hm[0].trim()), Integer.parseInt(hm[1].trim()));
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
