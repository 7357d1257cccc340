/*
 * Builds and shows a guide window anchored at the bottom centre of the screen, with a title, a tip
 * and a next button. Its texts come from cloud config keys chosen by the static source value and
 * the selected language, with string resources as the fallback. buildView must run before
 * showWindow. It fills view and layoutParams and records which title and content variants were
 * picked, which callers read through getTextVariant and getContentVariant. Cloud values hold
 * entries separated by "|||", each shaped as a number, an underscore and then text, and one entry
 * is picked at random. showWindow adds the view and can schedule GuideHideTask, and hideWindow
 * removes it and clears the built state.
 */
package com.cm.rootoverlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.alterel.base.util.system.DimenUtils;
import com.alterel.hpsharelib.cloudconfig.CloudCfgDataWrapper;
import com.alterel.hpsharelib.compat.CompatUtils;
import com.alterel.hpsharelib.configmanager.ServiceConfigManager;
import com.keniu.security.AppContextHolder;
import com.yh.android.clean.R;

/**
 * The Class RootGuideOverlay.
 */
public class RootGuideOverlay {
    
    /**
     * The Class GuideText.
     */
    private class GuideText {
        
        /** The text. */
        String text;
        
        /** The variant. */
        int variant;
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
    
    /** The text variant. */
    private int textVariant = 0;
    
    /** The content variant. */
    private int contentVariant = 0;
    
    /** The source. */
    public static String source = "FromType";

    /**
     * Instantiates a new root guide overlay.
     */
    public RootGuideOverlay() {
        // The application context, window manager and inflater are fetched once here for all later
        // build and show calls.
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
        // buildView later replaces this gravity with BOTTOM|CENTER_HORIZONTAL. Unlike a
        // pass-through overlay, the flags omit FLAG_NOT_TOUCHABLE so the next button can receive
        // clicks. FLAG_NOT_TOUCH_MODAL sends touches outside the window to whatever is beneath it.
        LayoutParams params = new LayoutParams();

        // position is calculated dynamically outside
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.format = PixelFormat.RGBA_8888;
        params.height = LayoutParams.WRAP_CONTENT;
        params.width = LayoutParams.WRAP_CONTENT;
        params.type = LayoutParams.TYPE_SYSTEM_ALERT;
        if(CompatUtils.isAndroidM()){
            params.type = LayoutParams.TYPE_TOAST;
        }
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.packageName = context.getApplicationContext().getPackageName();
        return params;
    }

    /**
     * Gets the content variant.
     *
     * @return the content variant
     */
    public int getContentVariant() {
        // Set only when pickRandomContent parses an entry successfully. Otherwise it stays 0 or
        // keeps the value from an earlier build, because it is never reset.
        return contentVariant;
    }

    /**
     * Gets the text variant.
     *
     * @return the text variant
     */
    public int getTextVariant() {
        // Set only when loadGuideText returns a result. When the resource title is used instead,
        // it keeps its previous value, which starts at 0.
        return textVariant;
    }

    /**
     * Builds the view.
     */
    public void buildView() {
        // A view that is already built blocks rebuilding. Both fields are cleared only by
        // hideWindow after the window has been attached.
        if ((view != null) || (layoutParams != null)) {
            return;
        }
        if (context == null) {
            return;
        }

        view = inflater.inflate(R.layout.l9, null);
        if (view == null) {
            return;
        }
        layoutParams = createLayoutParams(context);
        // When the cloud content is empty, the source-specific resource string is used. That
        // string goes through the same parsing in pickRandomContent, so a value without a numeric
        // prefix and underscore ends up replaced by R.string.cs1.
        String showContent = getCloudContent();
        if (TextUtils.isEmpty(showContent)) {
            showContent = getFallbackTitle();
        }

        TextView tvRootContent = (TextView)view.findViewById(R.id.agv);
        // A null result means the title falls back to R.string.cs1 and textVariant keeps its
        // previous value.
        GuideText guideText = loadGuideText();
        if (guideText != null) {
            tvRootContent.setText(guideText.text);
            textVariant = guideText.variant;
        } else {
            tvRootContent.setText(AppContextHolder.getContext().getString(R.string.cs1));
        }
        TextView tvRootTips = (TextView)view.findViewById(R.id.agw);
        tvRootTips.setText(pickRandomContent(showContent, 2));
        
        Button btnNext = (Button)view.findViewById(R.id.agy);
        // The listener receives this overlay instance.
        btnNext.setOnClickListener(new NextButtonListener(this));

        // With BOTTOM gravity, y counts upward from the bottom edge. The 50-of-1920 reference
        // gives 50*1280/1920 = 33 px on a 1280-high screen.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.y = (50 * DimenUtils.getScreenHeight(context)) / 1920;
    }

    /**
     * Show window.
     *
     * @param hideDelay the hide delay
     * @return true, if successful
     */
    public boolean showWindow(long hideDelay) {
        // Returns false if the window is already attached or buildView did not produce both a view
        // and layoutParams. attached is set only after addView returns.
        if (attached) {
            return false;
        }

        if (view == null) {
            return false;
        }

        if (layoutParams == null) {
            return false;
        }

        windowManager.addView(view, layoutParams);
        attached = true;

        // -1 disables auto-hide. Any other delay, including 0, posts GuideHideTask on a Handler
        // tied to the calling thread's Looper.
        if (-1 != hideDelay) {
            hideHandler = new Handler();
            hideHandler.postDelayed(new GuideHideTask(this), hideDelay);
        }

        return true;
    }

    /**
     * Hide window.
     */
    public void hideWindow() {
        // Cancels any pending hide task and removes the view, then clears the state so buildView
        // can run again. It does nothing when the window is not attached.
        if (attached) {
            if (hideHandler != null) {
                hideHandler.removeCallbacksAndMessages(null);
            }
            if (view != null) {
                windowManager.removeView(view);
            }
            view = null;
            layoutParams = null;
            attached = false;
        }
    }

    /**
     * Load guide text.
     *
     * @return the guide text
     */
    private GuideText loadGuideText() {
        // Any failure returns null so buildView can fall back to the resource title. The cloud key
        // is the base name plus "_" plus the selected language-with-country value.
        final String EMPTY = "";
        GuideText guideText = new GuideText();
        try {
            Context ctx = AppContextHolder.getContext();
            String language = ServiceConfigManager.getInstanse(ctx).getLanguageSelected(ctx).getLanguageWithCountry();
            language = "_" + language;

            String titlesStr = EMPTY;
            // Only "MainActivity" and "AutoRunActivity" get their own keys. Any other source value
            // reads the AutoInstall key.
            if (source.equals("MainActivity")) {
                titlesStr = CloudCfgDataWrapper.getCloudCfgStringValue("AuthView_textShow", "rootGuideTitle" + language, EMPTY);
            } else if (source.equals("AutoRunActivity")) {
                titlesStr = CloudCfgDataWrapper.getCloudCfgStringValue("AuthView_textShow", "rootGuideTitleAutoRun" + language, EMPTY);
            } else {
                titlesStr = CloudCfgDataWrapper.getCloudCfgStringValue("AuthView_textShow", "rootGuideTitleAutoInstall" + language, EMPTY);
            }

            if (TextUtils.isEmpty(titlesStr)) {
                return null;
            }

            // The regex splits on the literal "|||". For example, "3_Hello|||5_Hi" becomes
            // ["3_Hello", "5_Hi"].
            String[] arrayTitles = titlesStr.split("\\|\\|\\|");
            if (arrayTitles == null) {
                return null;
            }

            long count = arrayTitles.length;
            // Math.random() lies in [0, 1), so the product truncates to an index from 0 to
            // count-1. With 2 entries, 0.7 gives 1.4, truncated to 1, which picks "5_Hi".
            long random = (long)((Math.random() * count));
            String firstTitle = arrayTitles[(int)random];
            String spitString = "_";
            // Only the first underscore splits the entry, so "5_Hi" gives variant 5 and text "Hi".
            // With no underscore, indexOf returns -1 and substring throws; a non-numeric prefix
            // throws NumberFormatException. Both are caught and yield null.
            int indexOfSplit = firstTitle.indexOf(spitString);
            String variantStr = firstTitle.substring(0, indexOfSplit);
            guideText.variant = Integer.parseInt(variantStr); //保存variant
            firstTitle = firstTitle.substring(indexOfSplit + spitString.length());
            // An entry like "5_" has empty text, so the method returns null even though the prefix
            // parsed.
            if (TextUtils.isEmpty(firstTitle)) {
                return null;
            }

            guideText.text = firstTitle;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return guideText;
    }

    /**
     * Pick random content.
     *
     * @param content the content
     * @param defaultVariant the default
     * @return the string
     */
    private String pickRandomContent(String content, Integer defaultVariant) {
        // Parses the same "|||"-separated, number-underscore-text format as loadGuideText. Any
        // empty value or parse failure returns R.string.cs1 instead of throwing.
        final String EMPTY = "";
        try {
            String firstSlogan = EMPTY;
            if (TextUtils.isEmpty(content)) {
                return AppContextHolder.getContext().getString(R.string.cs1);
            }

            String[] allSlogans = content.split("\\|\\|\\|");
            if (allSlogans == null) {
                return AppContextHolder.getContext().getString(R.string.cs1);
            }

            long count = allSlogans.length;
            long random = (long)((Math.random() * count));
            firstSlogan = allSlogans[(int)random];

            String spitString = "_";
            int indexOfSplit = firstSlogan.indexOf(spitString);
            String variantStr = firstSlogan.substring(0, indexOfSplit);
            // contentVariant is assigned before the text is checked. For "4_", the variant becomes
            // 4 while the displayed text falls back to R.string.cs1.
            contentVariant = Integer.parseInt(variantStr); //保存content的variant
            firstSlogan = firstSlogan.substring(indexOfSplit + spitString.length());
            if (TextUtils.isEmpty(firstSlogan)) {
                firstSlogan = AppContextHolder.getContext().getString(R.string.cs1);
            }
            return firstSlogan;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AppContextHolder.getContext().getString(R.string.cs1);
    }

    /**
     * Gets the fallback title.
     *
     * @return the fallback title
     */
    private String getFallbackTitle() {
        // Only "MainActivity" and "AutoRunActivity" get their own fallback strings. Any other
        // source uses R.string.csb.
        if (source.equals("MainActivity")) {
            return AppContextHolder.getContext().getString(R.string.csa);
        } else if (source.equals("AutoRunActivity")) {
            return AppContextHolder.getContext().getString(R.string.cs_);
        }
        return AppContextHolder.getContext().getString(R.string.csb);
    }

    /**
     * Gets the cloud content.
     *
     * @return the cloud content
     */
    private String getCloudContent() {
        // Builds the key the same way as loadGuideText, using the rootGuideContent base names. A
        // missing key returns "", which sends buildView to the resource fallback.
        Context ctx = AppContextHolder.getContext();
        String language = ServiceConfigManager.getInstanse(ctx).getLanguageSelected(ctx).getLanguageWithCountry();
        language = "_" + language;

        if (source.equals("MainActivity")) {
            return CloudCfgDataWrapper.getCloudCfgStringValue("AuthView_textShow", "rootGuideContent" + language, "");
        } else if (source.equals("AutoRunActivity")) {
            return CloudCfgDataWrapper.getCloudCfgStringValue("AuthView_textShow", "rootGuideContentAutoRun" + language, "");
        }
        return CloudCfgDataWrapper.getCloudCfgStringValue("AuthView_textShow", "rootGuideContentAutoInstall" + language, "");
    }
}
