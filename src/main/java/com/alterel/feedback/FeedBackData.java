package com.alterel.feedback;

import android.content.Context;
import android.os.Handler;

import com.alterel.hpsharelib.cloudconfig.CloudCfgDataWrapper;
import com.yh.android.clean.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feedback reasons that the form offers, and the contact types from the cloud settings.
 * Each reason is one bean, kept for the screen's life, so a choice made on it stays with it.
 * Bean 52 is the mis-report reason (isMisFile): row wa chooses it, and type 5, which comes with
 * pictures of what was reported, opens on it. Bean 51, the default of types 12 to 14 (type 14
 * hides both rows), is the other-problem reason that row wb chooses.
 */
public class FeedBackData {

    /** Cloud setting "feedback.connect_types": the contact types, separated by commas. */
    public static final String CLOUD_SECTION = "feedback";
    public static final String CLOUD_KEY_CONNECT_TYPES = "connect_types";

    private final Handler mainHandler;
    private final Map<Integer, FeedBackDataBean> beans = new HashMap<Integer, FeedBackDataBean>();
    private final FeedBackDataBean gameBean = newBean(R.string.feedback_reason_game);
    private final FeedBackDataBean commonBean = newBean(R.string.feedback_reason_common);
    private final FeedBackDataBean presetBean = newBean(R.string.feedback_reason_preset);
    private final FeedBackDataBean extraBean = newBean(R.string.feedback_reason_extra);

    public FeedBackData(Context context) {
        mainHandler = new Handler(context.getMainLooper());
        beans.put(51, newBean(R.string.feedback_reason_other));
        beans.put(52, newBean(R.string.feedback_reason_mis));
        beans.get(52).isMisFile = true;
        beans.put(168, newBean(R.string.feedback_reason_168));
        beans.put(455, newBean(R.string.feedback_reason_455));
        beans.put(493, newBean(R.string.feedback_reason_493));
        // The sub-reasons of types 6 and 9.
        beans.put(176, newBean(R.string.feedback_reason_176));
        beans.put(263, newBean(R.string.feedback_reason_263));
        gameBean.isGameBoost = true;
    }

    private static FeedBackDataBean newBean(int contentid) {
        FeedBackDataBean bean = new FeedBackDataBean();
        bean.contentid = contentid;
        bean.contentHintid = R.string.feedback_hint;
        return bean;
    }

    /** The reason with this id, or null for an unknown id. */
    public FeedBackDataBean getBean(int id) {
        return beans.get(id);
    }

    public FeedBackDataBean getChildBean(int id) {
        return beans.get(id);
    }

    public FeedBackDataBean getGameBean() {
        return gameBean;
    }

    public FeedBackDataBean getCommonBean() {
        return commonBean;
    }

    public FeedBackDataBean getPresetBean() {
        return presetBean;
    }

    public FeedBackDataBean getExtraBean() {
        return extraBean;
    }

    /**
     * Hands the contact types of the cloud setting to the listener on the main thread. Example:
     * "Mail, Phone" gives {"Mail", "Phone"}; no setting gives an empty list.
     */
    public void fetchConnectTypes(final FeedBackDataListener listener) {
        String value = CloudCfgDataWrapper.getCloudCfgStringValue(CLOUD_SECTION,
                CLOUD_KEY_CONNECT_TYPES, "");
        final List<String> types = new ArrayList<String>();
        for (String type : value.split(",")) {
            if (type.trim().length() > 0) {
                types.add(type.trim());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWhatsAppFetched(types.toArray(new String[0]));
            }
        });
    }
}
