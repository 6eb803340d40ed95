/*
 * Plays the Android system's part in a JVM test. Activities the app starts are kept on a
 * per-instance back stack of controllers, and services in a static map keyed by class name. step()
 * is the one place where the main looper runs and where pending activity starts, service starts
 * and stops, permission requests and finishes are consumed, at most one action per call. Building
 * an instance resets the app's static state, so each test creates its own before launching.
 * waitFor and settle repeat step with a short real sleep, so the backend replacement's answers can
 * arrive between slices. dialog, dialogMessage and screenshot read what is showing.
 */
package com.melsalia.sp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.melsalia.sp.utils.CommonData;

import io.paperdb.Paper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Android system's part around the app under Robolectric, for the start command and the
 * tests: it builds each activity the app starts (pausing the one below and resuming it when the
 * top one finishes, handing back results), starts and stops services, answers permission requests,
 * and runs the main looper while the backend replacement answers on Retrofit's threads.
 */
public class AndroidSystem {
    /** One backend replacement per JVM; the app is pointed at it before any of its classes load. */
    public static final Backend BACKEND = Backend.start();

    static {
        // Static initializers run in text order, so BACKEND has already started here and its URLs
        // can be read.
        System.setProperty("sp.baseUrl", BACKEND.baseUrl());
        System.setProperty("sp.googleUrl", BACKEND.googleUrl());
    }

    /**
     * One back-stack entry: the activity's controller and the request code it was started with, -1
     * when no result is awaited; finishTop hands a result to the screen below only for codes of 0
     * or more.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /**
     * The back stack, bottom first; the last element is the screen on top. It belongs to one
     * instance, while services outlive it until freshProcess or step destroys them.
     */
    private final List<Screen> stack = new ArrayList<>();
    /** The app's running services; a new process starts with none. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Compared by identity in step: getLastRequestedPermission keeps reporting the same request,
     * and without this field it would be answered again on every later step.
     */
    private ShadowActivity.PermissionsRequest answeredRequest;
    /** The answer given to the app's permission requests, as the user would give it. */
    public boolean grantPermissions = true;

    public AndroidSystem() {
        freshProcess();
    }

    /** A new process starts with the app's static caches empty and none of its services running. */
    private static void freshProcess() {
        // Services left running by an earlier instance are destroyed before the map is cleared, so
        // their teardown still runs.
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        services.clear();
        for (Field field : CommonData.class.getDeclaredFields()) {
            // Instance fields are skipped because there is no object to reset, and fields whose
            // name starts with DUMMY keep their values; String fields get an empty string and
            // every other field gets null.
            if (!Modifier.isStatic(field.getModifiers()) || field.getName().startsWith("DUMMY")) continue;
            try {
                field.setAccessible(true);
                field.set(null, field.getType() == String.class ? "" : null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Paper keeps its books, with the folder of the test that opened them, in a static map: a
        // new install starts with none, so that it reads and writes only its own files.
        try {
            // mBookMap is a private static field reached by reflection; if it cannot be found, the
            // constructor fails with IllegalStateException.
            Field books = Paper.class.getDeclaredField("mBookMap");
            books.setAccessible(true);
            ((Map<?, ?>) books.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app at its launcher activity, as tapping its icon would. */
    public Activity launch() {
        // The package manager returns the intent for the package's launcher activity, and -1 marks
        // that no result is awaited.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent, -1);
    }

    public <T extends Activity> T open(Class<T> cls) {
        return cls.cast(open(new Intent(app, cls), -1));
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // CLEAR_TASK takes precedence when both flags are set, because CLEAR_TOP is checked only
        // in the else branch.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.remove(stack.size() - 1).controller.pause().stop().destroy();
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0 && !stack.get(i).controller.get().getClass().equals(cls); i--) {
                stack.remove(i).controller.pause().stop().destroy();
            }
        }
        // The screen below is paused and stopped but kept, so finishTop can later restart and
        // resume it.
        if (!stack.isEmpty()) top().controller.pause().stop();
        // setup() takes the new activity through create, start, resume and visible before it is
        // returned.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(new Screen(controller, requestCode));
        return controller.get();
    }

    /** Turns the phone: the activity on screen is recreated from its saved state. */
    public Activity turn() {
        // The controller is recreated in place, so the stack entry and its request code stay;
        // current() then returns the new instance the controller holds.
        top().controller.recreate();
        return current();
    }

    private Screen top() {
        return stack.get(stack.size() - 1);
    }

    /** The activity on screen, or null when the app has closed. */
    public Activity current() {
        return stack.isEmpty() ? null : top().controller.get();
    }

    /** Runs the main looper for a slice of clock time and does the system's part once. */
    public void step() {
        // Each step advances the looper's clock by 100 ms, while the real sleep between steps is
        // only 20 ms, so simulated time runs ahead of wall time.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Activity top = current();
        // The for-result record is only peeked at here. It is consumed only when it is the very
        // intent object taken next, so a plain start does not use up a later start-for-result
        // record.
        ShadowActivity.IntentForResult forResult = shadowOf(app).peekNextStartedActivityForResult();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Actions are taken in a fixed priority with a return after each: a started activity, a
        // started service, a stopped service, a permission request, and then a finishing top. A
        // burst of starts therefore needs several steps.
        if (started != null) {
            int requestCode = forResult != null && forResult.intent == started ? forResult.requestCode : -1;
            if (forResult != null && forResult.intent == started) shadowOf(app).getNextStartedActivityForResult();
            // Another app's screen (dialer, share sheet, settings) is only recorded.
            if (started.getComponent() != null && isOwn(started.getComponent())) open(started, requestCode);
            return;
        }
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            startService(service);
            return;
        }
        Intent stopped = shadowOf(app).getNextStoppedService();
        // A stop for a service that is not running under that class name is taken from the queue
        // and ignored, and the step goes on.
        if (stopped != null && services.containsKey(stopped.getComponent().getClassName())) {
            services.remove(stopped.getComponent().getClassName()).destroy();
            return;
        }
        // The entries are copied so that removing from the map inside the loop does not break the
        // iteration. isStoppedBySelf reports a service that called stopSelf.
        for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) services.remove(e.getKey()).destroy();
        }
        if (top != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && request != answeredRequest) {
                answeredRequest = request;
                answerPermissions(top, request);
                return;
            }
            // finish() is acted on only in a step that had nothing else pending.
            if (top.isFinishing()) finishTop();
        }
    }

    /**
     * An activity counts as the app's own when the package manager resolves it;
     * NameNotFoundException means another app's screen.
     */
    private boolean isOwn(ComponentName component) {
        try {
            app.getPackageManager().getActivityInfo(component, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Each permission is answered separately, and the shadow application's grant state is updated
     * to match, so later permission checks agree with the callback. For example, with
     * grantPermissions true and a request for [A, B] where only A is in the manifest, the results
     * are [GRANTED, DENIED].
     */
    private void answerPermissions(Activity activity, ShadowActivity.PermissionsRequest request) {
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // As on Android, a permission that the manifest does not ask for is denied without asking the user.
            boolean grant = grantPermissions && declared(request.requestedPermissions[i]);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grant) shadowOf(app).grantPermissions(request.requestedPermissions[i]);
            else shadowOf(app).denyPermissions(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private boolean declared(String permission) {
        try {
            // The manifest's requested permissions are read on every call; a null array means none
            // are declared, so every permission counts as undeclared.
            String[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return declared != null && java.util.Arrays.asList(declared).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Removes and tears down the top entry, then delivers its result to the screen below before
     * restarting and resuming that screen. The result code and intent are read from the finished
     * activity's shadow after it is destroyed. When the stack empties, the app has closed and
     * current() returns null.
     */
    private void finishTop() {
        Screen finished = stack.remove(stack.size() - 1);
        Activity activity = finished.controller.get();
        finished.controller.pause().stop().destroy();
        if (stack.isEmpty()) return;
        ActivityController<? extends Activity> below = top().controller;
        if (finished.requestCode >= 0) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(below.get()).callOnActivityResult(finished.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        // topActivityResumed(true) marks the restored screen as the top resumed activity.
        below.restart().resume().topActivityResumed(true);
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, 1);
    }

    /**
     * Returns null when no service of that class is running.
     */
    public Service service(Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : controller.get();
    }

    /** Steps until the condition holds; false when it does not within the time limit. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        // The time limit is wall-clock time. The condition is checked before each step and once
        // more after the limit, so a condition that already holds returns at once without
        // stepping.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            step();
            sleep();
        }
        return condition.getAsBoolean();
    }

    /** Steps until the screen on top has stayed the same for a while, or the time limit. */
    public Activity settle(long timeoutMillis) {
        // Returns after 3000 ms of wall time in which the top activity did not change and no
        // ProgressDialog showed, or when the limit runs out. With a 60000 ms limit and screen
        // changes at 1 s and 2.5 s, it returns at about 5.5 s; a ProgressDialog that never closes
        // keeps it busy until the limit.
        long end = System.currentTimeMillis() + timeoutMillis;
        Activity last = current();
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - since < 3000) {
            step();
            sleep();
            if (current() != last || dialog() instanceof ProgressDialog) {
                last = current();
                since = System.currentTimeMillis();
            }
        }
        return current();
    }

    public Dialog dialog() {
        // Only the most recently created dialog is looked at: once that dialog is dismissed, this
        // returns null even if an earlier dialog is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the app's dialog on screen (its textMessage), or null when none shows. */
    public String dialogMessage() {
        // Returns null both when no dialog shows and when the dialog has no textMessage view.
        TextView message = dialog() == null ? null : dialog().findViewById(R.id.textMessage);
        return message == null ? null : message.getText().toString();
    }

    /** Writes what is on screen (the top activity, and a dialog over it) to a PNG file. */
    public void screenshot(File png) throws Exception {
        View root = current().getWindow().getDecorView();
        // Each side is at least 1 pixel, because Bitmap.createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            View dialogView = dialog.getWindow().getDecorView();
            // Centers the dialog over the screen: with a 1080x1920 root and a 900x600 dialog, the
            // canvas shifts by (90, 660).
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Gives the backend's threads 20 ms of real time between steps; an interrupt is recorded on
     * the thread again instead of being lost.
     */
    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
