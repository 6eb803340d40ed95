/*
 * Shows one app-wide, non-cancelable progress dialog with a spinning wheel and a message. The
 * dialog is held in a static field so any screen can later dismiss it, and showing a new one first
 * dismisses the old one.
 */
package com.melsalia.sp.loadingindicator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsalia.sp.R;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.Log;

public class LoadingBox {

    private static ProgressDialog progressDialog;

    /**
     * message must not be null, since isEmpty is called on it; an empty message is replaced by the
     * translated loading text.
     */
    public static void showLoadingDialog(final Activity context, String message){
        if (message.isEmpty()){
            message = CommonUtils.tr("Loading...","None");
        }
        if (isDialogShowing()){
            dismissLoadingDialog();
        }

        // Checked after the old dialog is dismissed, so a finishing activity is left with no
        // dialog at all.
        if (context.isFinishing())
            return;

        progressDialog = new ProgressDialog(context, R.style.Theme_AppCompat_Translucent);
        progressDialog.show();
        // The window behind the dialog is dimmed to 70%.
        progressDialog.getWindow().getAttributes().dimAmount = 0.7f;
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.loading_box);
        ProgressWheel progressWheel = (ProgressWheel) progressDialog.findViewById(R.id.progress_wheel);
        progressWheel.spin();
        TextView textView = (TextView) progressDialog.findViewById(R.id.tvProgress);
        textView.setText(message);
    }

    private static boolean isDialogShowing() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            return false;
        }
        return true;
    }

    public static void dismissLoadingDialog() {
        try {
            if (progressDialog!=null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }catch (Exception e){
            Log.e("e","="+e);
        }
    }
}
