package com.alterel.resultpage.item;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alterel.resultpage.model.CMWizardModel;

/**
 * The result page's wizard card: launching it opens the model's url.
 */
public class WizardItem {
    private final CMWizardModel model;

    public WizardItem(CMWizardModel model) {
        this.model = model;
    }

    /**
     * Opens the model's url (a page or a deeplink); does nothing without one. posId and from name
     * the caller for reports, which this card does not send.
     */
    public void launch(Activity activity, int posId, String from) {
        if (TextUtils.isEmpty(model.getUrl())) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getUrl())));
        } catch (ActivityNotFoundException e) {
        }
    }
}
