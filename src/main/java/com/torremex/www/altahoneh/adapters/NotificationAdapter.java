package com.torremex.www.altahoneh.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torremex.www.altahoneh.Notifications;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.NotificationItems;

import java.util.List;

/**
 * Draws the notification rows: title, text, time and a dot while unread. Drawing a row near the
 * end asks Notifications for the next page.
 */
public class NotificationAdapter extends ArrayAdapter<NotificationItems.NotificationList> {
    private Context context;
    private List<NotificationItems.NotificationList> items;
    private Notifications notifications;

    /**
     * The list is kept in a field as well, because getCount, getItem and getView read the field.
     */
    public NotificationAdapter(Context context, int resource, List<NotificationItems.NotificationList> items, Notifications notifications) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.notifications = notifications;
    }

    /**
     * Swaps in the grown list; getCount and getItem read this field, not the superclass copy.
     */
    public void restart(List<NotificationItems.NotificationList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NotificationItems.NotificationList getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        viewHolder holder;
        // Rows are recycled with their holder in the tag, so every view is set below for each
        // position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.notification_item, parent, false);
            holder = new viewHolder();
            holder.titleText = convertView.findViewById(R.id.titleText);
            holder.bodyText = convertView.findViewById(R.id.bodyText);
            holder.dateText = convertView.findViewById(R.id.dateText);
            holder.unreadDot = convertView.findViewById(R.id.unreadDot);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        NotificationItems.NotificationList notification = items.get(position);
        holder.titleText.setText(notification.getTitle());
        holder.bodyText.setText(notification.getBody());
        // Notifications has already moved the date to local time.
        holder.dateText.setText(notification.getCreationDate());
        // INVISIBLE keeps the dot's space, so read and unread rows line up the same.
        holder.unreadDot.setVisibility(notification.getIsReaded() ? View.INVISIBLE : View.VISIBLE);

        // Request the next page when nearing the end of the list
        if (position + 2 >= getCount()) {
            // With 20 rows, drawing row 18 or 19 calls loadMore, on every such draw.
            notifications.loadMore();
        }
        return convertView;
    }

    private class viewHolder {
        TextView titleText, bodyText, dateText;
        ImageView unreadDot;
    }
}
