package com.alterel.screensave.command;

import android.content.Context;

import com.cm.plugincluster.spec.CommanderManager;

/**
 * Holds the context that the screensaver's commands use and registers them with
 * CommanderManager. The app creates it when it starts.
 */
public class CommandHost {

    /** Code of the command that opens the charge FAQ page. */
    public static final int COMMAND_CHARGE_FAQ = 1171457;

    final Context context;

    public CommandHost(Context context) {
        this.context = context;
        CommanderManager.register(COMMAND_CHARGE_FAQ, new FaqCommandInvoker(this));
    }
}
