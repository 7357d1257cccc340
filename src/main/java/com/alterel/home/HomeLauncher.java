package com.alterel.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class HomeLauncher {

    /**
     * Opens the home screen; from tells which screen asked and goes along as the extra "from".
     */
    public static void launch(Activity activity, int from) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", from);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
