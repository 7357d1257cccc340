/*
 * Launches one app screen under Robolectric from command-line arguments and prints its visible
 * views. main cannot hand arguments to a JUnit test method, so it joins them into the "start.args"
 * system property, runs this class with JUnitCore, prints failure traces and exits 0 or 1. start
 * splits the property back, builds an Intent whose extras depend on the first two arguments, sets
 * up the activity, drains the main looper, then walks the decor view with print.
 */
package com.yh.android.clean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alterel.feedback.FeedBackActivity;
import com.alterel.feedback.FeedbackFragment;
import com.alterel.weather.sdk.news.NewsWebActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts one screen of the app in its host, Robolectric, and prints what the screen shows.
 * Arguments: "feedback [type [tag | path1 path2 | appName iconUrl]]" or "news url [title]".
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Joined with newlines, so any argument that itself contains a newline comes back as two
        // arguments.
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // With no arguments the property is "" and split yields [""], so args[0] is "" and the
        // feedback screen starts with no extras.
        String[] args = System.getProperty("start.args", "").split("\n");
        Class<? extends Activity> screen = FeedBackActivity.class;
        Intent intent;
        // The "news" form needs a URL in args[1]; the title extra is null when absent.
        if (args[0].equals("news")) {
            screen = NewsWebActivity.class;
            intent = new Intent(RuntimeEnvironment.getApplication(), NewsWebActivity.class);
            intent.putExtra("app_web_url", args[1]);
            intent.putExtra("app_web_title", args.length > 2 ? args[2] : null);
        } else {
            intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class);
            if (args.length > 1) {
                // A non-numeric type throws NumberFormatException, which fails the test and makes
                // main exit 1.
                int type = Integer.parseInt(args[1]);
                intent.putExtra(FeedbackFragment.KEY_TYPE, type);
                if (type == 1 && args.length > 3) {
                    intent.putExtra(FeedbackFragment.KEY_NAME, args[2]);
                    intent.putExtra(FeedbackFragment.KEY_URL, args[3]);
                } else if (type == 5 && args.length > 3) {
                    intent.putExtra(FeedbackFragment.KEY_PATH1, args[2]);
                    intent.putExtra(FeedbackFragment.KEY_PATH2, args[3]);
                } else if (args.length > 2) {
                    intent.putExtra(FeedbackFragment.KEY_TAG, args[2]);
                }
            }
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs tasks posted to the main thread so views filled by posted work are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = "";
        // Top byte 0x7f marks the app's own resource ids; framework and generated ids stay
        // unnamed, as does any id whose lookup throws.
        if ((view.getId() >>> 24) == 0x7f) {
            try {
                name = view.getResources().getResourceEntryName(view.getId()) + " ";
            } catch (Exception e) {
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? "\"" + text.getText() + "\""
                    : (text.getHint() != null ? "hint \"" + text.getHint() + "\"" : "");
            System.out.println(indent + name + view.getClass().getSimpleName() + " " + shown);
        } else if (view instanceof WebView) {
            System.out.println(indent + name + "WebView loading " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        // A WebView's children are not walked, and the indent is passed unchanged, so output stays
        // flat.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
