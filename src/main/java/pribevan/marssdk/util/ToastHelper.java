/*
 * Shows toasts through one reused Toast, so each new message replaces the current one instead of
 * queuing. The first toast's internal handler, read by reflection from Toast's private
 * mTN.mHandler, is replaced with a wrapper that catches and logs exceptions thrown while a message
 * is dispatched.
 */
package pribevan.marssdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Field;

public class ToastHelper {

    static private Toast lastToast;
    private static Field mTNField, mHandlerField;
    static {
        try {
            mTNField = Toast.class.getDeclaredField("mTN");
            mTNField.setAccessible(true);
            mHandlerField = mTNField.getType().getDeclaredField("mHandler");
            mHandlerField.setAccessible(true);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    static public void show(Context context, CharSequence text, int duration) {
        if (lastToast == null) {
            // The application context keeps the cached toast from holding on to an activity.
            lastToast = Toast.makeText(context.getApplicationContext(), text, duration);
            hookToast(lastToast);
        }
        else {
            lastToast.setDuration(duration);
            lastToast.setText(text);
        }
        lastToast.show();
    }

    static private void hookToast(Toast toast) {
        try {
            Object tn = mTNField.get(toast);
            Handler preHandler = (Handler)mHandlerField.get(tn);
            mHandlerField.set(tn, new HandlerWrapper(preHandler));
        }
        catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }


    private static class HandlerWrapper extends Handler {
        private Handler wrapped;

        public HandlerWrapper(Handler wrapped) {
            // The no-argument Handler binds to the calling thread's Looper, here the thread that
            // built the first toast.
            super();
            this.wrapped = wrapped;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                UjLog.printStackTrace(e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs the original handler's logic, but on this wrapper's Looper.
            wrapped.handleMessage(msg);
        }
    }
}
