/*
 * Holds one plugin's settings in final fields that only the constructor sets. Only the built-in
 * flag and the plugin id can be read back, through the two getters.
 */
package com.cm.plugincluster.pluginmgr.data;

/**
 * What the app knows of one plugin (see PluginConfigs).
 */
public class PluginConfig {

    private final boolean builtIn;
    private final int pluginId;
    private final String name;
    private final String packageName;
    private final String soName;
    private final String assetVersionKey;
    private final String applicationClass;
    private final String initMethod;
    private final String activityClass;
    private final String minVersion;
    private final String version;
    private final String md5;
    /**
     * The array is stored by reference, so later changes the caller makes to it show through here.
     */
    private final String[] processNames;

    /**
     * Every value is taken exactly as given, with no null checks or defaults applied.
     */
    public PluginConfig(boolean builtIn, int pluginId, String name, String packageName, String soName,
            String assetVersionKey, String applicationClass, String initMethod, String activityClass,
            String minVersion, String version, String md5, String[] processNames) {
        this.builtIn = builtIn;
        this.pluginId = pluginId;
        this.name = name;
        this.packageName = packageName;
        this.soName = soName;
        this.assetVersionKey = assetVersionKey;
        this.applicationClass = applicationClass;
        this.initMethod = initMethod;
        this.activityClass = activityClass;
        this.minVersion = minVersion;
        this.version = version;
        this.md5 = md5;
        this.processNames = processNames;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public int getPluginId() {
        return pluginId;
    }
}
