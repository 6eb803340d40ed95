/*
 * Shows a dialog listing services in a RecyclerView backed by ServiceAdapter. The list is seeded
 * from the caller's map of service key to rate and from CommonData.getCategoriesData(). OK reads
 * the adapter's current selection and refuses it while any selected rate is zero; otherwise it
 * hands the selection to the listener and closes. The adapter and listener are kept in fields so
 * that the OK handler, which runs later, reads the ones set by the latest Show.
 */
package com.melsalia.sp.customdialogs;

import static com.melsalia.sp.utils.CommonUtils.tr;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsalia.sp.R;
import com.melsalia.sp.activities.BaseActivity;
import com.melsalia.sp.adapters.ServiceAdapter;
import com.melsalia.sp.utils.CommonData;

import java.util.HashMap;

public class CommonDialogForServices {

    private Activity activity;
    private RecyclerView dlg_priority_lvw;
    private ServiceAdapter dialogListAdapter;
    /**
     * Listener from the latest Show call; OK reports the selection to it.
     */
    private OnListItemClickListener nnListItemClickListener;

    private CommonDialogForServices(Activity activity) {
        this.activity = activity;
    }

    public static CommonDialogForServices With(Activity activity) {
        return new CommonDialogForServices(activity);
    }

    public void Show(String header, HashMap<String, Double> selectedServices, OnListItemClickListener callback) {
        try {
            this.nnListItemClickListener = callback;
            final Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Translucent);
            dialog.setContentView(R.layout.dialog_with_service_list);
            dialog.getWindow().getAttributes().dimAmount = (float) 0.6;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            TextView txtMsg = dialog.findViewById(R.id.textMessage);
            txtMsg.setText(header);

            // Setting a listener, even an empty one, makes the view clickable, so taps on it are
            // consumed there rather than passed on.
            dialog.findViewById(R.id.rv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // The same empty listener, on the window layout.
            dialog.findViewById(R.id.layoutWindow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // The OK handler casts the Activity to BaseActivity, so this dialog needs to be shown
            // from one.
            dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) activity).hideKeyboard();
                    HashMap<String, Double> selectedRates = dialogListAdapter.getSelectedServices();
                    // Blocks while any selected service has a zero rate: {a=25.0, b=0.0} shows the
                    // warning and keeps this dialog open, while {a=25.0} passes.
                    if (selectedRates.containsValue(Double.valueOf(0))) {
                        CommonDialog.With(activity).Show(tr("Please add hourly rates in all selected services", "None"));
                        return;
                    }
                    // Reads the selection again from the adapter and passes that map to the
                    // listener before closing.
                    nnListItemClickListener.onListItemsSelected(dialogListAdapter.getSelectedServices());
                    dialog.dismiss();
                }
            });

            dlg_priority_lvw = dialog.findViewById(R.id.dlg_priority_lvw);
            dlg_priority_lvw.setLayoutManager(new LinearLayoutManager(activity));
            // Stored before show, so the adapter is already set by the time OK can be tapped.
            dialogListAdapter = new ServiceAdapter(
                    activity, selectedServices, CommonData.getCategoriesData());
            dlg_priority_lvw.setAdapter(dialogListAdapter);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Callbacks*/

    public interface OnListItemClickListener {
        void onListItemsSelected(HashMap<String, Double> selectedServices);
    }
}
