/*
 * Asks for a star rating and an optional note, with every label set through tr. The dialog cannot
 * be cancelled by back press or an outside tap, so it closes only through submit or skip. Submit
 * requires a nonzero whole-star score and reports it with the note. Skip reports onSkipClicked
 * with no rating.
 */
package com.melsalia.sp.customdialogs;

import static com.melsalia.sp.utils.CommonUtils.tr;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melsalia.sp.R;
import com.melsalia.sp.utils.CustomRatingBar;

public class RateAndReviewDialog {

    private Activity activity;

    public RateAndReviewDialog(Activity activity) {
        this.activity = activity;
    }

    public static RateAndReviewDialog With(Activity activity) {
        return new RateAndReviewDialog(activity);
    }

    public void Show(ConfirmationDialogCallbacks callback) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Translucent);
            dialog.setContentView(R.layout.dialog_rate_review);
            dialog.getWindow().getAttributes().dimAmount = (float) 0.6;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            TextView skipLbl = dialog.findViewById(R.id.skipLbl);
            skipLbl.setText(tr("skip", "RateReviewDialog"));
            TextView rateTheCustomerLbl = dialog.findViewById(R.id.rateTheCustomerLbl);
            rateTheCustomerLbl.setText(tr("Rate the Customer", "RateReviewDialog"));
            TextInputLayout inputNotesLayout = dialog.findViewById(R.id.input_notes_layout);
            inputNotesLayout.setHint(tr("Additional Notes", "RateReviewDialog"));
            Button btnSubmit = dialog.findViewById(R.id.btn_submit);
            btnSubmit.setText(tr("SUBMIT", "RateReviewDialog"));
            CustomRatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
            // Starts at zero each time, so a score must be chosen before submit can pass.
            ratingBar.setScore(0);
            TextInputEditText notes = dialog.findViewById(R.id.input_notes);
            dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast drops any fractional part, so a score below 1 becomes 0 and is
                    // rejected the same as no selection.
                    int rating = (int) ratingBar.getScore();
                    if (rating == 0) {
                        CommonDialog.With(activity).Show(tr("Rating should be between 1-5.", "RateReviewDialog"));
                    } else {
                        // Reads the score again rather than reusing rating; the note may be empty.
                        callback.onSubmitClicked(
                                (int) ratingBar.getScore(), notes.getText().toString());
                        dialog.dismiss();
                    }
                }
            });
            // Skip closes without a rating or a note.
            dialog.findViewById(R.id.rl_skip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onSkipClicked();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Callbacks*/

    public interface ConfirmationDialogCallbacks {
        /**
         * starCount is never 0 here, and note is the raw text, possibly empty.
         */
        void onSubmitClicked(int starCount, String note);

        void onSkipClicked();
    }
}
