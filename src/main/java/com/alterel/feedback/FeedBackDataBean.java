package com.alterel.feedback;

/**
 * One feedback reason: the string ids of its label and content hint, whether the user has chosen
 * it, and for the mis-report reason the cause and file type that the user picks.
 */
public class FeedBackDataBean {

    public boolean isChecked;
    public int contentid;
    public int contentHintid;
    /** The mis-report reason: the form asks for misFileReason and misFileType too. */
    public boolean isMisFile;
    public String misFileReason;
    public String misFileType;
    /** The game-boost reason: the form only asks for the text. */
    public boolean isGameBoost;
}
