/*
 * Tests the sign-up form in three ways. Documents picked as images or files fill slots one after
 * another and reach the backend with the account. Each field check shows its own message without
 * contacting the backend. Only pdf, doc or docx names are taken as documents. pickKind and shown
 * drive and read the slots, and NewUser answers the file picker that the app starts.
 */
package com.melsalia.sp.fragments;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;
import com.melsalia.sp.AndroidSystem;
import com.melsalia.sp.ProviderApi;
import com.melsalia.sp.R;
import com.melsalia.sp.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpDetailsFragmentTest {
    /**
     * A minimal PDF; its bytes are compared with what the backend serves back, so this exact array
     * is the reference.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj << >> endobj\n%%EOF\n".getBytes();

    /** Taps a document slot and chooses Image (true) or Document (false) in the question that follows. */
    private static void pickKind(View form, int slot, boolean image) {
        form.findViewById(slot).performClick();
        // The latest alert dialog is the image-or-document question the tap opened; idling the
        // looper lets the choice take effect before the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(image ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Slot 2 shows once slot 1 holds an uploaded document, and so on. */
    private static boolean shown(View form, int slot) {
        return form.findViewById(slot).getVisibility() == View.VISIBLE;
    }

    @Test
    public void signUpUploadsAnImageAndAPdfAndRegistersWithThem() throws Exception {
        NewUser user = new NewUser();
        View form = user.openSignUp().getView();
        pickKind(form, R.id.ivDoc1, true);
        // Cancel in the dialog that Image opens leads on to the pick that answerPick then answers.
        user.system.dialog().findViewById(R.id.btnCancel).performClick();
        user.answerPick(user.jpeg("photo.jpg"));
        // Slot 2 appearing is the sign that the image in slot 1 was uploaded.
        assertTrue(user.system.waitFor(() -> shown(form, R.id.ivDoc2), 20000));

        // The first Document asks for storage access; the user taps again once it is given.
        pickKind(form, R.id.ivDoc2, false);
        user.system.waitFor(() -> false, 500);
        pickKind(form, R.id.ivDoc2, false);
        user.answerPick(user.file("licence.pdf", PDF));
        assertTrue(user.system.waitFor(() -> shown(form, R.id.ivDoc3), 20000));

        user.fill(form, R.id.input_email, "new" + user.phone + "@example.com");
        user.fill(form, R.id.input_phone_number, user.phone);
        user.fill(form, R.id.input_password, "secret1");
        user.fill(form, R.id.input_confirm_password, "secret1");
        form.findViewById(R.id.btn_sign_up).performClick();
        user.waitFor(OTPFragment.class);
        assertEquals(user.phone, CommonData.getLoginData().getData().getUserDetails().getPhoneNo());

        // The backend keeps both documents with the account, in slot order.
        JsonArray documents = ProviderApi.call("POST", "loginViaAccessToken", CommonData.getLoginData().getData().getAccessToken())
                .getAsJsonObject("data").getAsJsonObject("userDetails").getAsJsonArray("documentPics");
        assertEquals(2, documents.size());
        // For the image only a non-empty download is checked, while the PDF must come back byte
        // for byte.
        assertTrue(read(documents.get(0).getAsJsonObject().get("original").getAsString()).length > 0);
        assertArrayEquals(PDF, read(documents.get(1).getAsJsonObject().get("original").getAsString()));
    }

    private static byte[] read(String url) throws Exception {
        // Reads the whole body served at the URL the backend returned.
        return new URL(url).openStream().readAllBytes();
    }

    @Test
    public void eachFieldCheckShowsItsOwnMessageAndSendsNothing() {
        NewUser user = new NewUser();
        View form = user.openSignUp().getView();
        // Each row is email, phone, password, confirm password and the expected message. An empty
        // email passes, so the first row tests email format alone, and "91234567", eight digits,
        // tests the phone length.
        String[][] cases = {
                {"new@example", user.phone, "secret1", "secret1", "Please enter valid email address."},
                {"", "", "secret1", "secret1", "Please enter phone number first."},
                {"", "91234567", "secret1", "secret1", "Phone number should be 9 or 10 digit long."},
                {"", user.phone, "", "", "Please enter password."},
                {"", user.phone, "12345", "12345", "Password must be at least 6 characters long."},
                {"", user.phone, "secret1", "secret2", "Password and Confirm Password should be same."}};
        // The same form is refilled for every row, so each row sets all four fields and none
        // carries over.
        for (String[] c : cases) {
            user.fill(form, R.id.input_email, c[0]);
            user.fill(form, R.id.input_phone_number, c[1]);
            user.fill(form, R.id.input_password, c[2]);
            user.fill(form, R.id.input_confirm_password, c[3]);
            form.findViewById(R.id.btn_sign_up).performClick();
            assertEquals(c[4], user.system.dialogMessage());
            user.system.dialog().dismiss();
        }
        user.system.waitFor(() -> false, 1000);
        // The backend holds no code for this phone, which shows that no sign-up request reached
        // it.
        assertNull(AndroidSystem.BACKEND.otp(user.phone));
    }

    /** A document's file name must end in pdf, doc or docx; later documents need no new permission. */
    @Test
    public void onlyPdfOrWordFilesAreUploadedAsDocuments() throws Exception {
        NewUser user = new NewUser();
        View form = user.openSignUp().getView();
        // The first Document choice on a fresh form asks for storage access, so it is chosen
        // twice.
        pickKind(form, R.id.ivDoc1, false);
        user.system.waitFor(() -> false, 500);
        pickKind(form, R.id.ivDoc1, false);
        user.answerPick(user.file("notes.txt", "notes".getBytes()));
        // A .txt name is refused with the app's file error message, and slot 1 stays empty for the
        // next try.
        assertEquals(form.getContext().getString(R.string.file_err), user.system.dialogMessage());
        user.system.dialog().dismiss();

        pickKind(form, R.id.ivDoc1, false);
        user.answerPick(user.file("id.pdf", PDF));
        assertTrue(user.system.waitFor(() -> shown(form, R.id.ivDoc2), 20000));
        pickKind(form, R.id.ivDoc2, false);
        // Only the name's ending is judged here; the docx holds just two bytes.
        user.answerPick(user.file("cv.docx", "PK".getBytes()));
        assertTrue(user.system.waitFor(() -> shown(form, R.id.ivDoc3), 20000));
        assertNull(user.system.dialogMessage());
    }
}
