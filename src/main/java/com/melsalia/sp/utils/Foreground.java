/*
 * Keeps one process-wide count of resumed activities, fed by lifecycle callbacks that init
 * registers on the Application, and answers isForeground from that count. The static instance is
 * shared state: init or get must run before the first activity resumes for the count to be
 * complete. An init against a different Application object moves the registration over and starts
 * a new count from zero.
 */
package com.melsalia.sp.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Tracks whether the app has an activity on screen, through the Application's activity lifecycle
 * callbacks. The Application calls init once; everyone else calls get.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * The one tracker, replaced only when init sees a different Application object.
     */
    private static Foreground instance;

    private final Application application;
    /**
     * Activities resumed and not yet paused. Moving between two screens pauses the old one before
     * the new one resumes, so it drops to 0 only for that moment.
     */
    private int resumedActivities = 0;

    private Foreground(Application application) {
        this.application = application;
    }

    /**
     * Registers the tracker with the application. Calling it again for the same application returns
     * the existing tracker; a new Application object (a restarted app) gets a fresh one.
     */
    public static Foreground init(Application application) {
        if (instance == null || instance.application != application) {
            if (instance != null) {
                // The old tracker is unregistered so it stops receiving callbacks and the old
                // Application's registration no longer refers to it.
                instance.application.unregisterActivityLifecycleCallbacks(instance);
            }
            instance = new Foreground(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Returns the tracker of the given context's application, registering it first if init has not
     * been called for that application.
     */
    public static Foreground get(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext instanceof Application) {
            return init((Application) appContext);
        }
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised; call Foreground.init(Application) first");
        }
        return instance;
    }

    public boolean isForeground() {
        return resumedActivities > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // An activity that resumed before registration is paused without a counted resume. Without
        // this guard the count would go to -1, and the next resume would leave it at 0, which
        // reads as background.
        if (resumedActivities > 0) {
            resumedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
