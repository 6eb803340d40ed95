/*
 * A single static call that restarts the app from scratch. The process is killed at the end, so
 * code placed after the call should not be relied on to run.
 */
package com.melsalia.sp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

/**
 * Restarts the app: the launcher activity is started in a fresh task and the current process is
 * ended, so every screen and every static cache is rebuilt from storage.
 */
public class ProcessPhoenix {

    private ProcessPhoenix() {
    }

    /**
     * Starts the app's launcher activity with a cleared task, finishes the calling activity (when
     * the context is one) and kills this process. The process is ended with Process.killProcess,
     * never System.exit.
     */
    public static void triggerRebirth(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("No launcher activity found for " + context.getPackageName());
        }
        // CLEAR_TASK only takes effect together with NEW_TASK; together they drop the old
        // activities from the task before the launcher activity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // The kill comes after startActivity has handed the intent to the system, so the new start
        // survives the end of this process.
        Process.killProcess(Process.myPid());
    }
}
