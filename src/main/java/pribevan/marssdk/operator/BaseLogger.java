/*
 * Base class that gives subclasses leveled logging under one tag. Each level method checks the
 * shared SdkSettings.Debug_Threshold, writes to android.util.Log and may mirror the entry to
 * LogReporter. Errors can also be sent to the server as request 6, and a per-instance list limits
 * those sends to distinct messages.
 */
package pribevan.marssdk.operator;

import android.util.Log;

import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;

import java.util.LinkedList;
import java.util.List;

import pribevan.marssdk.log.LogReporter;
import pribevan.marssdk.generic.SdkSettings;

/**
 * A message is emitted only when Debug_Threshold is at or below its android.util.Log level.
 * Messages are also forwarded to LogReporter unless remote logging is off.
 */
public abstract class BaseLogger {

    /**
     * Both constructors overwrite this default with their tag argument.
     */
    private String tag = "MARS";
    private boolean remoteLogging = true;
    /**
     * Holds the messages logError has already sent to the server. It grows to at most 30 entries
     * and nothing here clears it.
     */
    private List<String> recentErrors = new LinkedList<>();

    public BaseLogger(String tag) {
        this.tag = tag;
    }

    public BaseLogger(String tag, boolean remoteLog) {
        this.tag = tag;
        this.remoteLogging = remoteLog;
    }

    protected void logDebug(String message) {
        if (SdkSettings.Debug_Threshold <= Log.DEBUG) {
            Log.d(tag, message);
            if (remoteLogging) {
                LogReporter.getInstance().reportLog(Log.DEBUG, tag, message, null);
            }
        }
    }

    protected void logInfo(String message, Throwable throwable) {
        if (SdkSettings.Debug_Threshold <= Log.INFO) {
            if (throwable == null) {
                Log.i(tag, message);
            } else {
                Log.i(tag, message, throwable);
            }
            if (remoteLogging) {
                LogReporter.getInstance().reportLog(Log.INFO, tag, message, throwable);
            }
        }
    }

    /**
     * Logs at WARN, not ERROR, using the throwable's message or a placeholder when it has none. No
     * server report is made.
     */
    protected void logException(Throwable throwable) {
        String message = throwable.getMessage() != null
                ? throwable.getMessage()
                : "[Mars-PrintStackTrace]";
        logWarning(message, throwable);
    }

    protected void logError(String message, Throwable throwable, boolean reportToServer) {
        if (SdkSettings.Debug_Threshold <= Log.ERROR) {
            if (throwable == null) {
                android.util.Log.e(tag, message);
            } else {
                android.util.Log.e(tag, message, throwable);
            }
            if (remoteLogging) {
                LogReporter.getInstance().reportLog(Log.ERROR, tag, message, throwable);
            }
            // Server reporting sits inside the ERROR threshold check, so raising Debug_Threshold
            // above ERROR also stops server reports.
            if (!reportToServer) return;
            // Each distinct message is sent to the server once, up to 30 messages
            if (recentErrors.size() >= 30) return;
            // A linear scan over at most 30 entries. Once the list is full, even new messages are
            // not sent.
            for (String recent : recentErrors) {
                if (recent.equals(message)) return;
            }
            reportError("0", message, "");
            // The message is recorded after sendRequest returns, whatever it returned, so a repeat
            // of it is not sent again.
            recentErrors.add(message);
        }
    }

    protected void logWarning(String message, Throwable throwable) {
        if (SdkSettings.Debug_Threshold <= Log.WARN) {
            if (throwable == null) {
                android.util.Log.w(tag, message);
            } else {
                android.util.Log.w(tag, message, throwable);
            }
            if (remoteLogging) {
                LogReporter.getInstance().reportLog(Log.WARN, tag, message, throwable);
            }
        }
    }

    private void reportError(String code, String message, String source) {
        // The payload order is message, source, code, then the constant "1". logError always
        // passes code "0" and an empty source.
        NetworkManager.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent, 6,
                new String[]{message, source, code, "1"}
        );
    }
}
