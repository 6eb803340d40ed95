package com.melsalia.sp.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.activities.MainActivity;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user going through the sign-in screens from the app's start, for the tests of jobs 5 to 9. */
public class NewUser {
    private static final AtomicInteger COUNT = new AtomicInteger((int) (System.nanoTime() % 1000) * 1000);

    public final AndroidSystem system = new AndroidSystem();
    public final String phone = String.format("94%07d", COUNT.incrementAndGet());

    /** The fragment of this type once it is the screen shown in MainActivity. */
    public <T extends Fragment> T screen(Class<T> type) {
        Activity top = system.current();
        if (!(top instanceof MainActivity)) return null;
        Fragment shown = ((MainActivity) top).getSupportFragmentManager().findFragmentById(R.id.frag_layout);
        return type.isInstance(shown) && shown.isResumed() ? type.cast(shown) : null;
    }

    public <T extends Fragment> T waitFor(Class<T> type) {
        assertTrue(type.getSimpleName(), system.waitFor(() -> screen(type) != null, 30000));
        return screen(type);
    }

    public SignUpDetailsFragment openSignUp() {
        system.launch();
        waitFor(LoginAppFragment.class).getView().findViewById(R.id.textSignUp).performClick();
        return waitFor(SignUpDetailsFragment.class);
    }

    public void fill(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /** Signs up with a phone number and password only, and returns the OTP screen. */
    public OTPFragment signUp() {
        View form = openSignUp().getView();
        fill(form, R.id.input_phone_number, phone);
        fill(form, R.id.input_password, "secret1");
        fill(form, R.id.input_confirm_password, "secret1");
        form.findViewById(R.id.btn_sign_up).performClick();
        return waitFor(OTPFragment.class);
    }

    /** Types the code that the backend texted and returns the finish-sign-up screen. */
    public UpdateDetailsFragment verifyPhone() {
        View otp = signUp().getView();
        enterOtp(otp, AndroidSystem.BACKEND.otp(phone));
        otp.findViewById(R.id.btn_proceed).performClick();
        return waitFor(UpdateDetailsFragment.class);
    }

    public void enterOtp(View otp, String code) {
        com.dpizarro.pinview.library.PinView pin = otp.findViewById(R.id.pinView);
        for (int i = 0; i < 4; i++) {
            ((TextView) pin.getChildAt(2 * i)).setText(i < code.length() ? code.substring(i, i + 1) : "");
        }
    }

    /** The text of the dialog showing, or null. */
    public String dialogText() {
        Dialog dialog = system.dialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.textMessage)).getText().toString();
    }

    public void dismissDialog() {
        system.dialog().dismiss();
    }

    /** Answers the screen that the app started for a result as the picker app would: RESULT_OK with the file. */
    public void answerPick(Activity activity, ShadowActivity.IntentForResult started, File file) {
        assertNotNull("nothing started for a result", started);
        shadowOf(activity).callOnActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    public File jpeg(String name) throws IOException {
        File file = new File(system.current().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public File file(String name, String content) throws IOException {
        File file = new File(system.current().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }
}
