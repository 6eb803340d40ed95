/*
 * Builds a fresh dialog on each Show call from the stored activity, sets the translated header,
 * question and button labels, and wires each button to one callback method. Both callback methods
 * receive the dialog itself, so the caller decides when to dismiss it. Tapping a button twice
 * before that calls the callback twice.
 */
package com.melsalia.sp.customdialogs;

import static com.melsalia.sp.utils.CommonUtils.tr;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melsalia.sp.R;

/**
 * Asks the provider whether they are still available for an order (the SP_AVAILABLE_ORDER push).
 * Non-cancelable: only the two buttons act, and neither closes the dialog itself. Each hands the
 * dialog to the callback, which dismisses it once its server call has succeeded, so after a failed
 * call the question is still on screen.
 */
public class Confirmation30MinDialog {

    private Activity activity;

    public Confirmation30MinDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Short form for Confirmation30MinDialog.With(activity).Show(callback); each call returns a
     * new instance.
     */
    public static Confirmation30MinDialog With(Activity activity) {
        return new Confirmation30MinDialog(activity);
    }

    public void Show(final ConfirmationDialogCallbacks callback) {
        try {
            // A translucent theme with FLAG_DIM_BEHIND and dimAmount 0.6 lets the screen behind
            // show through, darkened.
            final Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Translucent);
            dialog.setContentView(R.layout.dialog_confirmation_30_min);
            dialog.getWindow().getAttributes().dimAmount = (float) 0.6;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            ((TextView) dialog.findViewById(R.id.header)).setText(tr("Order Confirmation", "None"));
            ((TextView) dialog.findViewById(R.id.textMessage)).setText(tr("Are you still available for this order?", "None"));

            Button btnConfirm = dialog.findViewById(R.id.btn_confirm);
            btnConfirm.setText(tr("Yes", "None"));
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onConfirmClicked(dialog);
                }
            });

            Button btnCancel = dialog.findViewById(R.id.btn_cancel);
            btnCancel.setText(tr("No", "None"));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onCancelClicked(dialog);
                }
            });
            dialog.show();
        } catch (Exception e) {
            // Any failure while building or showing, such as a window token error when the
            // activity has already finished, is only printed: no dialog appears and the callback
            // is never called.
            e.printStackTrace();
        }
    }

    /*Callbacks*/

    public interface ConfirmationDialogCallbacks {
        /**
         * Called on the main thread when Yes is tapped; the dialog stays open until the callee
         * dismisses it.
         */
        void onConfirmClicked(Dialog dialog);

        void onCancelClicked(Dialog dialog);
    }
}
