package com.melsalia.sp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.R;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpDetailsFragmentTest {

    /** Taps a document slot and chooses Image (true) or Document (false) in the question that follows. */
    private static void pickKind(View form, int slot, boolean image) {
        form.findViewById(slot).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(image ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signUpUploadsAnImageAndAPdfAndRegistersWithThem() throws Exception {
        NewUser user = new NewUser();
        View form = user.openSignUp().getView();
        Activity main = user.system.current();

        pickKind(form, R.id.ivDoc1, true);
        user.system.dialog().findViewById(R.id.btnCancel).performClick();
        user.answerPick(main, shadowOf(main).getNextStartedActivityForResult(), user.jpeg("photo.jpg"));
        assertTrue(user.system.waitFor(() -> form.findViewById(R.id.ivDoc2).getVisibility() == View.VISIBLE, 20000));

        // The first Document asks for storage access; the user taps again once it is given.
        pickKind(form, R.id.ivDoc2, false);
        user.system.waitFor(() -> false, 500);
        pickKind(form, R.id.ivDoc2, false);
        File pdf = user.file("licence.pdf", "%PDF-1.4\n1 0 obj << >> endobj\n%%EOF\n");
        user.answerPick(main, shadowOf(main).getNextStartedActivityForResult(), pdf);
        assertTrue(user.system.waitFor(() -> form.findViewById(R.id.ivDoc3).getVisibility() == View.VISIBLE, 20000));

        user.fill(form, R.id.input_email, "new" + user.phone + "@example.com");
        user.fill(form, R.id.input_phone_number, user.phone);
        user.fill(form, R.id.input_password, "secret1");
        user.fill(form, R.id.input_confirm_password, "secret1");
        form.findViewById(R.id.btn_sign_up).performClick();
        user.waitFor(OTPFragment.class);
        assertEquals(user.phone, CommonData.getLoginData().getData().getUserDetails().getPhoneNo());

        JsonArray documents = backendAccount(CommonData.getLoginData().getData().getAccessToken()).getAsJsonArray("documentPics");
        assertEquals(2, documents.size());
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), get(documents.get(1).getAsJsonObject().get("original").getAsString()));
        assertTrue(get(documents.get(0).getAsJsonObject().get("original").getAsString()).length > 0);
    }

    @Test
    public void eachFieldCheckShowsItsOwnMessageAndSendsNothing() {
        NewUser user = new NewUser();
        View form = user.openSignUp().getView();
        String[][] cases = {
                {"new@example", user.phone, "secret1", "secret1", "Please enter valid email address."},
                {"", "", "secret1", "secret1", "Please enter phone number first."},
                {"", "91234567", "secret1", "secret1", "Phone number should be 9 or 10 digit long."},
                {"", user.phone, "", "", "Please enter password."},
                {"", user.phone, "12345", "12345", "Password must be at least 6 characters long."},
                {"", user.phone, "secret1", "secret2", "Password and Confirm Password should be same."}};
        for (String[] c : cases) {
            user.fill(form, R.id.input_email, c[0]);
            user.fill(form, R.id.input_phone_number, c[1]);
            user.fill(form, R.id.input_password, c[2]);
            user.fill(form, R.id.input_confirm_password, c[3]);
            form.findViewById(R.id.btn_sign_up).performClick();
            assertEquals(c[4], user.dialogText());
            user.dismissDialog();
        }
        user.system.waitFor(() -> false, 1000);
        assertNull(AndroidSystem.BACKEND.otp(user.phone));
    }

    @Test
    public void onlyPdfOrWordFilesAreUploadedAsDocuments() throws Exception {
        NewUser user = new NewUser();
        View form = user.openSignUp().getView();
        Activity main = user.system.current();
        pickKind(form, R.id.ivDoc1, false);
        user.system.waitFor(() -> false, 500);
        pickKind(form, R.id.ivDoc1, false);
        user.answerPick(main, shadowOf(main).getNextStartedActivityForResult(), user.file("notes.txt", "notes"));
        assertEquals(main.getString(R.string.file_err), user.dialogText());
        user.dismissDialog();

        pickKind(form, R.id.ivDoc1, false);
        user.answerPick(main, shadowOf(main).getNextStartedActivityForResult(), user.file("id.pdf", "%PDF-1.4\n%%EOF\n"));
        assertTrue(user.system.waitFor(() -> form.findViewById(R.id.ivDoc2).getVisibility() == View.VISIBLE, 20000));
        pickKind(form, R.id.ivDoc2, false);
        user.answerPick(main, shadowOf(main).getNextStartedActivityForResult(), user.file("cv.docx", "PK"));
        assertTrue(user.system.waitFor(() -> form.findViewById(R.id.ivDoc3).getVisibility() == View.VISIBLE, 20000));
        assertNull(user.dialogText());
    }

    /** The account as the backend keeps it (its userDetails). */
    private static JsonObject backendAccount(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AndroidSystem.BACKEND.baseUrl() + "/service_provider/loginViaAccessToken").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("authorization", "bearer " + token);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("deviceToken=x".getBytes("UTF-8"));
        }
        return new JsonParser().parse(new String(read(c.getInputStream()), "UTF-8")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("userDetails");
    }

    private static byte[] get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
