package com.alterel.hpsharelib.base.util.system;

public class ConflictCommons {

    /**
     * Whether this is the CN build, from the system property "app.cn_version" (false unless "true").
     */
    public static boolean isCNVersion() {
        return Boolean.getBoolean("app.cn_version");
    }
}
