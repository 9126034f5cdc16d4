/*
 * Keeps a list of observers added to the process-wide lifecycle from ProcessLifecycleOwner, so the
 * same observer is not added twice and all of them can be removed in one call.
 */
package pribevan.marssdk.monitor;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.List;

public class ProcessLifecycleRegistry {
    private final List<LifecycleObserver> observers = new ArrayList<>();
    private static ProcessLifecycleRegistry instance = null;
    private final UjSimpleLog logger = new UjSimpleLog("MARS-ProcessLifecycle");

    public ProcessLifecycleRegistry() {
        logger.LogInfo("Mars Process Lifecycle Observer create");
    }

    public static ProcessLifecycleRegistry getInstance() {
        if (instance == null) {
            instance = new ProcessLifecycleRegistry();
        }
        return instance;
    }

    public void unregisterAll() {
        logger.LogDebug("clearLifeCycleObserver");
        for (LifecycleObserver observer : observers) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(observer);
        }
        observers.clear();
    }

    /**
     * Duplicates are found by equals against the list; a repeated observer returns before any
     * logging or registration.
     */
    public void register(LifecycleObserver lifecycleObserver) {
        for (LifecycleObserver observer : observers) {
            if (lifecycleObserver.equals(observer)) {
                return;
            }
        }

        try {
            logger.LogDebug("registerLifecycleObserver - " + lifecycleObserver.getClass().getName());
            // The observer enters the list before addObserver is called. If that call throws, the
            // exception is printed, the observer stays listed, and a later register of it returns
            // early.
            observers.add(lifecycleObserver);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
            logger.LogDebug("lifeCycleObserver count - " + observers.size());
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }
}
