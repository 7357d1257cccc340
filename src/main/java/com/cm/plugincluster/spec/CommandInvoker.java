package com.cm.plugincluster.spec;

/**
 * A command of the app, registered with {@link CommanderManager} under its code.
 */
public interface CommandInvoker {

    Object invoke(Object... args);
}
