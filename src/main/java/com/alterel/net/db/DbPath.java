package com.alterel.net.db;

import com.keniu.security.AppContextHolder;

import java.io.File;

public class DbPath {

    /**
     * The app's folder for cached pictures ("pictures" in the cache dir), created if needed and
     * ending in a separator, so callers append a file name.
     */
    public static String getPictureParentDir() {
        File dir = new File(AppContextHolder.getContext().getCacheDir(), "pictures");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
