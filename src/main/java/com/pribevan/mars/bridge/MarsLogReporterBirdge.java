/*
 * Eagerly created singleton whose setters log the value at debug level and then pass it to
 * LogReporter for crash reporting, log reporting and the report threshold level. The static
 * Callback holds the receiver for report results.
 */
package com.pribevan.mars.bridge;

import com.pribevan.mars.core.common.utils.UjLog;

import pribevan.marssdk.log.LogReporter;

public class MarsLogReporterBirdge {
    private static final MarsLogReporterBirdge instance = new MarsLogReporterBirdge();
    private MarsLogReporterBirdge() {
    }

    public static MarsLogReporterBirdge getInstance() {
        return instance;
    }

    public static ICallbackEvent Callback = null;

    public void setCrashReportEnabled(boolean enabled) {
        UjLog.LogDebug("setCrashReportEnabled: " + enabled);
        LogReporter.getInstance().setCrashReportEnabled(enabled);
    }

    public void setLogReportEnabled(boolean enabled) {
        UjLog.LogDebug("setLogReportEnabled: " + enabled);
        LogReporter.getInstance().setLogReportEnabled(enabled);
    }

    public void setLogReportThreshold(int level) {
        UjLog.LogDebug("setLogReportThreshold: " + level);
        LogReporter.getInstance().setReportLevel(level);
    }

    /**
     * Both methods default to logging a warning, so an implementer overrides only the results it
     * handles and gets a warning for the rest.
     */
    public interface ICallbackEvent {
        default void doEventCrashReportResult(int result, String[] data) {
            UjLog.LogWarn("[Interface not implement] MarsLogReporterBirdge.ICallbackEvent.doEventCrashReportResult");
        }
        default void doEventLogReportResult(int result, String[] data) {
            UjLog.LogWarn("[Interface not implement] MarsLogReporterBirdge.ICallbackEvent.doEventLogReportResult");
        }
    }
}
