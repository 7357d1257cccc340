package com.alterel.weather.sdk.news;

import android.graphics.Bitmap;

import com.alterel.hpsharelib.base.util.hash.Md5Util;
import com.alterel.net.db.DbPath;

import java.io.FileOutputStream;
import java.io.IOException;

/** Writes a picture to DbPath.getPictureParentDir() + the MD5 of its url (run on the background thread). */
class SavePictureTask implements Runnable {

    final NewsWebActivity activity;
    final Bitmap bitmap;
    final String url;

    SavePictureTask(NewsWebActivity activity, Bitmap bitmap, String url) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.url = url;
    }

    /** Where the picture of a url is kept: the file that prepareShareItems looks for. */
    static String picturePath(String url) {
        return DbPath.getPictureParentDir() + Md5Util.getStringMd5(url);
    }

    @Override
    public void run() {
        try (FileOutputStream out = new FileOutputStream(picturePath(url))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            NewsLog.log("save picture failed: " + e);
        }
    }

}
