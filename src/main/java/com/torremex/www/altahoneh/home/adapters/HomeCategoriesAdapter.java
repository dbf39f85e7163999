/*
 * Binds a list of category models to grid tiles, each showing its name upper-cased over a
 * background image loaded with Picasso. Views are recycled through a holder stored in each tile's
 * tag. getCount, getItem and getView read the adapter's own list, not the one held by
 * ArrayAdapter, and restart swaps that list and redraws. While a tile near the end is bound, the
 * adapter asks the SubFragment for another page, if one was supplied.
 */
package com.torremex.www.altahoneh.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.CategoriesItems;
import com.torremex.www.altahoneh.ordering.SubCatigory;
import com.torremex.www.altahoneh.products.SubFragment;
import com.torremex.www.altahoneh.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeCategoriesAdapter extends ArrayAdapter<CategoriesItems.CategoryModel> {
    /**
     * Backing list for every lookup here. restart replaces it without copying, so it can differ
     * from the list passed to the ArrayAdapter superclass.
     */
    private List<CategoriesItems.CategoryModel> items;
    private Context context;
    /**
     * Set only by the second constructor. When it is null, binding the last tiles triggers no
     * paging.
     */
    private SubFragment subFragment;
    /**
     * Zero unless the first constructor set it. Zero leaves the inflated layout's height
     * untouched.
     */
    private int height;
    public HomeCategoriesAdapter(@NonNull Context context, int resource, @NonNull List<CategoriesItems.CategoryModel> objects) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
        // Tile height is half the screen width; only this constructor sets it, so the other two
        // keep the layout's own height.
        height = UtilityHelper.getScreenWidth() / 2;
    }

    public HomeCategoriesAdapter(@NonNull Context context, int resource, @NonNull List<CategoriesItems.CategoryModel> objects, SubFragment subFragment) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
        this.subFragment = subFragment;
    }

    /**
     * The SubCatigory argument is not stored, so this behaves like the first constructor without
     * the height sizing.
     */
    public HomeCategoriesAdapter(@NonNull Context context, int resource, @NonNull List<CategoriesItems.CategoryModel> objects, SubCatigory catigory) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
    }

    /**
     * Later getCount and getItem calls read the new list as soon as it is assigned.
     */
    public void restart(List<CategoriesItems.CategoryModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CategoriesItems.CategoryModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeCategoriesAdapter.viewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sub_categories_home_items, parent, false);
            viewHolder = new HomeCategoriesAdapter.viewHolder();
            viewHolder.title = convertView.findViewById(R.id.title);
            viewHolder.background = convertView.findViewById(R.id.background);
            // The height is applied only when a tile is inflated, so a recycled view keeps the
            // height it got then.
            if (height > 0)
                viewHolder.background.getLayoutParams().height = height;
            viewHolder.background.requestLayout();
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (HomeCategoriesAdapter.viewHolder) convertView.getTag();
        }
        // getName is upper-cased with no null check, so every model needs a name.
        viewHolder.title.setText(items.get(position).getName().toUpperCase());
        // A null or empty URL loads the placeholder drawable itself, fitted and center-cropped
        // like a real image. A non-empty URL shows the placeholder until the download finishes.
        if (items.get(position).getBackgroundImageUrl() != null && !items.get(position).getBackgroundImageUrl().isEmpty())
            Picasso.get()
                    .load(items.get(position).getBackgroundImageUrl())
                    .placeholder(R.drawable.long_place_holder)
                    .fit()
                    .centerCrop()
                    .into(viewHolder.background);
        else
            Picasso.get()
                    .load(R.drawable.long_place_holder)
                    .fit()
                    .centerCrop()
                    .into(viewHolder.background);
        // Ask for the next page when the list is close to its end
        if (position + 2 >= (getCount())) {
            // With 10 items, positions 8 and 9 both satisfy position + 2 >= 10, so this can fire
            // more than once for the same page.
            if (subFragment != null)
                subFragment.loadMore();

        }
        return convertView;
    }

    /**
     * Holds the two child views, looked up once per inflated tile.
     */
    public class viewHolder {
        ImageView background;
        TextView title;

    }
}
