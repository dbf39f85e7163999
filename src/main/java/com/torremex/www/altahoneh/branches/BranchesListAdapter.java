/*
 * An ArrayAdapter draws each branch row with its name and image and drives paging. When a row near
 * the end is drawn, it calls Branches.loadMore. Counts and item lookups read its own list field,
 * which restart swaps before redrawing.
 */
package com.torremex.www.altahoneh.branches;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torremex.www.altahoneh.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BranchesListAdapter extends ArrayAdapter<BranchesListItems.BranchModel> {
    private Context context;
    /**
     * The list passed to super is the same one, but getCount and getItem read this field, so
     * restart alone decides what is shown.
     */
    private List<BranchesListItems.BranchModel> items;
    private Branches branches;

    public BranchesListAdapter(Context context, int resource, List<BranchesListItems.BranchModel> items, Branches branches) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.branches = branches;
    }

    /**
     * Swaps the list reference and redraws. Appending into the current list and calling this with
     * that same list also refreshes the rows.
     */
    public void restart(List<BranchesListItems.BranchModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BranchesListItems.BranchModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        viewHolder viewHolder;
        // A new row is inflated only when no recycled view is given. Its child views are cached in
        // the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.branches_items, parent, false);
            viewHolder = new viewHolder();
            viewHolder.title = convertView.findViewById(R.id.title);
            viewHolder.branchImage = convertView.findViewById(R.id.branchImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (viewHolder) convertView.getTag();
        }
        viewHolder.title.setText(items.get(position).getName());

        // A null or empty URL loads the placeholder drawable instead, so a recycled row never
        // keeps another branch's image.
        if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()) {
            Picasso.get().load(items.get(position).getImageUrl()).fit().placeholder(R.drawable.long_place_holder).into(viewHolder.branchImage);
        } else {
            Picasso.get().load(R.drawable.long_place_holder).into(viewHolder.branchImage);
        }


        // Request the next page when nearing the end of the list
        if (position + 2 >= getCount()) {
            branches.loadMore();
        }
        return convertView;
    }


    public class viewHolder {
        TextView title;
        ImageView branchImage;
    }
}
