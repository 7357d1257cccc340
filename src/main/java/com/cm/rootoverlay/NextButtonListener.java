package com.cm.rootoverlay;

import android.view.View;

/**
 * The guide's Next button (agy): closes the guide window.
 */
class NextButtonListener implements View.OnClickListener {

    private final RootGuideOverlay overlay;

    NextButtonListener(RootGuideOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        overlay.hideWindow();
    }
}
