/*
 * Pages through a list of slider entries, one inflated slider_item view per position, each showing
 * its image through Picasso. instantiateItem adds the view to the pager's container and returns
 * that same view as the page key, which isViewFromObject compares and destroyItem removes. Tapping
 * an image whose entry has a product opens AddToBasketActivity with the entry's name, product item
 * id and image URL.
 */
package com.torremex.www.altahoneh.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.addToBasket.AddToBasketActivity;
import com.torremex.www.altahoneh.items.SliderItems;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SliderAdapter extends PagerAdapter {


    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<SliderItems.Datum> items;

    public SliderAdapter(Context context, List<SliderItems.Datum> items) {
        this.mContext = context;
        this.items = items;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with attachToRoot false because the view is added to the container explicitly
        // further down.
        View itemView = mLayoutInflater.inflate(R.layout.slider_item, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageView);
        // A null or empty URL skips loading and leaves the image empty; fit() waits for the
        // ImageView to be measured and resizes the picture to its bounds.
        if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()) {
            Picasso.get().load(items.get(position).getImageUrl()).fit().into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys "Title", "id" and "UrlImage" are the ones AddToBasketActivity
                // reads in getIntentData; taps on entries without a product do nothing.
                if (items.get(position).getHasProduct()) {
                    Intent intent = new Intent(mContext, AddToBasketActivity.class);
                    intent.putExtra("Title", items.get(position).getProductName());
                    intent.putExtra("id", items.get(position).getProductItemId());
                    intent.putExtra("UrlImage", items.get(position).getImageUrl());
                    mContext.startActivity(intent);
                }
            }
        });
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root view of slider_item to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }
}
