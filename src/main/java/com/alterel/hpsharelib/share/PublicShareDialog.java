package com.alterel.hpsharelib.share;

/**
 * The app's share dialog (the list of share targets); the screens here only create it.
 */
public class PublicShareDialog {

    public PublicShareDialog() {
    }
}
