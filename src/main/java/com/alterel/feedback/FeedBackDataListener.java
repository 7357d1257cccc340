package com.alterel.feedback;

/**
 * Receives what FeedBackData fetches, on the main thread.
 */
public abstract class FeedBackDataListener {

    /** The contact types from the cloud settings; empty when none are set. */
    protected abstract void onWhatsAppFetched(String[] typeList);
}
