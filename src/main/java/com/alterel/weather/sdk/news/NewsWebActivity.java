/*
 * Shows a web page in a full-screen WebView, taking its URL, title and scene code from intent
 * extras, and adds a title bar, a network-state loading and error flipper, a progress bar, a menu
 * popup for sharing or opening in a browser, and an app promotion banner. onCreate parses the
 * extras through initFromIntent, then builds the views in initViews, which ends by loading the
 * URL; onNewIntent repeats the parse and the load on a reused instance. The integer raidersType
 * selects behaviour per scene (4, 13, 16, 19, and any positive value). Raw page progress goes into
 * updateProgress, which smooths it through the shared ProgressState before it drives the bar and
 * reveals the content. Lifecycle callbacks forward pause and resume to the WebView and tear it
 * down on destroy, clearing its cache and cookies once per expiry window.
 */
package com.alterel.weather.sdk.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alterel.base.util.concurrent.BackgroundThread;
import com.alterel.base.widget.CmNetworkStateViewFlipper;
import com.alterel.bitmapcache.AppIconImageView;
import com.alterel.bitmapcache.MyVolley;
import com.alterel.home.HomeLauncher;
import com.alterel.hpsharelib.base.activity.EventBasedActivity;
import com.alterel.hpsharelib.base.util.hash.Md5Util;
import com.alterel.hpsharelib.base.util.net.NetworkUtil;
import com.alterel.hpsharelib.base.util.system.ConflictCommons;
import com.alterel.hpsharelib.base.util.system.DeviceUtils;
import com.alterel.hpsharelib.base.util.system.PackageUtils;
import com.alterel.hpsharelib.configmanager.ServiceConfigManager;
import com.alterel.hpsharelib.configmanager.UIConfigManager;
import com.alterel.hpsharelib.share.PublicShareDialog;
import com.alterel.hpsharelib.share.ShareHelper;
import com.alterel.hpsharelib.utils.KDBUtils;
import com.alterel.net.db.DbPath;
import com.alterel.resultpage.item.WizardItem;
import com.alterel.resultpage.model.CMWizardModel;
import com.alterel.settings.ui.WebViewEx;
import com.alterel.ui.app.utils.MarketUtils;
import com.cm.plugin.base.log.PluginLog;
import com.cm.plugincluster.alterel.base.util.system.LanguageCountry;
import com.keniu.security.AppContextHolder;
import com.yh.android.clean.R;

import java.io.File;
import java.net.URISyntaxException;

public class NewsWebActivity extends EventBasedActivity implements View.OnClickListener {
    private static String EXTRA_COME_FROM = "app_come_from";
    private static String EXTRA_WEB_TITLE = "app_web_title";
    private static String EXTRA_SHARE_TEXT = "share_text";
    private static String EXTRA_PKG_NAME = "pkg_name";
    private static String EXTRA_FROM_SOURCE = "from_source";
    private static String EXTRA_SHARE_PIC_URL = "share_pic_url";
    private static String EXTRA_SHARE_TITLE = "share_title";
    /**
     * Scene code from the "is_raiders" extra, 0 when absent; any value above 0 makes loadUrl
     * append language parameters.
     */
    private int raidersType;
    private int fromSource;
    private long lastActiveTime;
    Context hostContext;
    WebViewEx webView = null;
    FrameLayout contentContainer;
    View loadingView;
    View customView;
    private TextView titleView = null;
    ProgressBar progressBar = null;
    private String url = "";
    private String postData = "";
    boolean pendingLoad = false;
    private String pkgName = null;
    private String webTitle = null;
    boolean fromScreensaver = false;
    private String shareWebTitle = "";
    String sharePicUrl = "";
    private String shareTitle = "";
    private String wizardDeeplink = "";
    private boolean shareHidden = false;
    private boolean shareAvailable = false;
    /**
     * Cleared when reading the first intent's extras throws; onNewIntent then ignores every later
     * intent.
     */
    private boolean securityCheckOk = true;
    WebChromeClient.CustomViewCallback customViewCallback = null;
    boolean delayImage = false;
    /**
     * jsBackKeyHandled and exitOnBack are read only by onBackPressed, and only in scene 16.
     */
    boolean jsBackKeyHandled = false;
    /**
     * fileChooserCallback holds the pending upload callback from openFileChooser until
     * onActivityResult hands it a result.
     */
    boolean exitOnBack = false;private ValueCallback<Uri> fileChooserCallback;
    private static final int FILE_CHOOSER_REQUEST_CODE = 101;
    private View promoView;


    /**
     * Set once smoothed progress passes 50 and cleared again on the next onPause.
     */
    private boolean adShown = false;

    /**
     * Receives message 4, posted 100 ms after progress reaches the maximum.
     */
    private Handler handler = new NewsWebHandler(this);

    PublicShareDialog shareDialog = null;
    String shareSubject = "";
    private String shareImageUrl = "";
    private String shareAuthor = "";
    String shareSource = "";

    /**
     * Shared by updateProgress and computeSmoothProgress across one page load.
     */
    ProgressState progressState = new ProgressState();
    private LinearLayout contentLayout;
    private CmNetworkStateViewFlipper networkStateFlipper;
    private ImageButton menuButton;
    PopupWindow menuPopup = null;
    private int wizardCid = 0;
    private int wizardPosId = 0;
    private String wizardStamp = "";
    private String wizardNewsId = "";

    /**
     * progress is the highest raw value seen, smoothProgress the highest value shown, and
     * completed is set once the maximum was reached; reset puts all three back to the start.
     */
    class ProgressState {
        private final int maxProgress = 100;
        private boolean completed = false;
        private int progress = 0;
        private int smoothProgress = 0;

        public void reset() {
            completed = false;
            progress = 0;
            smoothProgress = 0;
        }

        public void complete() {
            completed = true;
            progress = maxProgress;
            smoothProgress = maxProgress;
        }
    }

    /**
     * Uses scene 13, which onCreate turns into a window shown over the lock screen; the come-from
     * flag makes Back call HomeLauncher before finishing. CLEAR_TASK is added only from API 11,
     * where that flag exists.
     */
    public static void launchFromScreensaver(Context context, String url, String title) {
        Intent intent = buildIntent(context, url, title, 13);
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intent.putExtra(EXTRA_COME_FROM, true);
            context.startActivity(intent);
        }
    }

    /**
     * Stores URL, title and scene code under the keys that initFromIntent reads back.
     */
    private static Intent buildIntent(Context context, String url, String title, int raiders) {
        Intent intent = new Intent(context, NewsWebActivity.class);
        intent.putExtra("app_web_url", url);
        intent.putExtra(EXTRA_WEB_TITLE, title);
        intent.putExtra("is_raiders", raiders);

        // Starting an activity from a context that is not an Activity needs a new task, so the
        // flag is added only in that case.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Back steps through the WebView history first. Only scene 16 lets the page take over: with
     * jsBackKeyHandled set, the page's Android_BackKey script function runs instead of navigation,
     * and exitOnBack closes the activity even when history remains. With no history, or no
     * WebView, a screensaver launch calls HomeLauncher with 6 before the default handling finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (webView != null) {
            if (webView.canGoBack()) {
                if  (raidersType == 16){
                    if (true == jsBackKeyHandled) {
                        webView.loadUrl("javascript: Android_BackKey()");
                    } else {
                        if (true == exitOnBack) {
                            super.onBackPressed();
                        } else {
                            webView.goBack();
                        }
                    }
                } else {
                    webView.goBack();
                }
            } else {
                if (fromScreensaver) {
                    HomeLauncher.launch(this, 6);
                }
                super.onBackPressed();
            }
        } else {
            if (fromScreensaver) {
                HomeLauncher.launch(this, 6);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.b0);

        try {
            // Reading an extra unparcels the whole extras bundle; if that throws, the activity
            // finishes at once and records the failure for onNewIntent.
            String checkHex = getIntent().getStringExtra("SecurityCheck");
        } catch (Exception e) {
            securityCheckOk = false;
            finish();
            return;
        }

        // Finishes before any view work when KDBUtils reports the WebView as probably corrupt.
        if (KDBUtils.isWebViewProbablyCorrupt(this)) {
            finish();
            return;
        }

        hostContext = this;
        // Must run before initViews, which reads url, raidersType and delayImage.
        initFromIntent();

        if (raidersType == 13) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        initViews();
        shareHidden = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastActiveTime = System.currentTimeMillis();
        try {
            // WebView.onResume is invoked by reflection; any exception, including one from a null
            // WebView, is swallowed.
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
        // Checked again on each resume, so the banner hides once the promoted package is installed
        // while the activity is in the background.
        if (null != promoView) {
            if (!isPromoNeeded()) {
                promoView.setVisibility(View.GONE);
            } else {
                promoView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
        // Only clears the shown flag; nothing else is reported here.
        NewsLog.log("isShow :" + adShown);
        if (adShown) {
            NewsLog.log("report ad show");
            adShown = false;
        }
    }

    @Override
    protected void onDestroy() {

        AppIconImageView.handleWhenActivityDestroy(this);
        super.onDestroy();

        // Posts deletion work for the share picture URL to a background thread.
        deleteCachedPicture(this.sharePicUrl);

        if (webView != null) {
            // The WebView is detached from its parent before it is destroyed.
            ViewGroup vg = (ViewGroup) webView.getParent();
            if (vg != null) {
                vg.removeView(webView);
            }

            long now = System.currentTimeMillis();
            // Cache, form data, history and all cookies are cleared at most once per expiry
            // window, and the time of the clear is stored in UIConfigManager.
            if (isCacheExpired(now, UIConfigManager.getInstanse(AppContextHolder.getAppContext()).getLastClearWebViewTime())) {
                webView.clearCache(true);
                webView.clearFormData();
                webView.clearHistory();
                CookieManager.getInstance().removeAllCookie();
                UIConfigManager.getInstanse(AppContextHolder.getAppContext()).setLastClearWebViewTime(now);
            }

            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Returns true when no clear was ever recorded (0), or when more than 48 hours have passed
     * below API 11 or more than 72 hours on later levels. For example, 50 hours since the last
     * clear gives true on API 10 and false on API 11 and above.
     */
    private boolean isCacheExpired(long now, long lastClearTime) {
        if (lastClearTime == 0) {
            return true;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (now - lastClearTime > 48 * 60 * 60 * 1000L) {
                return true;
            }
        }

        if (now - lastClearTime > 72 * 60 * 60 * 1000L) {
            return true;
        }

        return false;
    }

    /**
     * Hands the picked file to the pending upload callback; a cancelled pick or a missing result
     * intent hands it null. The callback is dropped afterwards, so it gets only one result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && fileChooserCallback != null) {
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            fileChooserCallback.onReceiveValue(result);
            fileChooserCallback = null;
        }
    }

    private void onIntentParsed() {

    }

    private void reportStat(int nFlag) {

    }

    /**
     * Copies every extra into fields; absent strings become null and absent ints 0. The local url
     * and postData reach their fields only after onIntentParsed.
     */
    private void initFromIntent() {
        fromScreensaver = getIntent().getBooleanExtra(EXTRA_COME_FROM, false);
        webTitle = getIntent().getStringExtra(EXTRA_WEB_TITLE);
        pkgName = getIntent().getStringExtra(EXTRA_PKG_NAME);
        String url = getIntent().getStringExtra("app_web_url");
        String postData = getIntent().getStringExtra("app_post_data");
        fromSource = getIntent().getIntExtra(EXTRA_FROM_SOURCE, 0);
        raidersType = getIntent().getIntExtra("is_raiders", 0);
        delayImage = getIntent().getBooleanExtra("extra_delay_image", false);
        shareWebTitle = webTitle;
        sharePicUrl = getIntent().getStringExtra(EXTRA_SHARE_PIC_URL);
        shareTitle = getIntent().getStringExtra(EXTRA_SHARE_TITLE);
        wizardDeeplink = getIntent().getStringExtra("wizard_deeplink");
        wizardCid = getIntent().getIntExtra("wizard_cid", 0);
        wizardPosId = getIntent().getIntExtra("wizard_posid", 0);
        wizardStamp = getIntent().getStringExtra("wizard_stamp");
        wizardNewsId = getIntent().getStringExtra("wizard_newsid");


        if (!TextUtils.isEmpty(this.sharePicUrl)) {
            MyVolley.getInstance().preLoadImageIntoDiskOnly(this.sharePicUrl,
                    new SharePicPreloadListener(this));
        }

        onIntentParsed();

        this.url = url;
        this.postData = postData;
        // A push message id, when present, is reported once for each intent parsed.
        String msgId = getIntent().getStringExtra("_push_msg_id");
        if (!TextUtils.isEmpty(msgId)) {
            PushMsgReporter.report(msgId);
        }

        lastActiveTime = System.currentTimeMillis();
    }

    /**
     * Binds the views, decides share support, configures the WebView and ends by loading the URL,
     * so it depends on initFromIntent having run.
     */
    @SuppressLint({"SetJavaScriptEnabled", "InlinedApi", "NewApi"})
    private void initViews() {
        contentContainer = (FrameLayout) findViewById(R.id.go);
        loadingView = findViewById(R.id.gc);
        networkStateFlipper = (CmNetworkStateViewFlipper) findViewById(R.id.gv);
        initNetworkFlipper();

        menuButton = (ImageButton)findViewById(R.id.gu);
        menuButton.setImageDrawable(getResources().getDrawable(R.drawable.ri));
        progressBar = (ProgressBar) findViewById(R.id.gx);
        titleView = (TextView) findViewById(R.id.gk);
        webView = (WebViewEx) findViewById(R.id.ao);
        contentLayout = (LinearLayout) findViewById(R.id.gy);

        initPromoView();

        // Kept invisible until smoothed progress passes 50 in updateProgress.
        contentLayout.setVisibility(android.view.View.INVISIBLE);

        menuButton.setVisibility(View.VISIBLE);

        if (ShareHelper.getShareCount() > 0) {
            shareAvailable = true;
        } else if (-1 == url.indexOf('?')) {
            url += "?share=0";
        } else {
            url += "&share=0";
        }

        initShareDialog();

        if ( DeviceUtils.hasSmartBar() ) {
            setNeedMenu(true);
            addToggleMenuListner(new SmartBarMenuToggleListener(this));
        }

        menuButton.setOnClickListener(new MenuButtonClickListener(this));




        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Network images stay blocked from the start of the load when the delay-image extra is
        // set.
        if (delayImage) {
            webView.getSettings().setBlockNetworkImage(true);
        }
        webView.setWebChromeClient(new NewsWebChromeClient(this));
        webView.setWebViewClient(new NewsWebViewClient(this));
        // Only on API 11 through 16 is the JavaScript interface named searchBoxJavaBridge_ removed
        // from the WebView.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        findViewById(R.id.gq).setOnClickListener(new TitleBarClickListener(this));

        updateTitle();
        loadUrl();
    }

    private void initNetworkFlipper() {
        // Scene 19 never shows the flipper; every other scene starts in the loading state, with a
        // reload callback for retries.
        if (raidersType == 19) {
            networkStateFlipper.setVisibility(View.GONE);
        } else {
            networkStateFlipper.setRequestLoadCB(new ReloadRequestCallback(this));
            networkStateFlipper.showLoading();
            networkStateFlipper.setVisibility(View.VISIBLE);
            networkStateFlipper.setLoadingText(getString(R.string.c0f));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!securityCheckOk) {
            return;
        }
        try {
            String checkHex = intent.getStringExtra("SecurityCheck");
        } catch (Exception e) {
            return;
        }
        // The new intent replaces the stored one so that initFromIntent reads it through
        // getIntent; the page is then reloaded and the title refreshed.
        setIntent(intent);
        initFromIntent();
        loadUrl();
        updateTitle();
    }

    /**
     * Keeps the callback and opens a system chooser for any openable file type; the result comes
     * back through onActivityResult under request code 101.
     */
    void openFileChooser(ValueCallback<Uri> uploadMsg) {
        fileChooserCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_REQUEST_CODE);
    }

    /**
     * Does nothing for a null or empty URL. With non-empty postData the page is POSTed with
     * postData.getBytes() as body, using the platform default charset; otherwise it is a plain
     * GET.
     */
    final void loadUrl() {
        if (!TextUtils.isEmpty(url)) {
            pendingLoad = false;

            if (isRaidersScene()) {
                appendLanguageParams();
            }

            if (!TextUtils.isEmpty(postData)) {
                webView.postUrl(url, postData.getBytes());
            } else {
                webView.loadUrl(url);
            }
        }
    }


    private void updateTitle() {
        if (this.titleView != null) {
            if (this.webTitle != null) {
                this.titleView.setText(this.webTitle);
            }
        }
    }

    /**
     * Shows the flipper's loading state again, except in scene 19, where it stays hidden.
     */
    protected void resetLoadingState() {
        if (this.networkStateFlipper != null) {
            if (raidersType == 19) {
                networkStateFlipper.setVisibility(View.GONE);
            } else {
                this.networkStateFlipper.setVisibility(View.VISIBLE);
                networkStateFlipper.showLoading();
            }
        }
    }

    protected void showWebContent() {
        if (!isFinishing()) {
            if (this.webView != null)
                this.webView.setVisibility(View.VISIBLE);
            if (this.networkStateFlipper != null)
                this.networkStateFlipper.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the WebView and shows the flipper's error state, except in scene 19, where the flipper
     * stays hidden.
     */
    protected void showLoadingState() {
        if (!isFinishing()) {
            if (this.webView != null) {
                this.webView.setVisibility(View.GONE);
            }
            if (this.networkStateFlipper != null) {
                if (raidersType == 19) {
                    networkStateFlipper.setVisibility(View.GONE);
                } else {
                    this.networkStateFlipper.setVisibility(View.VISIBLE);
                    this.networkStateFlipper.showError();
                }
            }
        }
    }


    /**
     * Language "en" with country "US" gives "en_US"; an empty country gives just "en".
     */
    private String getLanguageTag() {
        LanguageCountry current = ServiceConfigManager.getInstanse(this)
                .getLanguageSelected(this);
        String tag = current.getLanguage();
        String cty = current.getCountry();
        if (!TextUtils.isEmpty(cty))
            tag += "_" + cty;
        return tag;
    }

    private boolean isRaidersScene() {
        return raidersType > 0;
    }

    private void appendLanguageParams() {
        if (url.contains("?")) {
            url += "&language=" + getLanguageTag();
        } else {
            url += "?language=" + getLanguageTag();
        }
        url = url + "&isinstall="
                + PackageUtils.isHasPackage(this, pkgName);
    }



    /**
     * A model of type 6 prepares the share items from the share fields; any other parsed type
     * launches as a WizardItem with 0 and "wizd.news". A null or unparsable model does nothing.
     */
    private void openWizardModel(String model) {
        if (!TextUtils.isEmpty(model)) {
            CMWizardModel wizard = CMWizardModel.parse(model);
            if (wizard != null) {
                if (6 == wizard.getType()) {
                    prepareShareItems(shareWebTitle, sharePicUrl, shareTitle);
                } else {
                    new WizardItem(wizard).launch(NewsWebActivity.this
                            , 0
                            , "wizd.news");
                }
            }
        }
    }

    /**
     * A CN version always gets a dialog; scene 4 with share targets also runs resetShareDialog.
     */
    private void initShareDialog() {
        if (ConflictCommons.isCNVersion()) {
            shareDialog = new PublicShareDialog();
        }
        if (4 == raidersType && shareAvailable)
            resetShareDialog();
    }

    /**
     * Copies webTitle into shareWebTitle, and creates a dialog only if none exists and either the
     * build is a CN version or sharing is not hidden.
     */
    private void resetShareDialog() {
        shareWebTitle = webTitle;

        if (null == shareDialog
                && (ConflictCommons.isCNVersion() || !shareHidden)) {
            shareDialog = new PublicShareDialog();
        }
    }

    /**
     * Empty text returns at once. The picture path is DbPath's picture directory plus the MD5 of
     * pictureUrl, kept only if it names an existing regular file. Unless sharing is hidden on a
     * non-CN build, both share menu entries are hidden; they stay null until createMenuPopup has
     * run.
     */
    private void prepareShareItems(String text, String pictureUrl, String title) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        String imageFilePath = "";

        if (!TextUtils.isEmpty(pictureUrl)) {
            String filePath = DbPath.getPictureParentDir()
                    + Md5Util.getStringMd5(pictureUrl);
            File file = new File(filePath);
            if (file != null && file.exists() && file.isFile()) {
                imageFilePath = filePath;
            }
        }

        if (!shareHidden || ConflictCommons.isCNVersion()) {
            if (null != popupItemSecond) {
                popupItemSecond.setVisibility(View.GONE);
            }
            if (null != popupItemFirst) {
                popupItemFirst.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the share image only when subject, image URL, author and source are all non-empty
     * and a dialog exists; the result goes to ShareImageListener.
     */
    final void loadShareImage() {
        if (!TextUtils.isEmpty(shareSubject) && !TextUtils.isEmpty(shareImageUrl) &&
                !TextUtils.isEmpty(shareAuthor) && !TextUtils.isEmpty(shareSource) && shareDialog != null) {
            MyVolley.getInstance().getImageLoader()
                    .get(shareImageUrl,
                            new ShareImageListener(NewsWebActivity.this));
        }
    }

    /**
     * Author "A" and source "B" give "A B".
     */
    final String getShareTitle() {
        return shareAuthor + " " + shareSource;
    }

    /**
     * Ignores any value not above the highest raw progress so far. Because complete() sets that to
     * 100, nothing advances after the end until reset. Otherwise the value is smoothed; above 50
     * it reveals content, at the maximum it schedules message 4 and marks completion, and below
     * that it keeps the bar visible.
     */
    void updateProgress(int progress) {
        if (this.progressState.progress < progress) {
            this.progressState.progress = progress;
        } else {
            return;
        }

        progress = computeSmoothProgress(progress, this.progressState.maxProgress);

        PluginLog.debug(String.format("WebView \u8fdb\u5ea6 : %1d", progress));

        if (progress >= 0) {

            if (progress > 50) {
                if (this.raidersType == 16) {
                    findViewById(R.id.gd).setVisibility(View.GONE);
                }
                this.contentLayout.setVisibility(View.VISIBLE);
                this.networkStateFlipper.hideLoading();
                adShown = true;
            }

            this.progressBar.setProgress(progress);



            if (progress >= this.progressState.maxProgress) {
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessageDelayed(msg, 100);
                this.progressState.complete();

            } else if (!this.progressState.completed) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    // Speeds up early progress, caps it below the real value later, and never lets it move backwards.
    private int computeSmoothProgress(int progress, int maxProgress) {
        // Returns -1 for invalid input, which updateProgress skips entirely.
        if (maxProgress <= 0 || progress < 0) {
            return -1;
        }

        // With a maximum of 100 the thresholds are 40, 33 (40 / 1.2, truncated) and 50.
        if (progress < maxProgress) {
            int cap_1 = (int) (maxProgress * 0.4);
            int cap_1_1 = (int) (cap_1 / 1.2f);
            int cap_1_2 = (int) (maxProgress * 0.5);

            // Low values rise by 20% and are capped at 40: 30 gives 36, 33 gives 39.
            if (progress <= cap_1_1) {
                progress = (int) (1.2f * progress);
                progress = (progress <= cap_1 ? progress : cap_1);
            } else if (cap_1_1 < progress && progress <= cap_1_2) {
                progress = progress;
            } else {
                // Values above 50 rise by 10%: 60 gives 66, and 95 gives 104, which the next step
                // clamps to 100.
                progress = (int) (1.1f * progress);
            }
        }

        progress = (progress <= maxProgress ? progress : maxProgress);
        // The result never drops below the last value shown; a lower value is replaced by
        // smoothProgress, and a higher one is stored.
        if (this.progressState.smoothProgress > progress) {
            progress = this.progressState.smoothProgress;
        } else {
            this.progressState.smoothProgress = progress;
        }
        return progress;
    }

    /**
     * Builds the popup on first use, then toggles between showing and dismissing it.
     */
    final void toggleMenu() {
        if (menuPopup == null) {
            createMenuPopup();
        }

        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        } else {
            // The offsets from the top-right corner use integer division: a width of 120 gives
            // 120/50*8 = 16, and a height of 100 gives 130.
            int x = menuButton.getWidth() / 50 * 8;
            int y = menuButton.getHeight() * 13 / 10;
            menuPopup.showAtLocation(menuButton, Gravity.TOP | Gravity.RIGHT, x, y);
        }
    }

    final void createMenuPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View contentView = inflater.inflate(R.layout.bt, null);

        if ( DeviceUtils.hasSmartBar() ) {
            contentView.setBackgroundResource(R.drawable.io);
        }
        else{
            contentView.setBackgroundResource(R.drawable.a7a);
        }



        this.setupPopupItems(contentView);


        // The popup is created focusable, so key events reach its content for PopupKeyListener.
        menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setBackgroundDrawable(null);
        menuPopup.setAnimationStyle(com.cmcm.ad.R.style.menushow);
        menuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);

        contentView.getViewTreeObserver().addOnPreDrawListener(
                new PopupPreDrawListener(this));

        contentView.setFocusableInTouchMode(true);

        DisplayMetrics metrics = super.getResources().getDisplayMetrics();
        // The touch delegate covers the full display bounds and forwards touches to the R.id.go
        // container.
        Rect bounds = new Rect(0, 0, metrics.widthPixels,
                metrics.heightPixels);
        TouchDelegate touchDelegate = new TouchDelegate(bounds,
                findViewById(R.id.go));
        contentView.setTouchDelegate(touchDelegate);

        contentView.setOnTouchListener(new PopupTouchListener(this));

        contentView.setOnKeyListener(new PopupKeyListener(this));

        popupItemFirst = contentView.findViewById(R.id.rc);

        popupItemSecond = contentView.findViewById(R.id.rd);

        popupItemSecond.setOnClickListener(this);

        popupItemFirst.setOnClickListener(this);

        View browser = contentView.findViewById(R.id.rf);
        browser.setOnClickListener(this);

        menuPopup.update();

        // Runs after setupPopupItems and overrides it: unless sharing is hidden on a non-CN build,
        // both rc and rd end up gone.
        if (!shareHidden || ConflictCommons.isCNVersion()) {
            if (null != popupItemSecond) {
                popupItemSecond.setVisibility(View.GONE);
            }
            if (null != popupItemFirst) {
                popupItemFirst.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set only by createMenuPopup; null until the menu is first built.
     */
    private View popupItemFirst, popupItemSecond;

    /**
     * Without share targets all three entries rc, rd and re are hidden; with them, rc and re show,
     * and hidden sharing on a non-CN build swaps rc for rd.
     */
    public void setupPopupItems(View contentView) {

        if (!shareAvailable) {
            contentView.findViewById(R.id.rc).setVisibility(View.GONE);
            contentView.findViewById(R.id.rd).setVisibility(View.GONE);
            contentView.findViewById(R.id.re).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.rc).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.re).setVisibility(View.VISIBLE);

            if (shareHidden && !ConflictCommons.isCNVersion()) {
                contentView.findViewById(R.id.rc).setVisibility(View.GONE);
                contentView.findViewById(R.id.rd).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the current url, including any parameters appended to it earlier.
     */
    private void openInBrowser() {
        NetworkUtil.jumpBrowserByCMCM(url, this);
     }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Both share entries take the same path: dismiss the popup, then prepare the share
            // items.
            case R.id.rc:
            case R.id.rd:
                if (menuPopup != null)
                    menuPopup.dismiss();
                prepareShareItems(shareWebTitle, sharePicUrl, shareTitle);
                reportStat(3);
                break;

            case R.id.rf:
                if (menuPopup != null) {
                    menuPopup.dismiss();
                }
                openInBrowser();
                reportStat(4);
                break;

            default:
                break;
        }

    }

    final boolean isWeixinUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("weixin://");
    }

    /**
     * Returns true for rtsp data, or when startActivityIfNeeded launched an activity; false for
     * parse errors, mms, file, ftp, http and https VIEW intents, and for a failed launch.
     */
    public boolean handleExternalUrl(String url) {
        boolean bret = false;
        Intent intent = null;

        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return bret;
        }
        // Adding BROWSABLE and clearing component and selector restrict the launch to activities
        // that accept browsable intents, never a component named in the URI.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }

        String dataString = intent.getDataString() != null ? intent.getDataString() : "";
        if (!dataString.startsWith("mms://")) {
            if (dataString.startsWith("rtsp://")) {
                bret = true;
            } else if (Intent.ACTION_VIEW.equals(intent.getAction()) &&
                    (url.startsWith("file://") || url.startsWith("ftp://"))) {

            } else if (Intent.ACTION_VIEW.equals(intent.getAction()) &&
                    (url.startsWith("http://") || url.startsWith("https://"))) {
            } else {
                try {
                    // Request code -1 asks for no result; launch failures and permission errors
                    // are swallowed and leave the result false.
                    if (startActivityIfNeeded(intent, -1)) {
                        bret = true;
                    }
                } catch (ActivityNotFoundException ex) {
                } catch (SecurityException ex2) {
                }
            }
        }
        return bret;
    }

    /**
     * Saving runs on BackgroundThread through SavePictureTask, with the bitmap and its URL.
     */
    void postBitmapAsync(final Bitmap bitmap, final String pictureUrl) {

        BackgroundThread.post(new SavePictureTask(this, bitmap,
                pictureUrl));

    }

    private void deleteCachedPicture(String path) {
        if (!TextUtils.isEmpty(path)) {
            BackgroundThread.post(new DeletePictureTask(this, path));
        }
    }

    /**
     * Banner texts come from PromoConfig, with built-in defaults, and the icon falls back to a
     * drawable resource.
     */
    private void initPromoView() {


        promoView = findViewById(R.id.gz);
        if (!isPromoNeeded()) {
            promoView.setVisibility(View.GONE);
        } else {
            promoView.setVisibility(View.VISIBLE);
        }



        AppIconImageView icon = (AppIconImageView)findViewById(R.id.h0);
        TextView titleTv = (TextView)findViewById(R.id.h1);
        TextView descTv = (TextView)findViewById(R.id.h2);
        Button installBtn = (Button)findViewById(R.id.h3);

        String iconUrl = PromoConfig.getIconUrl();
        String title = PromoConfig.getTitle("Insta News");
        String desc = PromoConfig.getDescription("Deliver the latest stories");
        String btnText = PromoConfig.getButtonText("Download");

        titleTv.setText(title);
        descTv.setText(desc);
        installBtn.setText(btnText);
        icon.setDefaultImageResId(R.drawable.a_r);
        icon.build(iconUrl, true, null);

        installBtn.setOnClickListener(new PromoButtonClickListener(this));
        promoView.setOnClickListener(new PromoViewClickListener(this));
    }

    final void openPlayStore() {
        // The store URL comes from PromoConfig, with a built-in fallback.
        String url = PromoConfig.getStoreUrl("https://play.google.com/store/apps/details?id=com.cmcm.newsindia&referrer=utm_source%3D20150000");
        MarketUtils.openMarket(this, url);
    }

    /**
     * The banner shows only when the promoted package is not installed and PromoConfig is enabled.
     */
    private boolean isPromoNeeded(){
        return !PackageUtils.isPkgInstalled( getApplicationContext() , "com.cmcm.newsindia" ) && PromoConfig.isEnabled();
    }
}
