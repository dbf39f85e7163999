package com.torremex.www.altahoneh.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torremex.www.altahoneh.MyPoints;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.MyPointsItems;

import java.util.List;
import java.util.Locale;

/**
 * Draws MyPoints' balance history: the points gained or spent, what for, and the entry's dates.
 * Drawing a row near the end asks MyPoints for the next page.
 */
public class MyPointsAdapter extends ArrayAdapter<MyPointsItems.UserBalanceHistoryModel> {
    private Activity activity;
    private List<MyPointsItems.UserBalanceHistoryModel> items;
    private MyPoints myPoints;

    /**
     * The list is kept in a field as well, because getCount, getItem and getView read the field.
     */
    public MyPointsAdapter(Activity activity, int resource, List<MyPointsItems.UserBalanceHistoryModel> items, MyPoints myPoints) {
        super(activity, resource, items);
        this.activity = activity;
        this.items = items;
        this.myPoints = myPoints;
    }

    /**
     * Swaps in the grown list; getCount and getItem read this field, not the superclass copy.
     */
    public void restart(List<MyPointsItems.UserBalanceHistoryModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MyPointsItems.UserBalanceHistoryModel getItem(int position) {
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
        // Rows are recycled with their holder in the tag. Every view is set below, or a reused row
        // would keep the previous entry's text and visibility.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.my_points_history_items, parent, false);
            holder = new viewHolder();
            holder.pointsText = convertView.findViewById(R.id.pointsText);
            holder.descriptionText = convertView.findViewById(R.id.descriptionText);
            holder.creationDateText = convertView.findViewById(R.id.creationDateText);
            holder.activationDateText = convertView.findViewById(R.id.activationDateText);
            holder.expiryDateText = convertView.findViewById(R.id.expiryDateText);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        MyPointsItems.UserBalanceHistoryModel entry = items.get(position);
        // Gains carry a plus sign; spent points arrive negative and keep their minus.
        holder.pointsText.setText(String.format(Locale.US, "%+d %s", entry.getPoints(), activity.getResources().getString(R.string.Points2_st)));
        holder.descriptionText.setText(entry.getDescription());
        // MyPoints has already turned the dates into local "yyyy-MM-dd hh:mm aa" text.
        holder.creationDateText.setText(entry.getCreationDate());
        // Both branches set visibility, since a recycled row may have hidden the field.
        if (entry.getActivationDate() != null) {
            holder.activationDateText.setText(activity.getResources().getString(R.string.ActivationDate_st, entry.getActivationDate()));
            holder.activationDateText.setVisibility(View.VISIBLE);
        } else {
            holder.activationDateText.setVisibility(View.GONE);
        }
        if (entry.getExpiryDate() != null) {
            holder.expiryDateText.setText(activity.getResources().getString(R.string.ExpiryDate_st, entry.getExpiryDate()));
            holder.expiryDateText.setVisibility(View.VISIBLE);
        } else {
            holder.expiryDateText.setVisibility(View.GONE);
        }

        // Request the next page when nearing the end of the list
        if (position + 2 >= getCount()) {
            // With 20 rows, drawing row 18 or 19 calls loadMore. This happens again on every such
            // draw, so repeated calls must be harmless in MyPoints.
            myPoints.loadMore();
        }
        return convertView;
    }

    private class viewHolder {
        TextView pointsText, descriptionText, creationDateText, activationDateText, expiryDateText;
    }
}
