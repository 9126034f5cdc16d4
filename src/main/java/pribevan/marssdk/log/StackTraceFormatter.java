package pribevan.marssdk.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Formats a throwable as its full stack trace text, causes included.
 */
public class StackTraceFormatter {
    public static String format(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
