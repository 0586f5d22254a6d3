/*
 * Binds each NotificationData to a row of R.layout.layout_notification_row, reusing a recycled row
 * whenever the list view passes one in.
 */
package com.ralvarix.notification;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvarix.R;

import java.util.List;

/**
 * Rows of the stored notifications: the notification type as title and its text as message.
 * Rows not read yet (read status 0) are shown in bold.
 */
public class NotificationAdapter extends ArrayAdapter<NotificationData> {

    public NotificationAdapter(Activity activity, List<NotificationData> notificationDataList) {
        // getView inflates this same layout itself, so the id given here and the one used there
        // must stay the same.
        super(activity, R.layout.layout_notification_row, notificationDataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent supplies the layout params, but the row is not attached (false), because
            // the list view adds it itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_notification_row, parent, false);
        }
        TextView titleText = (TextView) convertView.findViewById(R.id.notificationTitleText);
        TextView messageText = (TextView) convertView.findViewById(R.id.notificationMessageText);

        NotificationData notificationData = getItem(position);
        titleText.setText(notificationData.getNotifyType());
        messageText.setText(notificationData.getNotifyText());
        // Both styles are set on every bind, because a recycled row keeps its previous typeface.
        // Any read status other than 0 is drawn in the normal style.
        int style = notificationData.getReadStatus() == 0 ? Typeface.BOLD : Typeface.NORMAL;
        titleText.setTypeface(null, style);
        messageText.setTypeface(null, style);
        return convertView;
    }
}
