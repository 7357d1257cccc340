/*
 * Exercises NewsWebActivity under Robolectric by calling its WebView clients' progress, error,
 * finish and URL-loading methods directly, then reading back the views, the shadow WebView and the
 * started intents. Each page is opened with the URL, title and is_raiders extras built by intent.
 * The is_raiders value picks the query parameters appended to the URL and whether the gd view and
 * the network-state flipper appear. The service_config and cloud_config preferences supply the
 * language and the promo settings. Lifecycle tests check what closing a page cleans up: pending
 * icon loads, the saved share picture and the WebView cache.
 */
package com.alterel.weather.sdk.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alterel.base.util.concurrent.BackgroundThread;
import com.alterel.base.widget.CmNetworkStateViewFlipper;
import com.alterel.bitmapcache.AppIconImageView;
import com.alterel.bitmapcache.MyVolley;
import com.alterel.hpsharelib.base.util.hash.Md5Util;
import com.alterel.hpsharelib.configmanager.UIConfigManager;
import com.alterel.net.db.DbPath;
import com.android.volley.toolbox.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import com.yh.android.clean.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsWebActivityTest {
    private static final String URL = "http://news.test/a";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * raiders goes into the is_raiders extra; the tests below use 0, 16 and 19.
     */
    private Intent intent(int raiders) {
        return new Intent(app, NewsWebActivity.class).putExtra("app_web_url", URL)
                .putExtra("app_web_title", "Title").putExtra("is_raiders", raiders);
    }

    private NewsWebActivity open(int raiders) {
        // setup runs the activity through create, start, resume and visible, so the page has
        // already begun loading when this returns.
        return Robolectric.buildActivity(NewsWebActivity.class, intent(raiders)).setup().get();
    }

    private static WebChromeClient chrome(NewsWebActivity a) {
        return shadowOf(a.webView).getWebChromeClient();
    }

    private static WebViewClient client(NewsWebActivity a) {
        return shadowOf(a.webView).getWebViewClient();
    }

    private static CmNetworkStateViewFlipper flipper(NewsWebActivity a) {
        return a.findViewById(R.id.gv);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits up to five seconds for a task posted to BackgroundThread to run; tests call it after
     * each step that hands file work to that thread.
     */
    private static void waitForBackgroundThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundThread.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void screensaverLaunchShowsPageWithParamsAndBackGoesHome() {
        // The language saved here is the one the screensaver launch appends as language=zh_CN.
        app.getSharedPreferences("service_config", Context.MODE_PRIVATE).edit()
                .putString("language_selected", "zh_CN").commit();
        // launchFromScreensaver only starts an intent, so that intent is taken from the shadow
        // application and the activity is built from it.
        NewsWebActivity.launchFromScreensaver(app, URL, "Title");
        Intent started = shadowOf(app).getNextStartedActivity();
        NewsWebActivity a = Robolectric.buildActivity(NewsWebActivity.class, started).setup().get();

        assertEquals("Title", text(a, R.id.gk));
        // no app can share here; raiders type 13 adds language and isinstall
        assertEquals(URL + "?share=0&language=zh_CN&isinstall=false", shadowOf(a.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, flipper(a).getVisibility());
        assertEquals("c0f", ((TextView) flipper(a).getCurrentView()).getText().toString());

        // Back after a screensaver launch starts the home screen and finishes the page.
        a.onBackPressed();
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(a.isFinishing());
    }

    @Test
    public void progressIsSmoothedNeverGoesBackShowsContentAndHidesBar() {
        NewsWebActivity a = open(0);
        ProgressBar bar = a.findViewById(R.id.gx);
        View content = a.findViewById(R.id.gy);

        // Content stays invisible while progress is low; the bar never moves below a value it
        // already shows.
        chrome(a).onProgressChanged(a.webView, 30);
        assertEquals(36, bar.getProgress()); // early progress is sped up
        assertEquals(View.INVISIBLE, content.getVisibility());
        chrome(a).onProgressChanged(a.webView, 35); // kept as is, but below the 36 shown
        chrome(a).onProgressChanged(a.webView, 20);
        assertEquals(36, bar.getProgress());

        // 60 shows as 66, the same six-point lift as 30 to 36; by then the content is visible and
        // the flipper's current child is hidden.
        chrome(a).onProgressChanged(a.webView, 60);
        assertEquals(66, bar.getProgress());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.INVISIBLE, flipper(a).getCurrentView().getVisibility());

        // At 100 the bar is still visible and hides only after the main looper runs 100 ms, so the
        // hide is posted with a delay; onPageFinished then hides the whole flipper.
        chrome(a).onProgressChanged(a.webView, 100);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, bar.getVisibility());
        client(a).onPageFinished(a.webView, URL);
        assertEquals(View.GONE, flipper(a).getVisibility());
    }

    @Test
    public void failedLoadShowsErrorUntilRetryLoadsAgain() {
        NewsWebActivity a = open(0);
        // An error followed by full progress and a finished page leaves the WebView gone and the
        // flipper on its second child, whose click retries.
        client(a).onReceivedError(a.webView, WebViewClient.ERROR_HOST_LOOKUP, "down", URL);
        chrome(a).onProgressChanged(a.webView, 100);
        client(a).onPageFinished(a.webView, URL);
        assertEquals(View.GONE, a.webView.getVisibility());
        assertEquals(View.VISIBLE, flipper(a).getVisibility());
        assertEquals(1, flipper(a).getDisplayedChild());

        // Loading about:blank first means the last loaded URL after the click can only come from
        // the retry.
        a.webView.loadUrl("about:blank");
        flipper(a).getChildAt(1).performClick();
        assertEquals(URL + "?share=0", shadowOf(a.webView).getLastLoadedUrl());
        // The retry puts the flipper back on child 0 and restarts progress handling, so 30 shows
        // 36 again, and a clean finish shows the WebView and hides the flipper.
        assertEquals(0, flipper(a).getDisplayedChild());
        chrome(a).onProgressChanged(a.webView, 30);
        assertEquals(36, ((ProgressBar) a.findViewById(R.id.gx)).getProgress());
        client(a).onPageFinished(a.webView, URL);
        assertEquals(View.VISIBLE, a.webView.getVisibility());
        assertEquals(View.GONE, flipper(a).getVisibility());
    }

    @Test
    public void raidersTypesDecideCoverAndNetworkView() {
        // Type 16 has gd gone once progress reaches 60.
        NewsWebActivity cover = open(16);
        chrome(cover).onProgressChanged(cover.webView, 60);
        assertEquals(View.GONE, cover.findViewById(R.id.gd).getVisibility());

        // Type 19 keeps the flipper gone from the start and even after an error, and shows gd at
        // progress 60.
        NewsWebActivity silent = open(19);
        assertEquals(View.GONE, flipper(silent).getVisibility());
        client(silent).onReceivedError(silent.webView, WebViewClient.ERROR_HOST_LOOKUP, "down", URL);
        assertEquals(View.GONE, flipper(silent).getVisibility());
        chrome(silent).onProgressChanged(silent.webView, 60);
        assertEquals(View.VISIBLE, silent.findViewById(R.id.gd).getVisibility());
    }

    @Test
    public void menuTogglesAndClosesOnBrowserOutsideTouchOrBackKey() {
        NewsWebActivity a = open(0);
        View button = a.findViewById(R.id.gu);
        // The gu button toggles menuPopup: the first click shows it and the second hides it.
        button.performClick();
        assertTrue(a.menuPopup.isShowing());
        button.performClick();
        assertFalse(a.menuPopup.isShowing());

        View menu = a.menuPopup.getContentView();
        button.performClick();
        // rf closes the menu and hands the loaded URL, with its share=0 parameter, to a browser
        // through ACTION_VIEW.
        menu.findViewById(R.id.rf).performClick();
        assertFalse(a.menuPopup.isShowing());
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL + "?share=0", browser.getDataString());

        button.performClick();
        // An ACTION_OUTSIDE touch delivered to the menu content closes the popup.
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(a.menuPopup.isShowing());

        // Back and Menu are each sent as key down then key up to the popup's root view, and either
        // one closes the menu.
        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU}) {
            button.performClick();
            ShadowLooper.idleMainLooper(); // lays the popup out and focuses its menu
            menu.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            menu.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            assertFalse(a.menuPopup.isShowing());
        }
    }

    @Test
    public void corruptWebViewDatabaseClosesThePageUnloaded() throws Exception {
        File db = app.getDatabasePath("webview.db");
        // Files.write does not create parent directories, so the databases directory is made
        // first.
        db.getParentFile().mkdirs();
        // A webview.db of 4096 zero bytes has no SQLite header; the page is expected to finish at
        // once and never create its WebView.
        Files.write(db.toPath(), new byte[4096]);
        NewsWebActivity a = open(0);
        assertTrue(a.isFinishing());
        assertNull(a.webView);
    }

    @Test
    public void backGoesThroughHistoryThenTitleBarLeavesWithoutHome() {
        NewsWebActivity a = open(0);
        assertEquals(URL + "?share=0", shadowOf(a.webView).getLastLoadedUrl()); // type 0: no language
        // With two history entries pushed, back calls goBack once and the activity keeps running.
        shadowOf(a.webView).pushEntryToHistory("http://news.test/1");
        shadowOf(a.webView).pushEntryToHistory("http://news.test/2");
        a.onBackPressed();
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
        assertFalse(a.isFinishing());

        // gq in the title bar finishes the page without starting the home screen, unlike back
        // after a screensaver launch.
        a.findViewById(R.id.gq).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Keeps what startActivityIfNeeded starts; Robolectric's own records nothing. */
    @Implements(Activity.class)
    public static class ShadowAppStarter extends ShadowActivity {
        /**
         * Static, so the test can read the last intent without finding the shadow instance; the
         * test resets it to null before opening a page.
         */
        static Intent started;

        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
            started = intent;
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowAppStarter.class)
    public void nonWebLinksLeaveForTheirAppsAndPickedFileGoesToPage() {
        ShadowAppStarter.started = null;
        NewsWebActivity a = open(0);
        // An https link returns false, so it stays in the WebView, and nothing is started.
        assertFalse(client(a).shouldOverrideUrlLoading(a.webView, "https://news.test/b"));
        assertNull(ShadowAppStarter.started);
        // An intent: URL is parsed into an intent whose data uses the scheme named in the fragment
        // and whose package is taken from it.
        assertTrue(client(a).shouldOverrideUrlLoading(a.webView,
                "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end"));
        assertEquals("zxing://scan/", ShadowAppStarter.started.getDataString());
        assertEquals("com.example.scan", ShadowAppStarter.started.getPackage());
        // A URL with another non-web scheme is handed over unchanged as the intent data.
        assertTrue(client(a).shouldOverrideUrlLoading(a.webView, "weixin://dl/business"));
        assertEquals("weixin://dl/business", ShadowAppStarter.started.getDataString());
        // An intent: URL that names only an action yields an intent with that action, here
        // ACTION_DIAL.
        assertTrue(client(a).shouldOverrideUrlLoading(a.webView, "intent:#Intent;action=android.intent.action.DIAL;end"));
        assertEquals(Intent.ACTION_DIAL, ShadowAppStarter.started.getAction());

        // A one-element array holds the callback's result, since a lambda can only capture
        // effectively final variables.
        final Uri[][] got = new Uri[1][];
        // The file request starts an ACTION_CHOOSER for result; delivering RESULT_OK with a data
        // URI must pass exactly that one URI to the page's callback.
        assertTrue(chrome(a).onShowFileChooser(a.webView, uris -> got[0] = uris, null));
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri file = Uri.parse("content://files/1");
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, got[0]);
    }

    @Test
    public void promoShowsCloudOrDefaultTextsOpensStoreAndHidesOnceInstalled() {
        // With no cloud_config settings the gz promo stays gone.
        assertEquals(View.GONE, open(0).findViewById(R.id.gz).getVisibility());

        // Only the title and store URL come from the cloud, so the other two texts checked below
        // are the defaults.
        app.getSharedPreferences("cloud_config", Context.MODE_PRIVATE).edit()
                .putString("news_promo.enabled", "true").putString("news_promo.title", "Cloud title")
                .putString("news_promo.store_url", "market://details?id=news").commit();
        ActivityController<NewsWebActivity> c = Robolectric.buildActivity(NewsWebActivity.class, intent(0)).setup();
        NewsWebActivity a = c.get();
        View promo = a.findViewById(R.id.gz);
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals("Cloud title", text(a, R.id.h1));
        assertEquals("Deliver the latest stories", text(a, R.id.h2));
        assertEquals("Download", text(a, R.id.h3));
        // Both the h3 button and the whole promo open the store URL, so two started intents are
        // popped.
        a.findViewById(R.id.h3).performClick();
        promo.performClick();
        assertEquals("market://details?id=news", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals("market://details?id=news", shadowOf(a).getNextStartedActivity().getDataString());

        // Installing a package with this name and then pausing and resuming hides the promo, so
        // the installed check runs again on resume.
        PackageInfo news = new PackageInfo();
        news.packageName = "com.cmcm.newsindia";
        shadowOf(app.getPackageManager()).installPackage(news);
        c.pause().resume();
        assertEquals(View.GONE, promo.getVisibility());
    }

    @Test
    public void closingAPageCancelsOnlyItsOwnPendingIconLoads() throws Exception {
        // A new queue: an earlier test's image loader may wait for a batch that the reset main looper dropped.
        Field volley = MyVolley.class.getDeclaredField("sInstance");
        volley.setAccessible(true);
        volley.set(null, null);
        // An 8x8 PNG served from a local HttpServer on a free port (port 0) gives both pages a
        // real icon to load.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request blocks until answer is released, for up to ten seconds, so both icon loads
        // are still pending when the first page is destroyed.
        server.createContext("/", exchange -> {
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        app.getSharedPreferences("cloud_config", Context.MODE_PRIVATE).edit().putString("news_promo.enabled", "true")
                .putString("news_promo.icon_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/i.png").commit();
        // The first page is kept as a controller so it can be destroyed later; the page from open
        // stays alive.
        ActivityController<NewsWebActivity> closed = Robolectric.buildActivity(NewsWebActivity.class, intent(0)).setup();
        AppIconImageView closedIcon = closed.get().findViewById(R.id.h0);
        AppIconImageView openIcon = open(0).findViewById(R.id.h0);
        Drawable placeholder = openIcon.getDrawable();
        Drawable closedPlaceholder = closedIcon.getDrawable();
        // The first page is destroyed while the server still holds both loads, and only then is
        // the answer released.
        closed.pause().stop().destroy();
        answer.countDown();
        // Polls up to 50 times, sleeping 100 ms and idling the main looper for 200 ms each round,
        // until the live icon's drawable differs from its placeholder.
        for (int i = 0; i < 50 && openIcon.getDrawable() == placeholder; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        server.stop(0);
        assertTrue(openIcon.getDrawable() != placeholder);
        // The destroyed page's icon still has the drawable it started with, so its load was not
        // delivered.
        assertTrue(closedIcon.getDrawable() == closedPlaceholder);
    }

    @Test
    public void sharePictureIsSavedUnderItsMd5AndDeletedOnCloseAndOldCacheCleared() throws Exception {
        // No download happens in this test; the preload listener is called by hand below.
        String pic = "http://127.0.0.1:9/share.png";
        // The last cache clear is set 73 hours back, so closing this page is expected to clear the
        // WebView cache.
        UIConfigManager.getInstanse(app).setLastClearWebViewTime(System.currentTimeMillis() - 73 * 3600 * 1000L);
        ActivityController<NewsWebActivity> c = Robolectric.buildActivity(NewsWebActivity.class,
                intent(0).putExtra("share_pic_url", pic)).setup();

        // as Volley answers the preload: first at once without a picture, then with it
        ImageLoader loader = MyVolley.getInstance().getImageLoader();
        SharePicPreloadListener preload = new SharePicPreloadListener(c.get());
        // The picture is expected under the picture directory, named by the MD5 of its URL.
        File saved = new File(DbPath.getPictureParentDir() + Md5Util.getStringMd5(pic));
        // The first, immediate response has no bitmap, so nothing is written.
        preload.onResponse(loader.new ImageContainer(null, pic, null, null), true);
        waitForBackgroundThread();
        assertFalse(saved.exists());
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        preload.onResponse(loader.new ImageContainer(bitmap, pic, null, null), false);
        waitForBackgroundThread();
        assertTrue(saved.isFile());

        WebView web = c.get().webView;
        // Destroying the page deletes the saved picture on BackgroundThread and clears the WebView
        // cache.
        c.pause().stop().destroy();
        waitForBackgroundThread();
        assertFalse(saved.exists());
        assertTrue(shadowOf(web).wasClearCacheCalled());

        // cleared just now: the next page keeps the cache
        ActivityController<NewsWebActivity> next = Robolectric.buildActivity(NewsWebActivity.class, intent(0)).setup();
        web = next.get().webView;
        next.pause().stop().destroy();
        assertFalse(shadowOf(web).wasClearCacheCalled());
    }
}
