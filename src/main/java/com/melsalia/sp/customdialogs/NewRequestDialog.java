/*
 * Shows a dialog for an incoming order with the customer name, address and formatted schedule
 * time. It also runs a countdown built from the order's job request timeout in milliseconds. Show
 * fills the view fields first and then calls startCountDown, whose timer callbacks update those
 * same fields. Each tick writes the remaining time back into the order data, so a later Show of
 * the same object starts from what is left. When time runs out, or was not positive to begin with,
 * DETAILS is hidden and the cancel button is shown.
 */
package com.melsalia.sp.customdialogs;

import static com.melsalia.sp.utils.CommonUtils.getFormattedDateForOrderDetail;
import static com.melsalia.sp.utils.CommonUtils.tr;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsalia.sp.R;
import com.melsalia.sp.models.odersdata.orderdetails.OrderDetailData;

import java.util.concurrent.TimeUnit;

public class NewRequestDialog {

    private Activity activity;
    LinearLayout countDownContainer;
    TextView countDownNote;
    TextView countDownView;
    TextView newJobRequestLbl;
    Button btnCancel;
    Button btnDetail;
    /** The running countdown, cancelled when the dialog is dismissed. */
    CountDownTimer countDownTimer;

    public NewRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public static NewRequestDialog With(Activity activity) {
        return new NewRequestDialog(activity);
    }

    public void Show(OrderDetailData data, ConfirmationDialogCallbacks callback) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Translucent);
            dialog.setContentView(R.layout.dialog_new_request);
            dialog.getWindow().getAttributes().dimAmount = (float) 0.6;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Neither back press nor outside taps close it; only btnCancel, btnDetail and
            // rl_cancel do.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            ((TextView) dialog.findViewById(R.id.name)).setText(data.getData().getCustomer().getName());
            ((TextView) dialog.findViewById(R.id.address)).setText(data.getData().getAddress().getLocation());
            ((TextView) dialog.findViewById(R.id.date)).setText(getFormattedDateForOrderDetail(data.getData().getSchedule_time()));

            countDownContainer = dialog.findViewById(R.id.countDownContainer);
            countDownNote = dialog.findViewById(R.id.countDownNote);
            countDownNote.setText(tr("Please take action before time is up.", "None"));
            countDownView = dialog.findViewById(R.id.countDownView);
            newJobRequestLbl = dialog.findViewById(R.id.newJobRequestLbl);
            newJobRequestLbl.setText(tr("New Job Request", "NewRequestDialog"));
            btnDetail = dialog.findViewById(R.id.btn_detail);
            btnDetail.setText(tr("DETAILS", "NewRequestDialog"));
            btnCancel = dialog.findViewById(R.id.btn_cancel);

            // Must run after the findViewById calls above, because both the timer callbacks and
            // the expired branch use these fields.
            startCountDown(data);
            // Runs on every dismissal, so each button's dismiss also stops the timer.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
            });

            // btnCancel closes without calling back, whereas rl_cancel below calls onCancelClicked
            // first.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onOkClicked();
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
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
     * Public, but relies on the view fields set in Show. A timeout of zero or less goes straight
     * to the expired state without creating a timer.
     */
    public void startCountDown(OrderDetailData data) {
        if (data.getData().getJob_request_time_out() > 0) {
            // Counts down the stored timeout with a 1000 ms interval, so the display updates about
            // once a second.
            countDownTimer = new CountDownTimer(data.getData().getJob_request_time_out(),
                    1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countDownView.setText(tr("Remaining time: ", "None") + millisUntilFinished / 1000);

                    // Splits the remainder into days, hours, minutes and seconds by subtracting
                    // the next larger unit. For 90,061,000 ms: 25 hours gives 1 day, 25-24 gives 1
                    // hour, 1501-1500 gives 1 minute and 90061-90060 gives 1 second, shown as
                    // 01:01:01:01.
                    String time = String.format("%02d:%02d:%02d:%02d", TimeUnit.HOURS.toDays(
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                                    - TimeUnit.DAYS
                                    .toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                    - TimeUnit.HOURS
                                    .toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.
                                            toMinutes(millisUntilFinished))
                    );
                    countDownView.setText(time);
                    // Stores the remaining time back into the order, so the data tracks the
                    // countdown's progress.
                    data.getData().setJob_request_time_out(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // Expired state: DETAILS is hidden, leaving btnCancel visible to close the
                    // dialog.
                    btnDetail.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.VISIBLE);
                    countDownNote.setVisibility(View.GONE);
                    countDownView.setText(tr("Time is up!", "None"));
                    countDownContainer.setBackgroundColor(Color.parseColor("#F44336"));
                }
            }.start();
        } else {
            // The same expired state as onFinish, for a timeout that was not positive.
            btnDetail.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
            countDownNote.setVisibility(View.GONE);
            countDownView.setText(tr("Time is up!", "None"));
            countDownContainer.setBackgroundColor(Color.parseColor("#F44336"));
        }
    }

    /*Callbacks*/

    public interface ConfirmationDialogCallbacks {
        /**
         * Fired by DETAILS. onCancelClicked is fired only by rl_cancel, not by btnCancel.
         */
        void onOkClicked();

        void onCancelClicked();
    }
}
