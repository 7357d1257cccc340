/*
 * Shows a non-interactive tip window over other apps, placed at a screen point chosen per package
 * name from a fixed table. showTip has to run first. It looks up the entry, inflates one of two
 * layouts depending on alignment, fills the title and tip from HTML, and stores the view and
 * window coordinates in view and layoutParams. showWindow then adds that view to the WindowManager
 * and can post a delayed TipHideTask. hideWindow removes the view and clears both fields so
 * another tip can be built. The table is built once and held in a static list shared by every
 * instance.
 */
package com.cm.rootoverlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.base.util.system.DimenUtils;
import com.alterel.hpsharelib.compat.CompatUtils;
import com.keniu.security.AppContextHolder;
import com.yh.android.clean.R;

import java.util.ArrayList;

/**
 * The Class RootAppOverlay.
 */
public class RootAppOverlay {
    
    /**
     * The Class RootAppInfo.
     */
    class RootAppInfo {
        
        /** The package name. */
        public String packageName = "";
        
        /** The x position. */
        public int xPosition = 0;
        
        /** The y position. */
        public int yPosition = 0;
        
        /** The left aligned. */
        public boolean leftAligned = false;
        
        /** The window type. */
        public int windowType = LayoutParams.TYPE_TOAST;
    }

    /** The window manager. */
    private WindowManager windowManager = null;
    
    /** The context. */
    private Context context = null;
    
    /** The view. */
    private View view = null;
    
    /** The layout params. */
    private LayoutParams layoutParams = null;
    
    /** The attached. */
    private boolean attached = false;
    
    /** The inflater. */
    private LayoutInflater inflater;

    /** The handler of the pending delayed hide. */
    private Handler hideHandler = null;

    /** The cached root apps. */
    static ArrayList<RootAppInfo> cachedRootApps = null;
    
    /**
     * Gets the root app list.
     *
     * @return the root app list
     */
    ArrayList<RootAppInfo> getRootAppList() {
        // The static list is built on the first call using that instance's screen size. Every
        // later call and instance reuses those coordinates, even if the screen dimensions change
        // afterwards.
        if (cachedRootApps != null) {
            return cachedRootApps;
        }

        ArrayList<RootAppInfo> rootAppList = new ArrayList<RootAppInfo>();

        RootAppInfo superSu = new RootAppInfo();
        superSu.packageName = "eu.chainfire.supersu";
        // Scales a reference point from a 1080x1920 layout to the real screen, multiplying before
        // dividing to keep integer precision. On a 720x1280 screen, x = 770*720/1080 = 513 and y =
        // 1280*1280/1920 = 853, with the fractions truncated.
        superSu.xPosition = (770 * DimenUtils.getScreenWidth(context)) / 1080;
        superSu.yPosition = (1280 * DimenUtils.getScreenHeight(context)) / 1920;
        rootAppList.add(superSu);

        RootAppInfo qiHooRoot = new RootAppInfo();
        qiHooRoot.packageName = "com.qihoo.permmgr";
        qiHooRoot.xPosition = (334 * DimenUtils.getScreenWidth(context)) / 1080;
        qiHooRoot.yPosition = (1192 * DimenUtils.getScreenHeight(context)) / 1920;
        // leftAligned makes showTip inflate R.layout.l8 and measure the arrow offset from its left
        // margin instead of from the screen's right edge.
        qiHooRoot.leftAligned = true;
        rootAppList.add(qiHooRoot);

        RootAppInfo superRoot = new RootAppInfo();
        superRoot.packageName = "com.dianxinos.superuser";
        superRoot.xPosition = (745 * DimenUtils.getScreenWidth(context)) / 1080;
        superRoot.yPosition = (1200 * DimenUtils.getScreenHeight(context)) / 1920;
        superRoot.leftAligned = true;
        rootAppList.add(superRoot);

        RootAppInfo yiHaoRoot = new RootAppInfo();
        yiHaoRoot.packageName = "com.baiyi_mobile.easyroot";
        yiHaoRoot.xPosition = (745 * DimenUtils.getScreenWidth(context)) / 1080;
        yiHaoRoot.yPosition = (1200 * DimenUtils.getScreenHeight(context)) / 1920;
        rootAppList.add(yiHaoRoot);

        RootAppInfo kingRoot = new RootAppInfo();
        kingRoot.packageName = "com.kingroot.kinguser";
        kingRoot.xPosition = (780 * DimenUtils.getScreenWidth(context)) / 1080;
        kingRoot.yPosition = (1320 * DimenUtils.getScreenHeight(context)) / 1920;
        rootAppList.add(kingRoot);

        RootAppInfo appRoot = new RootAppInfo();
        appRoot.packageName = "com.iroot";
        appRoot.xPosition = (780 * DimenUtils.getScreenWidth(context)) / 1080;
        appRoot.yPosition = (1230 * DimenUtils.getScreenHeight(context)) / 1920;
        rootAppList.add(appRoot);

        RootAppInfo baiduRoot = new RootAppInfo();
        baiduRoot.packageName = "com.baidu.easyroot";
        baiduRoot.xPosition = (770 * DimenUtils.getScreenWidth(context)) / 1080;
        baiduRoot.yPosition = (1155 * DimenUtils.getScreenHeight(context)) / 1920;
        rootAppList.add(baiduRoot);

        RootAppInfo soRoot = new RootAppInfo();
        soRoot.packageName = "com.mgyun.superuser";
        soRoot.xPosition = (770 * DimenUtils.getScreenWidth(context)) / 1080;
        soRoot.yPosition = (1230 * DimenUtils.getScreenHeight(context)) / 1920;
        rootAppList.add(soRoot);

        RootAppInfo b360Root = new RootAppInfo();
        b360Root.packageName = "cn.qitu.rootangel";
        b360Root.xPosition   =  (770 * DimenUtils.getScreenWidth(context)) / 1080;
        b360Root.yPosition   =  (1230 * DimenUtils.getScreenHeight(context)) / 1920;
        rootAppList.add(b360Root);
        
        RootAppInfo iappRoot = new RootAppInfo();
        iappRoot.packageName = "co.lvdou.superuser";
        // This entry scales from a 720x1080 reference instead. On a 1080-wide screen, x =
        // 168*1080/720 = 252.
        iappRoot.xPosition = (168 * DimenUtils.getScreenWidth(context)) / 720;
        iappRoot.yPosition = (1000 * DimenUtils.getScreenHeight(context)) / 1080;
        iappRoot.leftAligned = true;
        rootAppList.add(iappRoot);
        
        // Reached only while the cache is still null. After this, the method returns early at the
        // top.
        cachedRootApps = rootAppList;
        return cachedRootApps;
    }

    /**
     * Find root app.
     *
     * @param packageName the package name
     * @return the root app info
     */
    RootAppInfo findRootApp(String packageName) {
        // A null package yields null, which makes showTip return without building anything.
        if (null == packageName) {
            return null;
        }

        ArrayList<RootAppInfo> rootAppList = getRootAppList();
        if (null == rootAppList) {
            return new RootAppInfo();
        }

        // A linear scan returns the first entry whose packageName equals the argument. Packages
        // not in the table fall through to null.
        for (RootAppInfo appInfo : rootAppList) {
            if (packageName.equals(appInfo.packageName)) {
                return appInfo;
            }
        }

        return null;
    }

    /**
     * Instantiates a new root app overlay.
     */
    public RootAppOverlay() {
        // The application context, window manager and inflater are fetched once here and reused by
        // every later showTip and showWindow call.
        context = AppContextHolder.getContext();
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Creates the layout params.
     *
     * @param context the context
     * @return the layout params
     */
    private LayoutParams createLayoutParams(Context context) {
        // TOP|LEFT gravity makes the x and y that showTip assigns absolute pixel offsets from the
        // screen's top-left corner.
        LayoutParams params = new LayoutParams();

        // position is calculated dynamically outside
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.format = PixelFormat.RGBA_8888;
        params.height = LayoutParams.WRAP_CONTENT;
        params.width = LayoutParams.MATCH_PARENT;
        // showTip overwrites this type with the entry's windowType, which every table entry leaves
        // at TYPE_TOAST.
        params.type = LayoutParams.TYPE_PHONE;
        if(CompatUtils.isAndroidM()){
            params.type = LayoutParams.TYPE_TOAST;
        }
        // FLAG_NOT_TOUCHABLE lets touches pass through to the app underneath, and
        // FLAG_NOT_FOCUSABLE leaves key input with that app. FLAG_LAYOUT_NO_LIMITS allows the
        // window to sit partly off-screen when x becomes negative.
        params.flags = LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_TOUCHABLE;
        params.packageName = context.getApplicationContext().getPackageName();
        return params;
    }

    /**
     * Show tip.
     *
     * @param packageName the package name
     * @param title the title
     * @param tip the tip
     */
    public void showTip(String packageName, String title, String tip) {
        // A tip that is already built blocks a new one, even if it is not attached yet. Both
        // fields are cleared only by hideWindow after showWindow has attached the view.
        if ((view != null) || (layoutParams != null)) {
            return;
        }
        if (context == null) {
            return;
        }

        RootAppInfo appInfo = findRootApp(packageName);
        if (appInfo == null) {
            return;
        }

        view = null;
        if(appInfo.leftAligned) {
            view = inflater.inflate(R.layout.l8, null);
        } else {
            view = inflater.inflate(R.layout.l_, null);
        }

        if (view == null) {
            return;
        }

        TextView tipTitle   = (TextView)view.findViewById(R.id.agv);
        ImageView tipArrow  = (ImageView)view.findViewById(R.id.agu);
        TextView tipContent = (TextView)view.findViewById(R.id.agw);
        // All three views are required. Clearing view makes showWindow refuse, since layoutParams
        // is still null at this point.
        if((tipTitle == null) || (tipArrow == null) || (tipContent == null)) {
            view = null;
            return;
        }

            // A null title or tip leaves whatever text the layout itself provides. Html.fromHtml
            // interprets markup in the supplied strings.
            if(tipTitle != null) {
                if(title != null) {
                    tipTitle.setText(Html.fromHtml(title));
                }
            }

            if(tipContent != null) {
                if(tip != null) {
                    tipContent.setText(Html.fromHtml(tip));
                }
            }

            // xPos is the arrow's horizontal position inside the tip, and subtracting it lines the
            // arrow up with the target point. Suppose the arrow were 60 px wide on a 1080 screen
            // with target x 770: xPos = 1020, so layoutParams.x = 770 - 1020 = -250.
            int xPos = 0;
            if(tipArrow != null) {
                // The cast throws ClassCastException if the arrow's layout params are not
                // RelativeLayout params. The catch then drops the view, so showWindow will refuse.
                try {
                    RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams)tipArrow.getLayoutParams();
                    if(arrowParams != null) {
                        if(appInfo.leftAligned) {
                            xPos = arrowParams.leftMargin;
                        } else {
                            xPos = DimenUtils.getScreenWidth(context) - arrowParams.width;
                        }
                    }
                } catch (Exception e) {
                    view = null;
                    return;
                }
            }

            // The table's y values are shifted down by the status bar height reported by
            // DimenUtils.
            layoutParams = createLayoutParams(context);
            layoutParams.type = appInfo.windowType;
            layoutParams.x = appInfo.xPosition - xPos;
            layoutParams.y = appInfo.yPosition + DimenUtils.getStatusBarHeight2();
        }

    /**
     * Show window.
     *
     * @param hideDelay the hide delay
     * @return true, if successful
     */
    public boolean showWindow(long hideDelay) {
        // Returns false if the window is already attached, or if showTip has not produced both a
        // view and layoutParams.
        if (attached) {
            return false;
        }

        if (view == null) {
            return false;
        }

        if (layoutParams == null) {
            return false;
        }

        // attached is set only after addView returns, so an exception from addView leaves the
        // overlay marked as detached.
        windowManager.addView(view, layoutParams);
        attached = true;

        // -1 means the window stays until hideWindow is called. Any other value, including 0,
        // schedules TipHideTask on a Handler bound to the calling thread's Looper.
        if (-1 != hideDelay) {
            hideHandler = new Handler();
            hideHandler.postDelayed(new TipHideTask(this), hideDelay);
        }

        return true;
    }

    /**
     * Hide window.
     */
    public void hideWindow() {
        // Cancels any pending hide task so it cannot fire after a manual hide. The method does
        // nothing when the window is not attached.
        if (attached) {
            if (hideHandler != null) {
                hideHandler.removeCallbacksAndMessages(null);
            }
            if (view != null) {
                windowManager.removeView(view);
            }
            // Clearing both fields lets showTip build a fresh tip on the next call.
            view = null;
            layoutParams = null;
            attached = false;
        }
    }
}
