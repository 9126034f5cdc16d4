/*
 * Gives dialog content a lifecycle owner and name-based view lookup, so LiveData observers bound
 * to it stay active from construction until destroy. States are set through the activity's
 * runOnUiThread, which runs them at once on the UI thread and otherwise posts them in call order,
 * so CREATED precedes STARTED.
 */
package pribevan.marssdk.account2;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;

public class DialogViewBase implements LifecycleOwner {
    protected LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    protected View rootView;
    public DialogViewBase(View rootView) {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
            }
        });
        this.rootView = rootView;
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
            }
        });
    }

    public void destroy() {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
            }
        });
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Resolves the id from its resource name, then searches only under rootView; the result is
     * cast to whatever type the caller assigns it to.
     */
    protected <T extends  View> T findView(String name) {
        int id= UjTools.GetResourceId("id", name);
        return rootView.findViewById(id);
    }

}
