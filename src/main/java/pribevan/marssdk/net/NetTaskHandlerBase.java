/*
 * Abstract base for one network task. Subclasses build the request text in prepareRequest and
 * react in handleResponse, onError and onBadResponse. The public fields carry the arguments, the
 * response and the error flags. finish and badResponse dismiss the wait progress if showProgress
 * was called, then call handleResponse or onBadResponse. fail calls onError first, then logs each
 * set flag and dismisses the progress. processDownload forwards to onDownloadProcess, which only
 * logs a warning unless a subclass overrides it.
 */
package pribevan.marssdk.net;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;

import java.net.HttpURLConnection;

public abstract class NetTaskHandlerBase
{
    public int type = 0;
    public int command;
    public int responseCode;
    public String firstArg;
    public String uploadKey;
    public String[] args;
    public String response;
    public String message = "";
    public String path = "";
    public int httpStatus;
    public String exceptionInfo = "";
    public int retryIndex = -1;
    /**
     * hasError checks only the first four error flags; connectFailed only changes the progress
     * message that fail shows.
     */
    public boolean timedOut = false;
    public boolean malformedUrl = false;
    public boolean ioException = false;
    public boolean interrupted = false;
    public boolean connectFailed = false;
    /**
     * Becomes false after showProgress; finish, fail and badResponse dismiss the progress only
     * while it is false, and no method here sets it back to true.
     */
    public boolean progressIdle = true;

    public NetTaskHandlerBase(int CasterType)
    {
        type = CasterType;
    }

    public abstract void handleResponse();

    public abstract String prepareRequest();

    public abstract void onError(String errorMessage);

    public abstract void onBadResponse(String url, int code);

    /**
     * Any failure, such as an index past the end or null args, is rethrown as a plain Exception
     * that names the index and the command.
     */
    public String getArg(int argIndex) throws Exception
    {

        try
        {
            return args[argIndex];
        } catch (Exception e)
        {
            throw new Exception("Got Exception error, index = " + argIndex + ", cmd = " + command);
        }
    }

    protected void onServiceError()
    {
        UjLog.LogWarn("OnServiceError, cmd = " + command);
    }

    public void showProgress(String message)
    {
        progressIdle = false;
        WaitProgressManager.Instance().ShowProgressWithMessage(message);
    }

    public boolean hasError()
    {
        return (timedOut || malformedUrl || ioException || interrupted);
    }

    public void onDownloadProcess(HttpURLConnection httpConn)
    {
        UjLog.LogWarn("Please overwrite OnDownloadProcess, When extends NetTaskHandlerBase");
    }

    /**
     * Returns defArg when the index is at or past the end; args must not be null.
     */
    public String getArg(int index, String defArg)
    {
        if (args.length > index) return args[index];
        else return defArg;
    }

    public void finish()
    {
        if (!progressIdle)
            WaitProgressManager.Instance().Dismiss(0);

        // The progress is dismissed before handleResponse runs, so a subclass can show new
        // progress from it.
        handleResponse();
    }

    public void processDownload(HttpURLConnection httpConnection)
    {
        onDownloadProcess(httpConnection);
    }

    public void fail(String errorMessage)
    {
        // onError runs before the logging and progress handling below, so subclass reporting
        // happens even when no flag is set.
        onError(errorMessage);

        if (timedOut)
        {
            UjLog.LogErr("!!!!! timeOut Error, cmd = " + command);
            UjLog.LogErr("!!!!! exception = " + exceptionInfo);
        }

        if (malformedUrl)
        {
            UjLog.LogErr("!!!!! malFormedURL Error, cmd = " + command);
            UjLog.LogErr("!!!!! exception = " + exceptionInfo);
        }

        if (ioException)
        {
            UjLog.LogErr("!!!!! ioException Error, cmd = " + command);
            UjLog.LogErr("!!!!! exception = " + exceptionInfo);
        }

        if (interrupted)
        {
            UjLog.LogErr("!!!!! interrupted Error, cmd = " + command);
            UjLog.LogErr("!!!!! exception = " + exceptionInfo);
        }

        if (!progressIdle)
        {
            WaitProgressManager.Instance().Dismiss(0);

            // After dismissing, a timeout shows the connect-timeout text tagged "(1)" and a
            // connect failure shows the same text tagged "(2)", each closed with Dismiss(3000).
            // The timeout wins when both flags are set.
            if (timedOut)
            {
                WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(1)");
                WaitProgressManager.Instance().Dismiss(3000);
            }
            else if (connectFailed)
            {
                WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(2)");
                WaitProgressManager.Instance().Dismiss(3000);
            }
        }
    }

    public void badResponse(String url, int code)
    {
        UjLog.LogErr("!!!!! ResponseCode Error, cmd = " + command + ", code = " + code + ", url = " + url);

        // Only code 502 gets a toast; every code is logged and passed on to onBadResponse.
        if (code == 502)
            UjTools.SafeToast(UjTools.GetStringResource("ServerIsBusy") + " : " + code);

        if (!progressIdle)
            WaitProgressManager.Instance().Dismiss(0);

        onBadResponse(url, code);
    }
}
