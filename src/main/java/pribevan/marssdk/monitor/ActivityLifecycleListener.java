/*
 * Gives every Application.ActivityLifecycleCallbacks method an empty default body, so an
 * implementation overrides only the events it needs. ActivityLifecycleTracker calls these methods
 * on each registered listener, and only for the activity the SDK was initialised with.
 */
package pribevan.marssdk.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The platform interface already has empty defaults for the pre and post callbacks. The seven
 * classic callbacks, from onActivityCreated on, are abstract there and become optional here.
 */
public interface ActivityLifecycleListener extends Application.ActivityLifecycleCallbacks {
    @Override
    default void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {

    }
    @Override
    default void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {

    }
    @Override
    default void onActivityPreStarted(Activity activity) {

    }
    @Override
    default void onActivityPostStarted(Activity activity) {

    }
    @Override
    default void onActivityPreResumed(Activity activity) {

    }
    @Override
    default void onActivityPostResumed(Activity activity) {

    }
    @Override
    default void onActivityPrePaused(Activity activity) {

    }
    @Override
    default void onActivityPostPaused(Activity activity) {

    }
    @Override
    default void onActivityPreStopped(Activity activity) {

    }
    @Override
    default void onActivityPostStopped(Activity activity) {

    }
    @Override
    default void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {

    }
    @Override
    default void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {

    }
    @Override
    default void onActivityPreDestroyed(Activity activity) {

    }
    @Override
    default void onActivityPostDestroyed(Activity activity) {

    }
    /**
     * A listener gets this after the tracker has already pushed the activity onto its stack.
     */
    @Override
    default void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }
    @Override
    default void onActivityStarted(Activity activity) {

    }
    @Override
    default void onActivityResumed(Activity activity) {

    }
    @Override
    default void onActivityPaused(Activity activity) {

    }
    @Override
    default void onActivityStopped(Activity activity) {

    }
    @Override
    default void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
    @Override
    default void onActivityDestroyed(Activity activity) {

    }
}
