package com.alterel.weather.sdk.news;

import java.io.File;

/** Deletes the picture that SavePictureTask saved for a url (run on the background thread). */
class DeletePictureTask implements Runnable {

    final NewsWebActivity activity;
    final String url;

    DeletePictureTask(NewsWebActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        new File(SavePictureTask.picturePath(url)).delete();
    }

}
