/*
 * Binds a list of categories to rows that each show the upper-cased name over a background image
 * loaded by Picasso. When built with a SubFragment, rows are a third of the screen width tall, and
 * binding rows near the end asks that fragment for more. restart swaps in a new list and redraws.
 */
package com.torremex.www.altahoneh.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.CategoriesItems;
import com.torremex.www.altahoneh.ordering.SubCatigory;
import com.torremex.www.altahoneh.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SubCategoriesAdapter extends ArrayAdapter<CategoriesItems.CategoryModel>  {
    private Context context;
    private List<CategoriesItems.CategoryModel> items;
	/**
	 * Set only by the SubFragment constructor; with the other constructors it is null and no
	 * paging is triggered.
	 */
	private SubFragment subFragment;
	/**
	 * Screen width from the SubFragment constructor; the other constructors leave it 0.
	 */
	private int width;

	public SubCategoriesAdapter(Context context, int resource, List<CategoriesItems.CategoryModel> items) {
		super(context, resource, items);

		this.context = context;
		this.items = items;

	}

	public SubCategoriesAdapter(Context context, int resource, List<CategoriesItems.CategoryModel> items, SubFragment fragment) {
		super(context, resource, items);

		this.context = context;
		this.items = items;
		this.subFragment = fragment;

		width = UtilityHelper.getScreenWidth();

	}

	/**
	 * The SubCatigory argument is not kept, so this acts like the first constructor.
	 */
	public SubCategoriesAdapter(Context context, int resource, List<CategoriesItems.CategoryModel> items, SubCatigory catigory) {
		super(context, resource, items);

		this.context = context;
		this.items = items;

	}
	/**
	 * getCount, getItem and getView are overridden to read this field, so the new list takes
	 * effect once the data change is announced.
	 */
	public void restart(List<CategoriesItems.CategoryModel> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
	public class viewHolder {
		TextView title;
		ImageView background;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public CategoriesItems.CategoryModel getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		viewHolder holder;
		if (row == null) {
			LayoutInflater inflater;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.sub_categories_items, parent, false);

			ViewGroup.LayoutParams params = row.getLayoutParams();
			if (params == null) {
				// Example: a screen 1080 wide gives rows 360 tall.
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width/3);
			} else if (width > 0) {
				// Without a width (the other constructors) the layout's own height stays.
				params.height = width/3;
			}
			row.setLayoutParams(params);

			holder = new viewHolder();
			holder.title = (TextView) row.findViewById(R.id.title);
			holder.background = (ImageView) row.findViewById(R.id.background);
			row.setTag(holder);
		} else {
			holder = (viewHolder) row.getTag();
		}

		if (items.get(position).getName() != null){
			holder.title.setText(items.get(position).getName().toUpperCase());
		}else {
			holder.title.setText("");
		}

		// A null or empty URL loads only the placeholder image.
		if (items.get(position).getBackgroundImageUrl()!=null &&!items.get(position).getBackgroundImageUrl().isEmpty()){
			Picasso.get().load(items.get(position).getBackgroundImageUrl()).placeholder(R.drawable.long_place_holder).fit().centerCrop().into(holder.background);
		}else {
			Picasso.get().load(R.drawable.long_place_holder).fit().centerCrop().into(holder.background);
		}
		// Near the end of the list: ask the fragment for the next page
		if (position+2>=getCount()){
			if (subFragment !=null){
				subFragment.loadMore();
			}
		}

		return row;
	}
}
