/*
 * Shows a full-screen, non-cancelable wait dialog over the host activity and blocks touches on the
 * activity window while one or more callers hold it open. Each ShowProgressWithMessage pushes a
 * caller name onto callStack and re-arms a fallback dismiss after the request timeout. Each
 * Dismiss pops one entry, and once the stack is empty it schedules clearProgress after a clamped
 * delay. Two identical dialogs, main and backup, share the message text, and CheckCurrentProgress
 * swaps whichever one is visible. A two-thread scheduler runs the delayed dismisses; it is shut
 * down and nulled on clear, then recreated lazily by the show and schedule paths.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.net.NetworkDefineBase;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import pribevan.marssdk.monitor.ActivityLifecycleListener;
import pribevan.marssdk.monitor.ActivityLifecycleTracker;

public class WaitProgressManager implements ActivityLifecycleListener
{
    /**
     * Created lazily by Instance() and kept for the life of the process.
     */
    private static WaitProgressManager instance;

    /**
     * Last text passed to ShowProgressWithMessage; it is written into both message views so either
     * dialog shows the same text.
     */
    private String progressMessage = "";
    private Dialog mainDialog = null;
    private TextView messageView = null;
    /**
     * Null after clearProgress or onActivityDestroyed, so CheckCurrentProgress treats null as
     * nothing in progress.
     */
    private ScheduledExecutorService scheduler = null;
    /**
     * Delayed dismiss set by the last Dismiss; a later show or a nested Dismiss cancels it so the
     * dialog stays up.
     */
    private ScheduledFuture<?> future = null;
    /**
     * Fallback dismiss after the request timeout, re-armed by every show and cancelled when the
     * last holder calls Dismiss.
     */
    private ScheduledFuture<?> safeDelayFuture = null;
    /**
     * One entry per show not yet matched by a Dismiss, so its size is the nesting depth; it is
     * changed inside UI-thread runnables.
     */
    private final ArrayList<String> callStack = new ArrayList<>();
    private Dialog backupDialog = null;
    private TextView backupMessageView = null;

    private UjSimpleLog logger;

    /**
     * Needs MarsMain to have a current activity; dialogs are built in a posted runnable, so they
     * may still be null right after the constructor returns.
     */
    WaitProgressManager() {
        this.logger = new UjSimpleLog("MARS-WaitProgress");
        this.logger.LogDebug("WaitProgress create");

        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buildDialogs();
            }
        });
        this.scheduler = Executors.newScheduledThreadPool(2);
        // Registers for lifecycle callbacks so onActivityDestroyed can tear down the dialogs and
        // scheduler.
        ActivityLifecycleTracker.getInstance().addListener(this);
    }

    public static WaitProgressManager Instance() {
        if (instance == null)
            instance = new WaitProgressManager();
        return instance;
    }

    /**
     * Hides whichever dialog is visible and shows the other in its place; does nothing when
     * neither is showing.
     */
    public void CheckCurrentProgress() {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.LogDebug("CheckCurrentProgress");
                // Dialogs are nulled on activity destroy together with the scheduler, so returning
                // here avoids touching them.
                if (scheduler == null) {
                    return;
                }

                if (mainDialog.isShowing()) {
                    mainDialog.dismiss();
                    backupDialog.show();
                    logger.LogDebug("CheckCurrentProgress -- show dialog backup");
                } else {
                    if (backupDialog.isShowing()) {
                        backupDialog.dismiss();
                        mainDialog.show();
                        logger.LogDebug("CheckCurrentProgress -- show dialog");
                    }
                }
            }
        });
    }

    public void Dismiss(final int delayTime) {
        MarsMain.Instance().GetActivity().runOnUiThread(() -> {
        // A Dismiss with no matching show is ignored.
        if (this.callStack.size() == 0) {
            this.logger.LogDebug("Dismiss -- stack is empty,  return");
            return;
        }

        this.logger.LogDebug("Dismiss -- remove -- " + this.callStack.get(this.callStack.size() - 1));
        this.callStack.remove(this.callStack.size() - 1);

        // Outer callers still hold the progress, so a pending delayed dismiss is cancelled and the
        // dialog stays; the fallback timeout stays armed.
        if (this.callStack.size() > 0) {
            if (this.future != null && !this.future.isDone()) {
                this.future.cancel(true);
            }
        } else {
            // The last holder is done, so the timeout fallback is no longer needed.
            enableSafeDelayDismiss(false);

            // Delay is at least 500 ms and at most the request timeout
            int showTime = 500;
            // For example, delayTime 200 gives 500, 800 gives 800, and anything above the request
            // timeout gives the timeout.
            if (delayTime >= showTime) {
                if (delayTime > NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT)
                    showTime = NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT;
                else
                    showTime = delayTime;
            }

            this.logger.LogDebug("schedule delay dismiss -- " + showTime);

            // Kept so a new show arriving during the delay can cancel it.
            this.future = scheduleDelayDismiss(showTime);
        }

        this.logger.LogDebug("call stack list count = " + this.callStack.size());
        });
    }

    public void ShowProgressWithMessage(String message) {
        MarsMain.Instance().GetActivity().runOnUiThread(() -> {
            // Record the caller of ShowProgressWithMessage on the call stack
            boolean isFind = false;
            // Scans for a frame whose method name is exactly ShowProgressWithMessage and records
            // the frame after it as the caller; if no frame matches, "unknown" is pushed.
            StackTraceElement[] threadTrace = Thread.currentThread().getStackTrace();
            for (int i = 0; i < threadTrace.length; i++) {
                if (threadTrace[i].getMethodName().equals("ShowProgressWithMessage")) {
                    String funcName = threadTrace[i + 1].getClassName() + "." + threadTrace[i + 1].getMethodName();

                    this.logger.LogDebug("Show Progress With Message -- from -- " + funcName);

                    this.callStack.add(funcName);

                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                this.logger.LogDebug("ShowProgressWithMessage -- from -- unknown");
                this.callStack.add("unknown");
            }


            this.progressMessage = message;
            this.logger.LogDebug("Show Progress With Message: " + this.progressMessage);

            // Each show restarts the timeout window from now.
            enableSafeDelayDismiss(true);

            // A delayed dismiss left by an earlier Dismiss would otherwise close this new
            // progress.
            if (this.future != null && !this.future.isDone()) {
                this.future.cancel(true);
            }

            if (this.scheduler == null) {
                this.scheduler = Executors.newScheduledThreadPool(2);
            }

            // Touches on the activity are blocked until clearProgress clears this flag.
            MarsMain.Instance().GetActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            // Dialogs are rebuilt here after onActivityDestroyed has nulled them.
            if (this.mainDialog == null) {
                buildDialogs();
            }
            if (this.messageView != null) {
                this.messageView.setText(this.progressMessage);
            }
            if (this.backupMessageView != null) {
                this.backupMessageView.setText(this.progressMessage);
            }
            // A nested show only updates the text of the dialog already visible.
            if (this.mainDialog.isShowing() || this.backupDialog.isShowing()) {
                return;
            }

            this.mainDialog.show();
            this.logger.LogDebug("ShowProgressWithMessage -- show dialog ");
        });
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        UjLog.LogWarn("SdkInitActivityDestroyed -- WaitProgress");

        this.logger.LogDebug("onActivityDestroy -- WaitProgress");

        if (this.mainDialog != null && this.mainDialog.isShowing()) {
            this.mainDialog.dismiss();
            this.logger.LogDebug("dismiss dialog ");
        }
        if (this.backupDialog != null && this.backupDialog.isShowing()) {
            this.backupDialog.dismiss();
            this.logger.LogDebug("dismiss dialog backup ");
        }
        // Nulling forces the next show to build fresh dialogs against the current activity.
        this.mainDialog = null;
        this.backupDialog = null;

        if (this.scheduler != null) {
            this.logger.LogDebug("shutdown scheduler ");
            this.scheduler.shutdown();
            this.scheduler = null;
        }
        // Cancelling matters because shutdown() by default still lets already-scheduled delayed
        // tasks run.
        if (this.future != null && !this.future.isDone())
            this.future.cancel(true);

        if (this.safeDelayFuture != null && !this.safeDelayFuture.isDone()) {
            this.safeDelayFuture.cancel(true);
        }
        // Empties the call stack and restores touch on the activity window.
        clearProgress();
    }

    /** Builds the main and backup dialogs, each with its message view, on the UI thread. */
    private void buildDialogs() {
        // Each dialog inflates its own view, because one view cannot belong to two windows.
        View contentView = inflateDialogView();
        messageView = (TextView) contentView.findViewById(UjTools.GetResourceId("id", "wait_progress_message"));
        mainDialog = createDialog(contentView);

        View backupContentView = inflateDialogView();
        backupMessageView = (TextView) backupContentView.findViewById(UjTools.GetResourceId("id", "wait_progress_message"));
        backupDialog = createDialog(backupContentView);
    }

    private View inflateDialogView() {
        int resId = UjTools.GetResourceId("layout", "uj_wait_dialog");
        View contentView = MarsMain.Instance().LayoutInflater().inflate(resId, null);
        // The content view takes no focus, matching the non-focusable window set in createDialog.
        contentView.setFocusable(false);
        contentView.setFocusableInTouchMode(false);
        return contentView;
    }

    private Dialog createDialog(View contentView) {
        Dialog dialog = new Dialog(MarsMain.Instance().GetContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Alpha 204 of 255 gives black at about 80 percent opacity.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(204, 0, 0, 0)));

        // Copies the activity's system UI visibility so the dialog keeps the same fullscreen or
        // immersive state.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility()
        );
        // Not focusable, so input focus stays with the activity window while the dialog covers it.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );

        // On Android P and later the dialog also draws into the display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        return dialog;
    }

    /**
     * Runs clearProgress on the UI thread after delay ms. The scheduler is recreated if it
     * was shut down.
     */
    private ScheduledFuture<?> scheduleDelayDismiss(final int delay) {
        if (this.scheduler == null) {
            this.scheduler = Executors.newScheduledThreadPool(2);
        }
        this.logger.LogDebug("schedule delay dismiss -- add --" + delay);

        // Runs on a pool thread, so clearProgress is posted back to the UI thread rather than
        // called directly.
        return this.scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                logger.LogDebug("run delay dismiss -- " + delay);
                MarsMain.Instance().GetActivity().runOnUiThread(() -> Instance().clearProgress());
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Also called from the timeout fallback, so it clears every pending entry at once rather than
     * popping one.
     */
    private void clearProgress() {
        if (this.scheduler != null) {
            this.scheduler.shutdown();
            this.scheduler = null;
        }
        // Entries still present here were never matched by a Dismiss; each is logged as a warning.
        for (int i = 0; i < this.callStack.size(); i++) {
            this.logger.LogWarn("pop " + this.callStack.get(i));
        }
        this.callStack.clear();

        // The window flag is changed on the UI thread.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MarsMain.Instance().GetActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });

        // Null checks are needed because this can run after onActivityDestroyed nulled the
        // dialogs.
        if (this.mainDialog != null && this.mainDialog.isShowing())
            this.mainDialog.dismiss();

        if (this.backupDialog != null && this.backupDialog.isShowing())
            this.backupDialog.dismiss();
    }

    // Schedules a fallback dismiss after the request timeout, or cancels it
    private void enableSafeDelayDismiss(boolean isEnable) {
        if (!isEnable) {
            if (this.safeDelayFuture != null && !this.safeDelayFuture.isDone()) {
                this.safeDelayFuture.cancel(true);
            }
        } else {
            if (this.scheduler == null) {
                this.scheduler = Executors.newScheduledThreadPool(2);
            }

            // The previous fallback is cancelled so only one timeout dismiss is pending.
            if (this.safeDelayFuture != null) {
                this.safeDelayFuture.cancel(true);
            }
            this.logger.LogDebug("EnableSafeDelayDismiss -- " + NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT);
            this.safeDelayFuture = scheduleDelayDismiss(NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT);
        }
    }
}
