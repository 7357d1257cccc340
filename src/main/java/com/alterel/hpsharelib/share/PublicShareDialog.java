package com.alterel.hpsharelib.share;

/**
 * Stand-in for the app's share dialog (the list of share targets); the screens here only create it.
 */
public class PublicShareDialog {

    public PublicShareDialog() {
    }
}
