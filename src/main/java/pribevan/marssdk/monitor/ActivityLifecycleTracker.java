/*
 * Watches every activity of the application through the platform lifecycle and component
 * callbacks, keeps a stack of created activities, and forwards each lifecycle event of the
 * SDK-init activity to the registered ActivityLifecycleListener objects. registerCurrentActivity
 * must run first: it takes the activity from MarsMain, records its local class name and registers
 * this tracker with that activity's Application. Each callback then logs, updates the stack on
 * create and destroy, and compares the event's class name with the recorded one before looping
 * over the listeners. Before registration the recorded name is null, so equals never matches and
 * nothing is forwarded.
 */
package pribevan.marssdk.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.MarsMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Implements ComponentCallbacks only to log configuration changes and low-memory warnings.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {
    /**
     * The activity used in the last registration. Its Application is where this tracker's
     * callbacks are registered, and it is read again to unregister them.
     */
    private Activity currentActivity = null;
    // Only events of the activity the SDK was initialised with are forwarded to listeners.
    private String sdkInitActivityName = null;

    private final UjSimpleLog logger = new UjSimpleLog("MARS-ActivityLifecycle");
    /**
     * Lazily created shared instance. getInstance builds it under a lock on the class, with a
     * second null check so two threads that both pass the first check still construct only one.
     */
    private static ActivityLifecycleTracker instance = null;
    /**
     * Holds activities in creation order, most recent at the top. Within this class it is filled
     * only by onActivityCreated through pushActivity, so activities created before registration
     * are absent.
     */
    private final Stack<Activity> activityStack = new Stack<>();
    /**
     * Listeners in the order added, with no duplicates; each forwarded event visits them in that
     * order.
     */
    private final List<ActivityLifecycleListener> listeners = new ArrayList<>();

    public ActivityLifecycleTracker() {
        logger.LogInfo("Mars Activity Lifecycle Observer create");
    }

    public static ActivityLifecycleTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycleTracker.class) {
                if (instance == null) {
                    instance = new ActivityLifecycleTracker();
                }
            }
        }

        return instance;
    }

    /**
     * Precondition: MarsMain must already hold a non-null activity, since its class name and
     * Application are read without a check.
     */
    public void registerCurrentActivity() {
        // Unregistering from the previous activity's Application first keeps repeated calls from
        // leaving this tracker registered twice, which would deliver each event twice to
        // listeners.
        if (currentActivity != null) {
            logger.LogDebug("unregisterActivityLifecycleCallbacks - " + sdkInitActivityName);
            currentActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            currentActivity.getApplication().unregisterComponentCallbacks(this);
        }

        currentActivity = MarsMain.Instance().GetActivity();
        // Only the local class name is kept, so any later instance of the same activity class, for
        // example one recreated after a rotation, also matches.
        sdkInitActivityName = currentActivity.getLocalClassName();
        // From here on the platform calls this tracker for every activity of the application, not
        // only the SDK-init one; the filtering happens inside each callback.
        currentActivity.getApplication().registerActivityLifecycleCallbacks(this);
        currentActivity.getApplication().registerComponentCallbacks(this);
        logger.LogDebug("registerPluginActivity - " + currentActivity.getLocalClassName());
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        logger.LogDebug("onActivityPreCreated - " + activity.getLocalClassName());
        // Matches by local class name. With "MainActivity" recorded, an event from a MainActivity
        // instance reaches the listeners, while one from a SettingsActivity is only logged.
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            logger.LogDebug("Detect SdkInit Activity PreCreated - " + activity.getLocalClassName());
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPreCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        logger.LogDebug("onActivityPostCreated - " + activity.getLocalClassName());
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            logger.LogDebug("Detect SdkInit Activity PostCreated - " + activity.getLocalClassName());
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPostCreated(activity, savedInstanceState);
            }
        }
    }

    /**
     * The pre and post callbacks from here through save-instance-state forward without logging;
     * otherwise they follow the same filter-then-loop pattern.
     */
    @Override
    public void onActivityPreStarted(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPreStarted(activity);
            }
        }
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPostStarted(activity);
            }
        }
    }

    @Override
    public void onActivityPreResumed(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPreResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPostResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPrePaused(activity);
            }
        }
    }

    @Override
    public void onActivityPostPaused(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPostPaused(activity);
            }
        }
    }

    @Override
    public void onActivityPreStopped(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPreStopped(activity);
            }
        }
    }

    @Override
    public void onActivityPostStopped(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPostStopped(activity);
            }
        }
    }

    @Override
    public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPreSaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPostSaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
        logger.LogDebug("onActivityPreDestroyed - " + activity.getLocalClassName());
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPreDestroyed(activity);
            }
        }
    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            logger.LogDebug("Detect SdkInit Activity PostDestroyed - " + activity.getLocalClassName());
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPostDestroyed(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logger.LogDebug("onActivityCreated - " + activity.getLocalClassName());
        // The push happens for every activity and before the filter, so the stack also tracks
        // activities the listeners never hear about.
        pushActivity(activity);
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            logger.LogDebug("Detect SdkInit Activity Created - " + activity.getLocalClassName());
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logger.LogDebug("onActivityStarted - " + activity.getLocalClassName());
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            logger.LogDebug("Detect SdkInit Activity Started - " + activity.getLocalClassName());
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logger.LogDebug("onActivityResumed - " + activity.getLocalClassName());
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            logger.LogDebug("Detect SdkInit Activity Resumed - " + activity.getLocalClassName());
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logger.LogDebug("onActivityPaused - " + activity.getLocalClassName());
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            logger.LogDebug("Detect SdkInit Activity Paused - " + activity.getLocalClassName());
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logger.LogDebug("onActivityStopped - " + activity.getLocalClassName());
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            logger.LogDebug("Detect SdkInit Activity Stopped - " + activity.getLocalClassName());
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        logger.LogDebug("onActivitySaveInstanceState - " + activity.getLocalClassName());
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            logger.LogDebug("Detect SdkInit Activity SaveInstanceState - " + activity.getLocalClassName());
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logger.LogDebug("Detect Activity Destroyed - " + activity.getLocalClassName());
        // Removal runs before listeners are told, so a listener already sees the stack without the
        // destroyed activity.
        removeActivity(activity);
        if (activity.getLocalClassName().equals(sdkInitActivityName)) {
            logger.LogErr("Detect SdkInit Activity Destroyed - " + activity.getLocalClassName());
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityDestroyed(activity);
            }

        }
    }

    /**
     * Component callbacks only log; nothing is forwarded to listeners.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logger.LogDebug("Activity - onConfigurationChanged");
    }

    @Override
    public void onLowMemory() {
        logger.LogWarn("Activity - onLowMemory");
    }

    /**
     * List.contains compares with equals, so adding the same listener twice leaves a single entry.
     */
    public void addListener(ActivityLifecycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Appends to the top of the stack with no duplicate check, so the same activity pushed twice
     * appears twice.
     */
    public void pushActivity(Activity activity) {
        activityStack.add(activity);
        logger.LogDebug("activityStack size - " + activityStack.size());
    }

    /**
     * Removes the first entry that is the same object, compared with == rather than equals. An
     * activity that is not in the stack leaves it unchanged.
     */
    public void removeActivity(Activity activity) {
        for(Activity item : activityStack) {
            if(item == activity) {
                logger.LogDebug("remove activity from stack - " + activity.getLocalClassName());
                activityStack.remove(item);
                // Breaking right after the removal ends the for-each loop before its iterator runs
                // again, which would otherwise throw ConcurrentModificationException because the
                // stack was changed under it.
                break;
            }
        }
        logger.LogDebug("activityStack size - " + activityStack.size());
    }
}
