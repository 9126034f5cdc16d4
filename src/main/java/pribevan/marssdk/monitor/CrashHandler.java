/*
 * Installs itself as the JVM default uncaught-exception handler. It builds a text report of the
 * first fatal exception and hands it to LogReporter, then passes the exception on to whatever
 * default handler was installed before it. init must be called once to install it; later calls do
 * nothing.
 */
package pribevan.marssdk.monitor;

import com.pribevan.mars.common.utils.UjSimpleLog;

import java.util.Date;

import pribevan.marssdk.log.LogReporter;
import pribevan.marssdk.log.StackTraceFormatter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = null;

    private final UjSimpleLog logger = new UjSimpleLog("MARS-CrashHandler");
    /**
     * Set on the first uncaught exception. Later ones, for example from another thread while the
     * first is still being handled, skip the report but still reach the previous handler.
     */
    private boolean crashed = false;
    private Thread.UncaughtExceptionHandler previousHandler = null;
    private boolean initialized = false;

    public CrashHandler() {
        logger.LogInfo("MarsCrashHandler create");
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init() {
        // Without this guard a second call would capture this handler as the previous one, and
        // uncaughtException would then call itself without end.
        if (initialized) {
            logger.LogDebug("MarsCrashHandler already init");
            return;
        }

        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        initialized = true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            if (crashed) {
                logger.LogDebug("uncaughtException: already crashed");
                return;
            }
            crashed = true;
            handleCrash(thread, ex);
        } catch (Exception e) {
            logger.LogErr("uncaughtException: handleCrash error", e);
        } finally {
            // Runs even after the early return and after a failed report, so the previous handler
            // sees each exception. If none was installed, the method just returns.
            if (previousHandler != null) {
                logger.LogDebug("uncaughtException: call default handler: " + previousHandler.getClass().getName());
                previousHandler.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * True if any frame of ex or of any cause comes from a class under com.pribevan.mars. The walk
     * ends at a null cause or a cause that is the throwable itself.
     */
    private boolean containsSdkFrame(Throwable ex) {
        Throwable last = null;
        Throwable current = ex;

        // Walk the cause chain; stop on a self-referencing cause.
        while (current != null && current != last) {
            for (StackTraceElement frame : current.getStackTrace()) {
                String cls = frame.getClassName();

                if (cls.startsWith("com.pribevan.mars")) {
                    return true;
                }
            }

            last = current;
            current = current.getCause();
        }

        return false;
    }

    public StringBuilder buildCrashReport(Thread thread, Throwable ex) {
        StringBuilder report = new StringBuilder();

        report.append("FATAL EXCEPTION: ").append(thread.getName()).append("\n");
        // Example header: thread "main" gives "FATAL EXCEPTION: main", then a line with the
        // current time from Date.toString, then the formatted trace.
        report.append("uncaught exception at ").append(new Date(System.currentTimeMillis())).append("\n");
        report.append(StackTraceFormatter.format(ex));
        return report;
    }

    private void handleCrash(Thread thread, Throwable ex) {
        // The SDK-frame check only changes logging; the report is sent either way.
        if (containsSdkFrame(ex)) {
            logger.LogDebug("handleCrash:  SDK related exception");
        }

        logger.LogDebug("handleCrash:  send crash report");
        StringBuilder report = buildCrashReport(thread, ex);
        LogReporter.getInstance().reportCrash(report.toString());
    }
}
