/*
 * Tests the RootAppOverlay and RootGuideOverlay system windows through the Robolectric window
 * manager, whose list of added views shows which windows are open. RootAppOverlay holds a list of
 * ten apps with screen positions; showTip selects one by package, and showWindow places the tip so
 * its arrow points at that position. RootGuideOverlay takes its title and content from
 * cloud_config keys built from the static source and the selected language, splitting a numeric
 * variant off before an underscore. tearDown puts back the static source and cached app list that
 * the tests change.
 */
package com.cm.rootoverlay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.*;
import android.view.WindowManager.LayoutParams;
import android.widget.*;

import com.alterel.base.util.system.DimenUtils;
import com.alterel.hpsharelib.configmanager.ServiceConfigManager;
import com.keniu.security.AppContextHolder;
import com.yh.android.clean.R;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class RootOverlayTest {

    private final Context ctx = AppContextHolder.getContext();

    /**
     * Views now added to the shadowed window manager; an empty list means no overlay is shown.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(ctx.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() {
        RootGuideOverlay.source = "FromType";
        RootAppOverlay.cachedRootApps = null;
    }

    @Test
    public void tipWindowForEachRootApp() {
        // bar is the status bar height, which is added to each tip's y position.
        int w = DimenUtils.getScreenWidth(ctx), bar = DimenUtils.getStatusBarHeight2();
        List<RootAppOverlay.RootAppInfo> apps = new RootAppOverlay().getRootAppList();
        assertEquals(10, apps.size());
        // Positions are scaled from a 1080-wide layout: the first app's x is 770 of every 1080
        // pixels of screen width, so a 540-wide screen gives 385.
        assertEquals(770 * w / 1080, apps.get(0).xPosition);
        for (RootAppOverlay.RootAppInfo app : apps) {
            RootAppOverlay overlay = new RootAppOverlay();
            overlay.showTip(app.packageName, "<b>Title</b>", "Tip");
            assertTrue(app.packageName, overlay.showWindow(-1));
            View v = windows().get(0);
            // The title's bold HTML is rendered, leaving the plain text Title.
            assertEquals("Title Tip", text(v, R.id.agv) + " " + text(v, R.id.agw));
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            RelativeLayout.LayoutParams arrow = (RelativeLayout.LayoutParams) v.findViewById(R.id.agu).getLayoutParams();
            // The window x is shifted so the arrow lands on the app's x: by the arrow's left
            // margin when left aligned, otherwise by screen width minus arrow width.
            assertEquals(app.xPosition - (app.leftAligned ? arrow.leftMargin : w - arrow.width), lp.x);
            assertEquals(app.yPosition + bar, lp.y);
            // A second showWindow while the tip is already shown returns false.
            assertFalse(overlay.showWindow(-1));
            overlay.hideWindow();
            assertTrue(windows().isEmpty());
        }

        RootAppOverlay other = new RootAppOverlay();
        // Neither an unknown package nor null gives a tip that can show.
        other.showTip("com.example.other", "t", "t");
        other.showTip(null, "t", "t");
        assertFalse(other.showWindow(-1));
        other.showTip("com.iroot", "t", "t");
        // With 500 passed, the window shows and is removed once the looper has run for 500 ms.
        assertTrue(other.showWindow(500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(windows().isEmpty());
    }

    /** Shows a guide for the source and cloud texts; returns "title|content|title variant|content variant". */
    private String guide(RootGuideOverlay overlay, String source, String title, String content) {
        RootGuideOverlay.source = source;
        // %s is filled with Title or Content; the middle part is empty for MainActivity, AutoRun
        // for AutoRunActivity and AutoInstall for any other source; the selected language with
        // country ends the key.
        String key = "AuthView_textShow.rootGuide%s" + (source.equals("MainActivity") ? ""
                : source.equals("AutoRunActivity") ? "AutoRun" : "AutoInstall")
                + "_" + ServiceConfigManager.getInstanse(ctx).getLanguageSelected(ctx).getLanguageWithCountry();
        // Clearing cloud_config first keeps keys from earlier cases out; an empty string stands
        // for no cloud text in the cases below.
        ctx.getSharedPreferences("cloud_config", 0).edit().clear().putString(String.format(key, "Title"), title)
                .putString(String.format(key, "Content"), content).commit();
        overlay.buildView();
        // 1000 makes the window close after one second, which the delay check in
        // guideFromCloudClosesByNextAndDelay uses.
        assertTrue(overlay.showWindow(1000));
        View v = windows().get(0);
        return text(v, R.id.agv) + "|" + text(v, R.id.agw) + "|" + overlay.getTextVariant() + "|" + overlay.getContentVariant();
    }

    @Test
    public void guideFromCloudClosesByNextAndDelay() {
        // 7_Cloud title gives the title Cloud title with variant 7, while empty content falls back
        // to csb with variant 2.
        assertEquals("Cloud title|csb|7|2", guide(new RootGuideOverlay(), "FromType", "7_Cloud title", ""));
        View v = windows().get(0);
        // The guide sits at the bottom, centred horizontally, and agy closes it at once.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((LayoutParams) v.getLayoutParams()).gravity);
        v.findViewById(R.id.agy).performClick();
        assertTrue(windows().isEmpty());

        // Without cloud texts the window still closes after the 1000 ms passed to showWindow.
        guide(new RootGuideOverlay(), "FromType", "", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void guideTextsBySourceAndBadEntries() {
        // The bundled contents csa, cs_ and csb are "variant_text" entries like the cloud's.
        String[][] cases = {
                {"MainActivity", "", "", "cs1|csa|0|2"},
                {"AutoRunActivity", "x_Bad", "", "cs1|cs_|0|2"},
                {"MainActivity", "NoSplit", "5_", "cs1|cs1|0|5"},
                {"AutoRunActivity", "4_", "3_Body|||3_Body", "cs1|Body|0|3"},
                {"MainActivity", "2_Title", "8_Main", "Title|Main|2|8"},
        };
        // Each case is source, cloud title, cloud content and expected result: a title with no
        // numeric prefix, or with nothing after its underscore, keeps cs1 and variant 0; content
        // 5_ gives variant 5 and cs1 as text; 3_Body|||3_Body shows Body with variant 3.
        for (String[] c : cases) {
            RootGuideOverlay overlay = new RootGuideOverlay();
            assertEquals(String.join(",", c), c[3], guide(overlay, c[0], c[1], c[2]));
            // Hiding each guide keeps windows().get(0) on the next case's window.
            overlay.hideWindow();
        }
    }

    @Test
    public void deniedWindowsCanBeShownLater() {
        // The overlay permission is denied at first, then granted.
        boolean[] deny = {true};
        // The proxy forwards each WindowManager call to the real one, except addView, which throws
        // BadTokenException while deny[0] is true.
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Object denying = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WindowManager.class}, (p, m, a) -> {
            if (deny[0] && m.getName().equals("addView")) throw new WindowManager.BadTokenException("denied");
            return m.invoke(wm, a);
        });
        // The wrapped context returns the proxy for WINDOW_SERVICE, so overlays built from
        // AppContextHolder's context meet the denial.
        AppContextHolder.setContext(new ContextWrapper(ctx) {
            public Object getSystemService(String name) {
                return WINDOW_SERVICE.equals(name) ? denying : super.getSystemService(name);
            }
        });
        RootAppOverlay tip = new RootAppOverlay();
        tip.showTip("com.iroot", "t", "t");
        RootGuideOverlay guide = new RootGuideOverlay();
        guide.buildView();
        // The denied addView exception propagates out of showWindow for both overlays.
        assertThrows(WindowManager.BadTokenException.class, () -> tip.showWindow(-1));
        assertThrows(WindowManager.BadTokenException.class, () -> guide.showWindow(-1));
        // After hideWindow on a failed show, both overlays can still show once adding is allowed
        // again, and then both return true.
        tip.hideWindow();
        guide.hideWindow();
        deny[0] = false;
        assertTrue(tip.showWindow(-1) && guide.showWindow(-1));
    }
}
