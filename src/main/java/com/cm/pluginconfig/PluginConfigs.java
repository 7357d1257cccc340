/*
 * Maps numeric plugin ids to package strings, integer codes and a fixed set of PluginConfig
 * instances. getConfigById resolves in two steps: getPluginPackage turns an id into a package
 * string, then findConfigByPackage turns that string into a config, and a miss at either step
 * gives null. findBuiltInPluginId walks BUILT_IN_IDS backwards through that path and keeps the
 * first match's plugin id in the static cachedPluginId for later calls. invokePluginCommand uses
 * getPluginCode to turn an id into a code and passes it to CommanderManager.
 */
package com.cm.pluginconfig;

import com.cm.plugincluster.pluginmgr.data.PluginConfig;
import com.cm.plugincluster.spec.CommanderManager;

/**
 * Table of {@link PluginConfig}
 * @see PluginConfig
 */
public class PluginConfigs {
    
    /** The main config. */
    static private final PluginConfig mainConfig = new PluginConfig(
            false,
            15,
            "MainPlugin",
            "com.cm.plugin.main",
            "plugin_main.so",
            "asset_v_main",
            "com.cm.plugin.main.MainApplication",
            "init",
            "",
            "10011500000000",
            "10011520110200","null",
            new String[] {
                    "service_process", "main_process", "worker_process"
            });

    /** The core config. */
    static private final PluginConfig coreConfig = new PluginConfig(
            true,
            9,
            "CorePlugin",
            "com.cm.plugin.core",
            "plugin_core.so",
            "asset_v_core",
            "com.cm.plugin.core.CoreApplication",
            "init",
            "",
            "10010900000000",
            "10010920110217","76d721ccde641c85120e6ba1a6750bf6",
            new String[] {
                    "service_process", "main_process", "worker_process"
            });
    
    /** The screensaver config. */
    static private final PluginConfig screensaverConfig = new PluginConfig(
            true,
            2,
            "UniformPlugin",
            "com.cm.plugin.screensaver",
            "plugin_uniform.so",
            "asset_v_screensaver",
            "com.cm.plugin.screensaver.main.ScreenSaverApplication",
            "init",
            "com.ijinshan.screensavernew.ScreenSaver2Activity",
            "10010200000000",
            "10010220110217","08d46f20d54f0fa3ca874cf56a89ad46",
            new String[] {
                    "service_process", "main_process", "worker_process","channel_process"
            });

    /** The internal config. */
    static private final PluginConfig internalConfig = new PluginConfig(
            true,
            10,
            "InternalPlugin",
            "com.cm.plugin.internal",
            "plugin_internal.so",
            "asset_v_internal",
            "com.cm.plugin.internal.InternalApplication",
            "init",
            "com.alterel.meplugin.setting.ui.SettingsActivity",
            "10011000000000",
            "10011020110217","1ceef2801ff2e03c7462564bb05ddf95",
            new String[] {
                "service_process", "main_process", "worker_process"
    });

    /** The locker config. */
    static private final PluginConfig lockerConfig = new PluginConfig(
        	   true,
        	   11,
        	   "CMLockerModule",
        	   "com.cm.plugin.locker",
        	   "plugin_locker.so",
        	   "asset_v_locker",
        	   "com.cmlocker.sdk.application.LockerApplication",
        	   "onInit",
        	   "com.cmlocker.core.settings.KMessageNotifySettingActivity",
        	   "10011100000000",
        	   "10011120110217","bb5c1e320f0154889c16fbc4b0fb4bab",
        	   new String[] {
        		"service_process", "main_process", "worker_process"
        });

    /** The news config. */
    static private final PluginConfig newsConfig = new PluginConfig(
            true,
            5,
            "NewsPlugin",
            "com.cm.plugin.news",
            "plugin_news.so",
            "asset_v_news",
            "com.cm.content.ContentSaverApplication",
            "init",
            "com.cm.content.gags.VideoDetailActivity",
            "10010500000000",
            "10010520110217","6686fe67004032a3ed251352076734b3",
            new String[] {
                    "service_process", "main_process", "worker_process"
            });

    /** The lost stars config. */
    static private final PluginConfig lostStarsConfig = new PluginConfig(
            true,
            8,
            "LostStarsPlugin",
            "com.cm.plugin.loststars",
            "plugin_loststars.so",
            "asset_v_loststars",
            "com.cm.plugin.loststars.LostStarsApplication",
            "onInit", 
            "com.cm.plugin.loststars.LostStarsMainActivity",
            "10010800000000",
            "10010820110217","486b162602420fcfc876bce6144643e5",
            new String[] {
                    "service_process", "main_process", "worker_process"
            });
    
    /** The boost plus config. */
    static private final PluginConfig boostPlusConfig = new PluginConfig(
            true,
            16,
            "BoostPlusPlugin",
            "com.cm.plugin.boostplus",
            "plugin_boostplus.so",
            "asset_v_boostplus",
            "com.cm.plugin.boostplus.BoostPlusApplication",
            "init",
            "", 
            "10011600000000",
            "10011620072482","f3bca71a80e6b51af5a88f435da0ac1d",
            new String[] {
                    "service_process", "main_process", "worker_process"
            });

    /** The junk plus config. */
    static private final PluginConfig junkPlusConfig = new PluginConfig(
            true,
            17,
            "JunkPlusPlugin",
            "com.cm.plugin.junkplus",
            "plugin_junkplus.so",
            "asset_v_junkplus",
            "com.cm.plugin.junkplus.JunkPlusApplication",
            "init",
            "", 
            "10011700000000",
            "10011720110217","f4567c37a9d2eaad755e9cab0b9f2c7f",
            new String[] {
                    "service_process", "main_process", "worker_process"
            });

    /** The lib config. */
    static private final PluginConfig libConfig = new PluginConfig(
            true,
            19,
            "LibPlugin",
            "com.cm.plugin.lib",
            "plugin_lib.so",
            "asset_v_lib",
            "com.cm.plugin.lib.LibApplication",
            "init",
            "com.cm.plugin.lib.LibComponentActivity",
            "10011900000000",
            "10011920110217","ee0e8068665b5c8d76dfec21948a7c32",
            new String[] {
                    "service_process", "main_process", "worker_process"
            });

    /** The thirdparty config. */
    static private final PluginConfig thirdPartyConfig = new PluginConfig(
            true,
            20,
            "ThirdPartyPlugin",
            "com.cm.plugin.thirdparty",
            "plugin_thirdparty.so",
            "asset_v_thirdparty",
            "com.cm.plugin.thirdparty.ThirdPartyApplication",
            "init",
            "",
            "10012000000000",
            "10012020110217","2330e8f7e11303d1eb81e0b69c853ba5",
            new String[] {
                    "service_process", "main_process", "worker_process"
            });

    /**
     * Built in ids.
     */
    public static final int BUILT_IN_IDS[] = {
            9,
            17,
            2,
            5,
            8,
            10,
            11,
            19,
            20,
    };

    /**
     * The cached plugin id.
     */
    private static int cachedPluginId = -1;

    /**
     * Alias of {@link #BUILT_IN_IDS}.
     */
    public static final int BUILT_IN_IDALIAS[] = BUILT_IN_IDS;

    /**
     * Gets the plugin code for the given id.
     *
     * @param id the id
     * @return the plugin code, or 0 for an unknown id
     */
    public static int getPluginCode(int id) {
        // Ids with no case here, such as 16, fall through to default and end up returning 0. That
        // 0 is still forwarded by invokePluginCommand. Id 15 has a code even though it is not
        // listed in BUILT_IN_IDS.
        switch (id) {
        case 9:
            return 2277377;
        case 17:
            return 2310145;
        case 2:
            return 1171463;
        case 5:
            return 1294342;
        case 8:
            return 1597442;
        case 10:
            return 1671170;
        case 15:
            return 2326530;
        case 11:
            return 2236422;
        case 19:
            return 2408450;
        case 20:
            return 2416641;
        default:
            break;
        }
        return 0;
    }

    /**
     * Gets the plugin package for the given id.
     *
     * @param id the id
     * @return the plugin package, or an empty string for an unknown id
     */
    public static String getPluginPackage(int id) {
        // The strings returned here must match the cases in findConfigByPackage exactly, because
        // getConfigById chains the two lookups. An unknown id yields the empty string, which
        // matches no case there, so getConfigById returns null for it.
        switch (id) {
        case 9:
            return "com.cm.plugin.core";
        case 17:
            return "com.cm.plugin.junkplus";
        case 2:
            return "com.cm.plugin.screensaver";
        case 10:
            return "com.cm.plugin.internal";
        case 15:
            return "com.cm.plugin.main";
        case 5:
            return "com.cm.plugin.news";
        case 8:
            return "com.cm.plugin.loststars";
        case 11:
            return "com.cm.plugin.locker";
        case 19:
            return "com.cm.plugin.lib";
        case 20:
            return "com.cm.plugin.thirdparty";
        default:
            return "";
        }
    }

    /**
     * The String switch matches exact, case-sensitive values. A null packageName makes the switch
     * throw NullPointerException, so callers must pass a non-null string.
     */
    public static PluginConfig findConfigByPackage(String packageName) {
        switch (packageName) {
        case "com.cm.plugin.main":
            return mainConfig;
        case "com.cm.plugin.screensaver":
            return screensaverConfig;
        case "com.cm.plugin.news":
            return newsConfig;
        case "com.cm.plugin.loststars":
            return lostStarsConfig;
        case "com.cm.plugin.internal":
            return internalConfig;
        case "com.cm.plugin.core":
            return coreConfig;
        case "com.cm.plugin.junkplus":
            return junkPlusConfig;
        case "com.cm.plugin.locker":
            return lockerConfig;
        case "com.cm.plugin.lib":
            return libConfig;
        case "com.cm.plugin.thirdparty":
            return thirdPartyConfig;
        }
        // Reached for any package outside the ten cases, including the empty string that
        // getPluginPackage returns for unknown ids.
        return null;
    }

    /**
     * Finds the id of the last built-in plugin in {@link #BUILT_IN_IDS} and caches it.
     *
     * @return the plugin id, or -1 if none is built in
     */
    public static int findBuiltInPluginId() {
        // A value of -1 means both "nothing found" and "not computed yet". The cache is written
        // only on a match, so a scan that finds no built-in config leaves it at -1 and the next
        // call scans again.
        int selectedId = -1;
        if (cachedPluginId == -1) {
            // built-in plugin with highest order would be used
            for (int i = BUILT_IN_IDS.length - 1; i >= 0; i--) {
                // Scans from the last entry (20) back to the first (9), so a later position in
                // BUILT_IN_IDS takes priority. Each listed id resolves to a non-null config
                // through getConfigById. For example, if the config for 20 reports isBuiltIn(),
                // the loop stops at i = 8 and never looks at the others.
                PluginConfig config = getConfigById(BUILT_IN_IDS[i]);
                if (config.isBuiltIn()) {
                    // The cached value is the config's own getPluginId(), not BUILT_IN_IDS[i]. It
                    // lives in a static field, so every later call in the process reuses it.
                    cachedPluginId = config.getPluginId();
                    selectedId = cachedPluginId;
                    break;
                }
            }
        } else {
            // Once cached, the configs are not consulted again, so isBuiltIn() is never
            // re-evaluated after the first successful scan.
            selectedId = cachedPluginId;
        }
        return selectedId;
    }

    /**
     * Gets the plugin config for the given id.
     *
     * @param id the id
     * @return the plugin config
     */
    public static PluginConfig getConfigById(int id) {
        // For an unknown id this becomes "" and then null, so callers must check the result before
        // using it.
        String pkg = getPluginPackage(id);
        return findConfigByPackage(pkg);
    }

    /**
     * Bundle info file names.
     */
    public static final String[] bundleInfoFiles = new String[] {
        "screensaver-bundle-info.json",
        "ironman-bundle-info.json",
        "news-bundle-info.json",
        "ttg-bundle-info.json",
        "loststars-bundle-info.json",
        "me-bundle-info.json",
        "locker-bundle-info.json",
        "core-bundle-info.json",
        "main-bundle-info.json",
        "junkplus-bundle-info.json",
        "lib-bundle-info.json",
        "thirdparty-bundle-info.json",
    };

    /**
     * Invokes the command for the plugin code of the given id.
     *
     * @param id the plugin id
     * @return the command result, or an empty string on failure
     */
    public static String invokePluginCommand(int id) {
        // The initial empty string is what gets returned whenever the call below throws anything.
        String ret = "";
        try {
            // An unknown id sends code 0. A non-String result fails the cast with
            // ClassCastException, which the empty catch swallows, so the method returns "". A null
            // result passes the cast, so null is returned.
            ret = (String) CommanderManager.invokeCommandProblematic(getPluginCode(id));
        } catch (Throwable e) {
        }
        return ret;
    }
}
