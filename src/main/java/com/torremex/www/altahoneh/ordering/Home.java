/*
 * Shows two category tiles on the home screen, each with a background image and a name, and opens
 * a product pager for the tapped tile. onViewCreated starts an asynchronous sub-category request
 * through Retrofit, then looks up the four views and sets the tap handlers. The response handler
 * stores the result in items and fills the tiles from its first two entries. Both tap handlers
 * read that same items field and the activity captured in onAttach, so a tap does nothing until a
 * response with at least two categories has arrived.
 */
package com.torremex.www.altahoneh.ordering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.CategoriesItems;
import com.torremex.www.altahoneh.products.PagerActivity;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Home extends Fragment {

    private ImageView
            offersImage
            ,categoryImage;
    private TextView
            offersTitle
            ,categoryTitle;
    /**
     * Null until a response with a body arrives; the response handler writes it and both tap
     * handlers read entries 0 and 1 from it.
     */
    private CategoriesItems items;
    private Intent myIntent;
    /**
     * Set in onAttach; used as the context for the pager intents and to start them.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips all setup when the fragment is no longer attached to an activity.
        if (isAdded()) {
            // The request starts before the views are looked up, and its handler writes into those
            // view fields, so it relies on being delivered after this method has returned.
            getCategory();
            offersImage = (ImageView) view.findViewById(R.id.offersImage);
            categoryImage = (ImageView) view.findViewById(R.id.categoryImage);
            offersTitle = (TextView) view.findViewById(R.id.offersTitle);
            categoryTitle = (TextView) view.findViewById(R.id.categoryTitle);

            offersImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Open the first category
                    if (items != null && items.getCategoryModel() != null && items.getCategoryModel().size() >= 2) {
                        // Reached only when two or more categories are loaded, the same condition
                        // that fills the tiles. The id is sent as text by concatenating it with an
                        // empty string.
                        myIntent = new Intent(activity, PagerActivity.class);
                        myIntent.putExtra("Title", items.getCategoryModel().get(0).getName());
                        myIntent.putExtra("id", items.getCategoryModel().get(0).getId() + "");
                        myIntent.putExtra("position", 0);
                        activity.startActivity(myIntent);

                    }
                }
            });
            categoryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Open the second category
                    if (items != null && items.getCategoryModel() != null && items.getCategoryModel().size() >= 2) {
                        myIntent = new Intent(activity, PagerActivity.class);
                        // The second tile differs from the first only in Title and id; position is
                        // 0 for both.
                        myIntent.putExtra("Title", items.getCategoryModel().get(1).getName());
                        myIntent.putExtra("id", items.getCategoryModel().get(1).getId() + "");
                        myIntent.putExtra("position", 0);
                        activity.startActivity(myIntent);

                    }
                }
            });
        }
    }

    private void getCategory() {
        Call<CategoriesItems> postCall = RetrofitClient.getClient().create(CommonAPI.class).getSubCategories(2, 1);
        postCall.enqueue(new Callback<CategoriesItems>() {
            @Override
            public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                // A response without a body leaves items and the tiles unchanged.
                if (response.body() != null) {
                    items = response.body();
                    if (items.getCategoryModel() != null && items.getCategoryModel().size() >= 2) {
                        // If an image URL fails to load, place_holder is shown instead.
                        Picasso.get().load(items.getCategoryModel().get(0).getBackgroundImageUrl()).error(R.drawable.place_holder).into(offersImage);
                        Picasso.get().load(items.getCategoryModel().get(1).getBackgroundImageUrl()).error(R.drawable.place_holder).into(categoryImage);
                        offersTitle.setText(items.getCategoryModel().get(0).getName());
                        categoryTitle.setText(items.getCategoryModel().get(1).getName());

                    }
                }
            }

            // Nothing is updated on failure, so if no earlier response succeeded, items stays null
            // and taps keep doing nothing.
            @Override
            public void onFailure(Call<CategoriesItems> call, Throwable t) {

            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is kept, since the tap handlers call startActivity on it.
        if (context instanceof Activity)
            activity = (Activity) context;
    }

}
