/*
 * Builds and shows modal message and confirmation dialogs over the Activity passed to With, with
 * one Show overload for each combination of buttons, labels and callback type. Every overload
 * inflates a layout into a translucent Dialog, dims what lies behind it, makes the message scroll
 * and labels the buttons through tr. On a button tap it calls the matching callback and then
 * dismisses. Each call creates a fresh Dialog, so the instance holds nothing but the Activity. An
 * exception while building or showing is caught and printed, which leaves no dialog on screen and
 * no callback fired.
 */
package com.melsalia.sp.customdialogs;

import static com.melsalia.sp.utils.CommonUtils.tr;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melsalia.sp.R;

public class CommonDialog {

    private Activity activity;

    /**
     * Private, so instances come only from With.
     */
    private CommonDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new instance on every call and caches nothing, so With(activity).Show(...) is the
     * usual one-line use.
     */
    public static CommonDialog With(Activity activity) {
        return new CommonDialog(activity);
    }

    /**
     * Message with a single OK that only dismisses; back press and taps outside also close it.
     */
    public void Show(String message) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Translucent);
            dialog.setContentView(R.layout.dialog_common);
            // dimAmount runs from 0 (no dimming) to 1 (fully dark), and 0.6 only takes effect
            // because FLAG_DIM_BEHIND is added on the next line.
            dialog.getWindow().getAttributes().dimAmount = (float) 0.6;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            TextView txtMsg = dialog.findViewById(R.id.textMessage);
            // Lets a message taller than the text view scroll inside it.
            txtMsg.setMovementMethod(new ScrollingMovementMethod());
            txtMsg.setText(message);

            Button btnOk = dialog.findViewById(R.id.btnOk);
            // Passed through tr so the label can be translated.
            btnOk.setText(tr("OK", "None"));
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls callback.onClicked only when OK is tapped; closing with back or an outside tap skips
     * the callback.
     */
    public void Show(String message, OnOkButtonClicked callback) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Translucent);
            dialog.setContentView(R.layout.dialog_common);
            dialog.getWindow().getAttributes().dimAmount = (float) 0.6;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            TextView txtMsg = dialog.findViewById(R.id.textMessage);
            txtMsg.setMovementMethod(new ScrollingMovementMethod());
            txtMsg.setText(message);

            Button btnOk = dialog.findViewById(R.id.btnOk);
            btnOk.setText(tr("OK", "None"));
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before dismiss, and an exception thrown from it escapes,
                    // because the try block around Show has already finished by click time.
                    callback.onClicked();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel sets both back-press and outside-tap cancelling. With false, OK is the only way to
     * close the dialog, so onClicked always fires. A null cancel fails when unboxed, the catch
     * swallows it, and nothing is shown.
     */
    public void Show(String message, Boolean cancel, OnOkButtonClicked callback) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Translucent);
            dialog.setContentView(R.layout.dialog_common);
            dialog.getWindow().getAttributes().dimAmount = (float) 0.6;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(cancel);
            dialog.setCanceledOnTouchOutside(cancel);

            TextView txtMsg = dialog.findViewById(R.id.textMessage);
            txtMsg.setMovementMethod(new ScrollingMovementMethod());
            txtMsg.setText(message);

            Button btnOk = dialog.findViewById(R.id.btnOk);
            btnOk.setText(tr("OK", "None"));
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClicked();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-button variant: OK calls onOkClicked and CANCEL calls onCancelClicked. Closing by back
     * press or an outside tap calls neither.
     */
    public void Show(String message, ConfirmationDialogCallbacks callback) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Translucent);
            dialog.setContentView(R.layout.dialog_common_confirmation);
            dialog.getWindow().getAttributes().dimAmount = (float) 0.6;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            TextView txtMsg = dialog.findViewById(R.id.textMessage);
            txtMsg.setMovementMethod(new ScrollingMovementMethod());
            txtMsg.setText(message);

            Button btnOk = dialog.findViewById(R.id.btnOk);
            btnOk.setText(tr("OK", "None"));
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onOkClicked();
                    dialog.dismiss();
                }
            });

            Button btnCancel = dialog.findViewById(R.id.btnCancel);
            btnCancel.setText(tr("CANCEL", "None"));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onCancelClicked();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same two-button layout with the buttons relabelled Yes and No; btnOk maps to
     * onYesClicked and btnCancel to onNoClicked.
     */
    public void Show(String message, YesOrNoDialogCallbacks callback) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Translucent);
            dialog.setContentView(R.layout.dialog_common_confirmation);
            dialog.getWindow().getAttributes().dimAmount = (float) 0.6;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            TextView txtMsg = dialog.findViewById(R.id.textMessage);
            txtMsg.setMovementMethod(new ScrollingMovementMethod());
            txtMsg.setText(message);

            Button btnOk = dialog.findViewById(R.id.btnOk);
            btnOk.setText(tr("Yes", "None"));
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onYesClicked();
                    dialog.dismiss();
                }
            });

            Button btnCancel = dialog.findViewById(R.id.btnCancel);
            btnCancel.setText(tr("No", "None"));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onNoClicked();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant of the OK/CANCEL dialog with caller-supplied labels.
     */
    public void Show(String message,
                     String okButtonText,
                     String cancel,
                     ConfirmationDialogCallbacks callback) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Translucent);
            dialog.setContentView(R.layout.dialog_common_confirmation);
            dialog.getWindow().getAttributes().dimAmount = (float) 0.6;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            TextView txtMsg = dialog.findViewById(R.id.textMessage);
            txtMsg.setMovementMethod(new ScrollingMovementMethod());
            txtMsg.setText(message);

            Button btnOk = dialog.findViewById(R.id.btnOk);
            btnOk.setText(tr("OK", "None"));
            // okButtonText replaces the translated default set just above and is shown as given,
            // without tr.
            btnOk.setText(okButtonText);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onOkClicked();
                    dialog.dismiss();
                }
            });

            Button btnCancel = dialog.findViewById(R.id.btnCancel);
            // An empty cancel falls back to the translated CANCEL; otherwise the text goes through
            // tr. A null cancel throws here, is caught, and no dialog appears.
            if (cancel.isEmpty()) {
                btnCancel.setText(tr("CANCEL", "None"));
            } else {
                btnCancel.setText(tr(cancel, "None"));
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onCancelClicked();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Callbacks*/

    public interface OnOkButtonClicked {
        /**
         * Called once per OK tap, just before the dialog closes.
         */
        void onClicked();
    }

    /**
     * Exactly one of these fires per button tap, and none fires when the dialog is cancelled by
     * back press or an outside tap.
     */
    public interface ConfirmationDialogCallbacks {
        void onOkClicked();

        void onCancelClicked();
    }

    /**
     * Yes is wired to the OK button and No to the cancel button of the confirmation layout.
     */
    public interface YesOrNoDialogCallbacks {
        void onYesClicked();

        void onNoClicked();
    }
}
