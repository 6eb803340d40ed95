/*
 * getItemCount and onBindViewHolder both go through getNotifications, so the count and the rows
 * come from the same stored list. A null NotificationData or a null list gives a count of zero.
 */
package com.melsalia.sp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsalia.sp.R;
import com.melsalia.sp.models.notificationscreen.NotificationData;
import com.melsalia.sp.models.notificationscreen.NotificationList;
import com.melsalia.sp.utils.CommonData;
import com.melsalia.sp.utils.CommonUtils;

import java.util.List;

/**
 * Lists the notifications saved in CommonData, newest data on every notifyDataSetChanged: each row
 * shows the notification's text and when it was sent. Nothing saved yet counts as an empty list.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView message;
        public TextView time;

        public ViewHolder(View v) {
            super(v);
            message = (TextView) v.findViewById(R.id.notification_message);
            time = (TextView) v.findViewById(R.id.notification_time);
        }
    }

    /**
     * The list is read from CommonData on every bind, so the context is not kept.
     */
    public NotificationsAdapter(Context context) {
    }

    /**
     * Null when nothing has been saved or the stored list itself is null; getItemCount maps that
     * to zero.
     */
    private List<NotificationList> getNotifications() {
        NotificationData notificationData = CommonData.getNotificationData();
        return notificationData == null ? null : notificationData.getNotificationList();
    }

    @Override
    public NotificationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Not null-checked: the RecyclerView binds only positions below getItemCount, which is
        // zero whenever this list is null.
        NotificationList notification = getNotifications().get(position);
        // Every field is set on each bind because holders are reused for other positions.
        holder.message.setText(notification.getMessage() == null ? "" : notification.getMessage());
        // createdAt is the raw ISO-8601 string and is formatted here, at display time, by the same
        // CommonUtils helper that order details use.
        holder.time.setText(CommonUtils.getFormattedDateForOrderDetail(notification.getCreatedAt()));
    }

    @Override
    public int getItemCount() {
        List<NotificationList> notifications = getNotifications();
        return notifications == null ? 0 : notifications.size();
    }
}
