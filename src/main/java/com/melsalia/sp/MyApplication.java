/*
 * Android creates this class once per process, ahead of any activity, service or receiver, so the
 * setup in onCreate is done before any screen or the push service runs.
 */
package com.melsalia.sp;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.melsalia.sp.utils.Foreground;

import io.github.inflationx.viewpump.ViewPump;
import io.paperdb.Paper;

/**
 * Readies what the screens presume before the first one starts: Paper's storage, Firebase, the foreground
 * tracker that the push service asks, and ViewPump, whose wrapper every screen's context takes.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(this);
        FirebaseApp.initializeApp(this);
        Foreground.init(this);
        ViewPump.init(ViewPump.builder().build());
    }
}
