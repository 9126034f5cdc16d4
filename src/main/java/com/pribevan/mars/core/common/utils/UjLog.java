/*
 * Exposes a lazily created shared logger tagged "MARS" through static methods, and each one
 * forwards to the matching BaseLogger call. LogInfo and LogWarn pass null as the second argument.
 * The LogErr overloads pass either a null throwable with the given flag, or the given throwable
 * with false.
 */
package com.pribevan.mars.core.common.utils;

import pribevan.marssdk.operator.BaseLogger;

public class UjLog extends BaseLogger {
    private static UjLog instance = null;
    public static UjLog getInstance() {
        if(instance == null) {
            instance = new UjLog("MARS");
        }
        return instance;
    }

    public static void LogDebug(String message) {
        getInstance().logDebug(message);
    }
    public static void LogInfo(String message) {
        getInstance().logInfo(message, null);
    }
    public static void LogWarn(String message) {
        getInstance().logWarning(message, null);
    }
    public static void LogErr(String message) {
        LogErr(message, false);
    }
    public static void printStackTrace(Throwable stackTrace) {
        getInstance().logException(stackTrace);
    }
    public static void LogErr(String message, boolean bendCrashLog) {
        getInstance().logError(message, null, bendCrashLog);
    }
    public static void LogErr(String message, Throwable stackTrace) {
        getInstance().logError(message, stackTrace, false);
    }

    public UjLog(String tag) {
        super(tag);
    }
}
