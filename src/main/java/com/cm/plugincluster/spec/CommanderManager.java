package com.cm.plugincluster.spec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's commands by code.
 */
public class CommanderManager {

    private static final Map<Integer, CommandInvoker> commands = new ConcurrentHashMap<Integer, CommandInvoker>();

    /**
     * Registers the command for the code, replacing any earlier one.
     */
    public static void register(int code, CommandInvoker invoker) {
        commands.put(code, invoker);
    }

    /**
     * Runs the command registered for the code.
     *
     * @return what the command returns
     * @throws IllegalStateException when no command is registered for the code
     */
    public static Object invokeCommandProblematic(int code, Object... args) {
        CommandInvoker invoker = commands.get(code);
        if (invoker == null) {
            throw new IllegalStateException("no command for code " + code);
        }
        return invoker.invoke(args);
    }
}
