/*
 * Asks for a free-text reason and passes it to onSubmitClicked, through two Show overloads that
 * differ only in setting the header text. A reason that is empty after trimming opens a
 * CommonDialog warning and leaves this dialog open. Outside taps do not close it, but
 * setCancelable is not called, so back press keeps its default, can close the dialog, and then no
 * callback fires.
 */
package com.melsalia.sp.customdialogs;

import static com.melsalia.sp.utils.CommonUtils.tr;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.melsalia.sp.R;

public class OrderRejectDialog {

    private Activity activity;

    public OrderRejectDialog(Activity activity) {
        this.activity = activity;
    }

    public static OrderRejectDialog With(Activity activity) {
        return new OrderRejectDialog(activity);
    }

    /**
     * Keeps the header text that comes with the layout.
     */
    public void Show(ConfirmationDialogCallbacks callback) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Translucent);
            dialog.setContentView(R.layout.dialog_order_reject);
            dialog.getWindow().getAttributes().dimAmount = (float) 0.6;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCanceledOnTouchOutside(false);
            TextView header = dialog.findViewById(R.id.header);
            TextInputEditText notes = dialog.findViewById(R.id.input_notes);
            dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed only for the check: a reason of only spaces is rejected, while "
                    // late " passes and is handed on untrimmed.
                    String reason = notes.getText().toString().trim();
                    if (reason.isEmpty()) {
                        CommonDialog.With(activity).Show(tr("Reason should not be empty.", "None"));
                    } else {
                        callback.onSubmitClicked(notes.getText().toString());
                        // Dismisses only after a valid submit.
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the one-argument Show, but replaces the header with headerStr.
     */
    public void Show(ConfirmationDialogCallbacks callback, String headerStr) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Translucent);
            dialog.setContentView(R.layout.dialog_order_reject);
            dialog.getWindow().getAttributes().dimAmount = (float) 0.6;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCanceledOnTouchOutside(false);
            TextView header = dialog.findViewById(R.id.header);
            header.setText(headerStr);
            TextInputEditText notes = dialog.findViewById(R.id.input_notes);
            dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String reason = notes.getText().toString().trim();
                    if (reason.isEmpty()) {
                        CommonDialog.With(activity).Show(tr("Reason should not be empty.", "None"));
                    } else {
                        callback.onSubmitClicked(notes.getText().toString());
                        dialog.dismiss();
                    }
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
         * Receives the note as typed, including any surrounding spaces.
         */
        void onSubmitClicked(String note);
    }
}
