package com.cm.rootoverlay;

/**
 * Hides the root app tip when its delay runs out.
 */
class TipHideTask implements Runnable {

    private final RootAppOverlay overlay;

    TipHideTask(RootAppOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        overlay.hideWindow();
    }
}
