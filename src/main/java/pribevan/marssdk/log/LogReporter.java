/*
 * Forwards log lines and crash text to the server through MarsMain.SendMessage, passing "22" with
 * token "1" for logs or "2" for crashes, and hands the server's answers to the bridge callback. A
 * single lazily created instance holds the enable flags and a threshold, which applyConfig fills
 * from a "marsLogReport" JSON object. reportLog turns an Android log priority into a server level,
 * where a smaller number is more severe, and drops any line above the threshold. Incoming messages
 * reach handleMessage, which takes the first argument as a level and routes by token to the
 * matching callback method.
 */
package pribevan.marssdk.log;

import com.pribevan.mars.bridge.MarsLogReporterBirdge;
import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import pribevan.marssdk.generic.ServerErrorSender;

public class LogReporter extends ServerErrorSender {
    private static LogReporter instance;
    private final UjSimpleLog logger = new UjSimpleLog("MARS-LogReport", false);
    private boolean logReportEnabled = false;
    private boolean crashReportEnabled = false;
    /**
     * Highest server level still sent: with the default 4, WARN (4), ERROR (3) and ASSERT (1)
     * pass, while INFO (6) and DEBUG (7) are dropped.
     */
    private int reportLevel = 4;
    /** Set while a line is handed on, so a line the callback logs in turn is not reported again. */
    private boolean reporting = false;
    public LogReporter() {
        logger.LogInfo("MarsLogReporter create");
    }
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static LogReporter getInstance() {
        if (instance == null) instance = new LogReporter();
        return instance;
    }

    public void setLogReportEnabled(boolean enabled) {
        logReportEnabled = enabled;
    }
    public void setReportLevel(int level) {
        reportLevel = level;
    }
    @Override
    protected void handleMessage(String token, String[] args) {
        try {
            // A missing or non-numeric first argument throws, and the catch below only logs a
            // warning, so no callback runs.
            int reportLevel = Integer.parseInt(args[0]);
            // Everything after the level becomes the message array, which is empty when only the
            // level arrives.
            ArrayList<String> list = new ArrayList<>(Arrays.asList(args).subList(1, args.length));
            // Token "1" is a log-report result and "2" is a crash-report result; any other token
            // is ignored.
            if (token.equals("1")) {
                dispatchLogReportResult(reportLevel, list.toArray(new String[0]));
            } else if ((token.equals("2"))) {
                dispatchCrashReportResult(reportLevel, list.toArray(new String[0]));
            }
        } catch (Exception e) {
            logger.LogWarn("MarsCrashHandler.V_NotifyMessageProcess exception: " + e.getMessage());
        }
    }
    public void applyConfig(JSONObject gameConfig) {
        try {
            // When "marsLogReport" is absent, getJSONObject throws, the stack trace is printed and
            // all three settings keep their current values.
            JSONObject config = gameConfig.getJSONObject("marsLogReport");
            boolean isEnabled = config.optBoolean("log_report_enabled", false);
            boolean isCrashReportEnabled = config.optBoolean("crash_report_enabled", false);
            int reportLevel = config.optInt("reportLevel", 4);
            setLogReportEnabled(isEnabled);
            setCrashReportEnabled(isCrashReportEnabled);
            setReportLevel(reportLevel);
            logger.LogInfo("MarsLogReporter Config: " + isEnabled + ", " + isCrashReportEnabled + ", " + reportLevel);
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
    }
    private void dispatchLogReportResult(int statusCode, String[] msg) {
        // The callback is copied to a local so that the null check and the call use the same
        // reference.
        MarsLogReporterBirdge.ICallbackEvent callback = MarsLogReporterBirdge.Callback;
        if (callback != null) {
            callback.doEventLogReportResult(statusCode, msg);
        }
    }
    public void setCrashReportEnabled(boolean enabled) {crashReportEnabled = enabled;}
    public void reportLog(int logLevel, String tag, String msg, Throwable throwable) {
        // Nothing is built or sent while log reporting is off, which is the default until
        // applyConfig or the setter enables it.
        if(!logReportEnabled) return;
        int serverLevel = toServerLevel(logLevel);
        // Example: a WARN line maps to 4 and is sent under the default threshold 4, while a DEBUG
        // line maps to 7 and is dropped.
        if (serverLevel > reportLevel || reporting) return;
        StringBuilder sb = new StringBuilder("[");
        sb.append(tag).append("] ");
        // With a throwable, a non-empty message goes on its own line before the fatal header and
        // the formatted stack trace; without one, a null message is appended as the text "null".
        if (throwable != null) {
            if (msg != null && !msg.isEmpty()) {
                sb.append(msg).append("\n");
            }
            sb.append("FATAL EXCEPTION: \n");
            sb.append(StackTraceFormatter.format(throwable));
        } else {
            sb.append(msg);
        }
        // The flag is set only around the send, and the finally block clears it even if
        // SendMessage throws, so later lines are not blocked for good.
        reporting = true;
        try {
            MarsMain.Instance().SendMessage("22", "1", new String[] {String.valueOf(serverLevel), sb.toString()});
        } finally {
            reporting = false;
        }
    }
    public void reportCrash(String msg) {
        if(!crashReportEnabled) {
            logger.LogDebug("crash report disabled");
            return;
        }
        // Crash text skips the threshold check and is always sent at ERROR's server level, 3.
        MarsMain.Instance().SendMessage("22", "2", new String[] {String.valueOf(toServerLevel(android.util.Log.ERROR)), msg});
    }

    private void dispatchCrashReportResult(int statusCode, String[] msg) {
        MarsLogReporterBirdge.ICallbackEvent callback = MarsLogReporterBirdge.Callback;
        if (callback != null) {
            callback.doEventCrashReportResult(statusCode, msg);
        }
    }
    // platform <-> server
    //android.util.Log.DEBUG = 3 <-> 7
    //android.util.Log.INFO = 4 <-> 6
    //android.util.Log.WARN = 5 <-> 4
    //android.util.Log.ERROR = 6 <-> 3
    //android.util.Log.ASSERT = 7 <-> 1
    // anything else <-> 8
    public int toServerLevel(int log) {
        // VERBOSE (2) and any unknown priority fall through to 8, which any threshold below 8
        // drops.
        switch(log) {
            case android.util.Log.DEBUG:
                return 7;
            case android.util.Log.INFO:
                return 6;
            case android.util.Log.WARN:
                return 4;
            case android.util.Log.ERROR:
                return 3;
            case android.util.Log.ASSERT:
                return 1;
        }
        return 8;
    }
}
