/*
 * Manages full-screen frames shown one at a time inside a single shared translucent Dialog, with
 * subclasses building frames in createFrame. showFrame either reuses a registered frame, showing
 * and reloading it as the dialog content, or marks the others hidden or destroyed, prunes them,
 * then creates and registers a new one. currentFrameID names the visible frame, with 0 meaning
 * none, and frameHistory is used as a stack of earlier IDs: pushing saves the current ID, and
 * reshowing the head without pushing pops it. Frame changes run through showFrameOnUiThread on the
 * UI thread under PluginBase's sync lock. A 256-slot processor table is dispatched by a Handler
 * that holds only a weak reference to the manager.
 */
package com.pribevan.mars.core.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.platform.MarsPlatform;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pribevan.marssdk.value.StringArrayHolder;

public abstract class ViewFrameManager {

    private Dialog dialog;
    /**
     * 0 means no frame is current; showFrame never pushes 0 onto the history.
     */
    private int currentFrameID = 0;
    /**
     * The head (push and peekFirst) is the most recent earlier frame.
     */
    private Deque<Integer> frameHistory = null;
    private Map<Integer, FrameBase> registeredFrames = null;
    /**
     * A scratch list for IDs to remove, filled during iteration and applied afterwards, so the map
     * is never changed while its entry iterator is live.
     */
    private List<Integer> framesToDestroy = null;
    private Map<Integer, Object> frameData = null;
    private Map<Integer, Integer> frameFlags = null;
    private final FrameHandler handler;

    public ViewFrameManager() {
        // The no-argument Handler binds to the constructing thread's Looper, so the manager must
        // be built on a thread that has one.
        this.handler = new FrameHandler(this);
        this.registeredFrames = new HashMap<>();
        this.framesToDestroy = new ArrayList<>();
        this.frameData = new HashMap<>();
        this.frameFlags = new HashMap<>();
        this.frameHistory = new ArrayDeque<>();
        // Codes must be 0 to 255, as in PluginBase; other values throw when dispatched.
        messageProcessors = new FrameMessageProcessor[256];
        for (int i = 0; i < 256; i++)
            messageProcessors[i] = defaultProcessor;
    }

    public interface FrameMessageProcessor {
        void processMessage(StringArrayHolder param);
    }

    protected FrameMessageProcessor[] messageProcessors;

    protected FrameMessageProcessor defaultProcessor = new FrameMessageProcessor() {
        public void processMessage(StringArrayHolder param) {
            System.out.println("!!!None process message");
        }
    };

    private static class FrameHandler extends Handler {
        /**
         * The weak reference lets the manager be collected while messages are pending; messages
         * that arrive after collection are dropped.
         */
        private final WeakReference<ViewFrameManager> frameRef;

        public FrameHandler(ViewFrameManager frame) {
            this.frameRef = new WeakReference<>(frame);
        }

        @Override
        public void handleMessage(Message msg) {
            ViewFrameManager frame = frameRef.get();
            if (frame != null) {
                StringArrayHolder param = (StringArrayHolder) msg.obj;
                frame.messageProcessors[msg.what].processMessage(param);
            }
        }
    }

    /**
     * Releases and unregisters every frame marked destroyed, then dismisses the dialog. Example:
     * with frame 3 marked destroyed and frame 5 live, 3 is released and removed, 5 stays, and the
     * dialog is dismissed.
     */
    private void destroyFinishedFrames() {
        Iterator<Map.Entry<Integer, FrameBase>> frameIterator = registeredFrames.entrySet().iterator();
        if (registeredFrames.size() <= 0) {
            return;
        }

        if (framesToDestroy.size() > 0) {
            framesToDestroy.clear();
        }

        while (frameIterator.hasNext()) {
            Map.Entry<Integer, FrameBase> frameEntry = frameIterator.next();
            if (frameEntry != null) {
                FrameBase frame = frameEntry.getValue();
                if (frame != null && frame.isDestroyed()) {
                    framesToDestroy.add(frameEntry.getKey());
                }
            } else {
                System.out.println("!!!Destroy frame error, _registerFrame has null data.");
            }
        }

        if (framesToDestroy.size() <= 0) {
            return;
        }

        for (int i = 0; i < framesToDestroy.size(); i++) {
            int frameID = framesToDestroy.get(i);
            FrameBase frame = registeredFrames.get(frameID);
            if (frame != null) {
                frame.release();
            }
            removeFrame(frameID);
        }

        framesToDestroy.clear();
        // Reached only when at least one frame was removed. Dismissing fires registerFrame's
        // dismiss listener, which releases the most recently registered frame.
        getDialog().dismiss();
    }

    /**
     * Calls hide on frames marked hidden or destroyed. Callers run this before
     * destroyFinishedFrames, so destroyed frames are hidden before they are released.
     */
    private void refreshFrames() {
        Iterator<Map.Entry<Integer, FrameBase>> frameIterator = registeredFrames.entrySet().iterator();
        if (registeredFrames.size() <= 0) {
            return;
        }

        while (frameIterator.hasNext()) {
            Map.Entry<Integer, FrameBase> frameEntry = frameIterator.next();
            if (frameEntry != null) {
                FrameBase frame = frameEntry.getValue();
                if (frame != null && (frame.isHidden() || frame.isDestroyed())) {
                    frame.hide();
                }
            } else {
                System.out.println("!!!Destroy frame error, _registerFrame has null data.");
            }
        }
    }

    public int getCurrentFrameID() {
        return this.currentFrameID;
    }

    public void removeFrame(int frameID) {
        registeredFrames.remove(frameID);
    }

    public FrameBase getCurrentFrame() {
        return registeredFrames.get(this.currentFrameID);
    }

    /**
     * Built lazily, so the first caller needs a live MarsMain context and activity.
     */
    public Dialog getDialog() {
        if (this.dialog == null) {
            // Built once from the current MarsMain context and reused afterwards.
            this.dialog = new Dialog(MarsMain.Instance().GetContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.setCancelable(false);
            this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Only API 28 and above have the cutout field; short-edges mode lets the dialog draw
            // into a display cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }

            // Black with alpha set to 150 of 255, giving a dimmed backdrop.
            ColorDrawable backgroundColor = new ColorDrawable(Color.BLACK);
            backgroundColor.setAlpha(150);
            this.dialog.getWindow().setBackgroundDrawable(backgroundColor);
            // Copies the activity's system UI visibility flags, so the dialog matches the host's
            // bars.
            this.dialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
        }

        return this.dialog;
    }

    /**
     * True while the frame dialog exists and is shown. Unlike getDialog, this never builds the
     * dialog, so it can be asked from any thread.
     */
    public boolean isShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    public Handler getHandler() {
        return this.handler;
    }

    /**
     * Frames marked persistent are not marked destroyed, so they stay registered even though
     * currentFrameID becomes 0.
     */
    public void closeAllFrames() {
        this.clearFrameHistory();
        if (this.registeredFrames.size() > 0) {
            Iterator<Map.Entry<Integer, FrameBase>> frameIterator = registeredFrames.entrySet().iterator();
            while (frameIterator.hasNext()) {
                Map.Entry<Integer, FrameBase> frameEntry = frameIterator.next();
                if (frameEntry != null) {
                    FrameBase frame = frameEntry.getValue();
                    if (frame != null && !frame.isPersistent()) {
                        frame.markDestroyed();
                    }
                } else {
                    System.out.println("!!!Destroy frame error, _registerFrame has null data.");
                }
            }

            try {
                this.refreshFrames();
                this.destroyFinishedFrames();
                // Inside the try, so if refreshing or pruning throws, currentFrameID keeps its old
                // value.
                this.currentFrameID = 0;
            } catch (Exception e) {
                UjLog.printStackTrace(e);
            }
        }

        new FrameViewUpdater().update();
        // Sent on every call, even when no frames were registered. "1" equals
        // OperationBase.PLATFORM_MARS_AGENT.
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
    }

    public void printFrameStack() {
        UjLog.LogErr("!!!!! [PrintCurrentPreviousFrames]");
        UjLog.LogErr("!!!!! ===================");
        // ArrayDeque.toArray lists the head first, so the most recent entry prints first.
        Object[] historyArray = this.frameHistory.toArray();
        int historyArrayLen = historyArray.length;

        for (int i = 0; i < historyArrayLen; i++) {
            UjLog.LogErr("!!!!! " + historyArray[i].toString());
        }

        UjLog.LogErr("!!!!! ===================");
    }

    public boolean hasFrameHistory() {
        return this.frameHistory.size() > 0;
    }

    /**
     * The work is posted, so this returns before the frame changes. Calls made in a row run in
     * that order on the UI thread.
     */
    public void showFrameOnUiThread(final int frameID,
                                    final boolean hideOthers,
                                    final boolean destroyOthers,
                                    final boolean pushHistory,
                                    final Object[] params) {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Shares PluginBase's lock, so frame changes never interleave with the plugin's UI
                // setup.
                synchronized (PluginBase.Instance().GetSyncLock()) {
                    ViewFrameManager.this.showFrame(frameID, hideOthers, destroyOthers, pushHistory, params);
                }
            }
        });
    }

    private void showFrame(int frameID,
                           boolean hideOthers,
                           boolean destroyOthers,
                           boolean pushHistory,
                           Object[] params) {
        // Re-applies the SDK language before any frame is built or reloaded, so frames show the
        // current language.
        UjTools.SetSDKLanguage(UjTools.GetSDKLanguage(), false);


        // Example: with frame 4 current, pushing frame 7 leaves the history as [4], and frame 7
        // becomes current.
        if (pushHistory && this.currentFrameID != 0) {
            this.frameHistory.push(this.currentFrameID);
        }

        if (isRegistered(frameID)) {
            // Without pushHistory, showing the registered frame at the history head pops it; this is
            // how going back consumes one entry. If the target is no longer registered, nothing is
            // popped.
            if (!pushHistory && !this.frameHistory.isEmpty() && this.frameHistory.peekFirst() == frameID) {
                this.frameHistory.removeFirst();
            }

            FrameBase frame;
            frame = registeredFrames.get(frameID);

            if (!this.getDialog().isShowing()) {
                this.getDialog().show();
                WaitProgressManager.Instance().CheckCurrentProgress();
            }

            // The root view is fetched after reload, so reload may replace it before it becomes
            // the dialog content.
            frame.show();
            frame.reload(params);
            this.getDialog().setContentView(frame.getRootView());
            // Only the previously current frame is released and unregistered, not every frame.
            // Example: with 7 current and history [4], going back to 4 pops 4, releases 7 and
            // makes 4 current.
            if (destroyOthers && registeredFrames.containsKey(this.currentFrameID)) {
                frame = registeredFrames.get(this.currentFrameID);
                if (frame != null) {
                    this.registeredFrames.remove(this.currentFrameID);
                    frame.release();
                }
            } else if (hideOthers && registeredFrames.containsKey(this.currentFrameID)) {
            }

            this.currentFrameID = frameID;
        } else {
            // Frames not marked persistent are marked destroyed when destroyOthers is set. Any
            // other frame is marked hidden if hideOthers is set.
            if (this.registeredFrames.size() > 0) {
                Iterator<Map.Entry<Integer, FrameBase>> frameIterator = registeredFrames.entrySet().iterator();
                while (frameIterator.hasNext()) {
                    Map.Entry<Integer, FrameBase> frameEntry = frameIterator.next();
                    if (frameEntry != null) {
                        FrameBase frame = frameEntry.getValue();
                        if (frame != null) {
                            if (!frame.isPersistent() && destroyOthers) {
                                frame.markDestroyed();
                            } else if (hideOthers) {
                                frame.markHidden();
                            }
                        }
                    } else {
                        System.out.println("!!!Destroy frame error, _registerFrame has null data.");
                    }
                }
            }

            try {
                this.refreshFrames();
                this.destroyFinishedFrames();
                // If createFrame returns null, nothing is registered and currentFrameID keeps its
                // old value.
                FrameBase frame = this.createFrame(frameID, params);
                if (frame != null) {
                    if (hideOthers) {
                        frame.markHidden();
                    }

                    if (destroyOthers) {
                        frame.markDestroyed();
                    }

                    this.registerFrame(frameID, frame, params);
                }
            } catch (Exception e) {
                UjLog.printStackTrace(e);
            }
        }
    }


    /**
     * Reloads every registered frame with its own saved params, not just the current one, then
     * puts the current frame's root back in the dialog.
     */
    protected void refreshCurrentFrame() {
        if (this.registeredFrames.size() > 0) {
            Iterator<Map.Entry<Integer, FrameBase>> frameIterator = registeredFrames.entrySet().iterator();
            while (frameIterator.hasNext()) {
                Map.Entry<Integer, FrameBase> frameEntry = frameIterator.next();
                if (frameEntry != null) {
                    FrameBase frame = frameEntry.getValue();
                    if (frame != null) {
                        frame.reload(frame.getParams());
                    }
                } else {
                    System.out.println("!!!Update frame error, _registerFrame has null data.");
                }
            }
        }

        new FrameViewUpdater().update();
        if (this.getCurrentFrame() != null) {
            this.getDialog().setContentView(this.getCurrentFrame().getRootView());
        }

    }

    /**
     * Hides the others and pushes the current frame onto the history.
     */
    public void showFrameWithData(final int frameID, final Object[] params) {
        this.showFrameOnUiThread(frameID, true, false, true, params);
    }

    public void pushFrame(final int frameID) {
        this.showFrameOnUiThread(frameID, true, false, true, null);
    }

    public void clearFrameHistory() {
        this.frameHistory.clear();
    }

    public void reloadCurrentFrame(final Object[] datas) {
        // Reshows the current ID without pushing history. The alert dialog is recreated at once,
        // before the posted reshow runs.
        this.showFrameOnUiThread(this.getCurrentFrameID(), true, false, false, datas);
        UjMaterialAlertDialog.getInstance().recreate();
    }


    /**
     * Example: with history [5, 3] and 8 current, this posts a return to 5, which pops 5 and
     * releases 8, then a push of frameID, which records 5. With one entry or none, it shows
     * frameID, releases the current frame and leaves the history unchanged.
     */
    public void returnToFrame(Integer frameID) {
        if (this.frameHistory.size() > 1) {
            this.backToPreviousFrame();
            this.pushFrame(frameID);
        } else {
            this.showFrameOnUiThread(frameID, false, true, false, null);
        }

    }

    /**
     * Makes the frame current and shows the dialog. The show and dismiss listeners are replaced on
     * each call, so they act on the most recently registered frame. The layout listener is added
     * each time and removes itself once its frame is no longer registered.
     */
    public void registerFrame(final int frameID, final FrameBase frame, final Object[] params) {
        if (frame != null) {
            this.getDialog().setContentView(frame.getRootView());
            this.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface dia) {
                    frame.show();
                }
            });
            this.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dia) {
                    frame.release();
                }
            });
            this.getDialog().getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (ViewFrameManager.this.registeredFrames.get(frameID) != frame) {
                        v.removeOnLayoutChangeListener(this);
                        return;
                    }
                    // viewState 0 marks a first layout, so no reload happens. Example: a viewState
                    // of 1 (portrait) with a new orientation of 2 (landscape) reloads the frame,
                    // but only while it is current.
                    int orientation = v.getResources().getConfiguration().orientation;
                    if (frame.viewState != 0) {
                        if (frame.viewState != orientation && ViewFrameManager.this.currentFrameID == frameID) {
                            frame.reload(params);
                            ViewFrameManager.this.getDialog().setContentView(frame.getRootView());
                        }
                    }

                    frame.viewState = orientation;
                }
            });

            this.getDialog().show();
            WaitProgressManager.Instance().CheckCurrentProgress();
            this.currentFrameID = frameID;
            this.registeredFrames.put(frameID, frame);
        }

    }

    public boolean isRegistered(int frameID) {
        return this.registeredFrames.containsKey(frameID);
    }

    /**
     * Reads the head without removing it; the pop happens inside showFrame when the posted call
     * runs.
     */
    public void backToPreviousFrame() {
        if (frameHistory.isEmpty()) {
            UjLog.LogWarn("BackToPreviousFrame: frameQueue is empty.");
        } else {
            int frameID = frameHistory.getFirst();
            this.showFrameOnUiThread(frameID, false, true, false, null);
        }
    }

    public Boolean popUntilFrame(final Integer frameID) {
        // Returns true as soon as work is posted, before any step back runs. It returns false, and
        // schedules nothing, when the history is empty or the target is not registered.
        if (this.hasFrameHistory() && this.isRegistered(frameID)) {
            MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                public void run() {
                    while (currentFrameID != frameID && ViewFrameManager.this.hasFrameHistory()) {
                        ViewFrameManager.this.backToPreviousFrame();
                    }
                }
            });

            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the frame for an ID with its data. It may return null, in which case showFrame
     * registers nothing.
     */
    public abstract FrameBase createFrame(int nextFrameID, Object[] data);
}
