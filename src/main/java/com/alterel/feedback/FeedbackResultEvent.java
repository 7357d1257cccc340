package com.alterel.feedback;

import client.core.model.Event;

/**
 * Posted by LocalService when a feedback send ends: the server's answer as text, empty when the
 * send failed.
 */
public class FeedbackResultEvent extends Event {

    private final String result;

    public FeedbackResultEvent(String result) {
        this.result = result;
    }

    /** A send here is never canceled: every send ends with its result. */
    public boolean isCanceled() {
        return false;
    }

    public String getResult() {
        return result;
    }
}
