package com.cm.rootoverlay;

/**
 * Hides the root guide window when its delay runs out.
 */
class GuideHideTask implements Runnable {

    private final RootGuideOverlay overlay;

    GuideHideTask(RootGuideOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        overlay.hideWindow();
    }
}
