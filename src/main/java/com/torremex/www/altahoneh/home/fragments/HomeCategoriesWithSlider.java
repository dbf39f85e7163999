/*
 * Shows a home screen with an auto-scrolling horizontal banner slider above a grid of categories,
 * both fetched with Retrofit. onAttach stores the host activity, onCreate reads the page id and
 * brand values from the arguments, and onCreateView wires the views and, when connected, starts
 * both requests. The first category response fills the shared items object, whose list backs the
 * grid adapter, and loadMore appends later pages into that same list. When the device is offline,
 * a request fails or no categories come back, a panel fades in piece by piece. The offline version
 * has a retry button that repeats both requests. One Handler runs the slider timer and the
 * progress timeout, and onDestroyView clears it.
 */
package com.torremex.www.altahoneh.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.home.CirclePagerIndicatorDecoration;
import com.torremex.www.altahoneh.home.ScrollingLinearLayoutManager;
import com.torremex.www.altahoneh.home.SearchProductsActivity;
import com.torremex.www.altahoneh.home.adapters.CategorisSlider;
import com.torremex.www.altahoneh.home.adapters.HomeCategoriesAdapter;
import com.torremex.www.altahoneh.items.CategoriesItems;
import com.torremex.www.altahoneh.items.SliderItems;
import com.torremex.www.altahoneh.products.PagerActivity;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Connectivity;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeCategoriesWithSlider extends Fragment {
    /**
     * Page argument from newInstance. loadMore uses it as the key for category requests.
     */
    private int id = 1;
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * These defaults hold only when there is no arguments bundle. onCreate overwrites them from
     * the bundle, and a missing key yields null.
     */
    private String selectedBrandName = "Altahoneh";
    private String selectedBrandId = "1";
    private GridViewWithHeaderAndFooter gridView;
    private View NetworkLayout;
    private RelativeLayout circle;
    private ImageView NetworkImage;
    private TextView stateText, stateDescText;
    private Button sendButton;
    private RecyclerView rvSlider ;

    private ProgressBar progressBar;
    /**
     * items holds the first-page response, and its category list also backs the adapter, so pages
     * appended to it show in the grid. newleyItems holds the most recent extra page.
     */
    private CategoriesItems items, newleyItems;
    private Activity activity;
    private EditText searchEdit ;
    private HomeCategoriesAdapter adapter;
    /**
     * Index the auto-scroll timer last scrolled the slider to.
     */
    int count = 0;
    /**
     * Gate for loadMore. It is true while a page is in flight, and it stays true after an empty
     * page, which stops any further paging.
     */
    private boolean relatedLoading;
    /**
     * Last page number requested. Page 1 comes from getData, so loadMore starts at 2.
     */
    private int currentPage = 1;
    /**
     * Created with the fragment and bound to the looper of the constructing thread. It is shared
     * by the slider timer and the loadMore timeout.
     */
    private Handler handler = new Handler();
    /**
     * Timeout action that hides the progress bar. loadMore posts it and cancels it when a response
     * arrives.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };

    public HomeCategoriesWithSlider() {
        // Required empty public constructor
    }

    /**
     * Stores the page id and brand values in the arguments bundle, so they survive the system
     * recreating the fragment.
     */
    public static HomeCategoriesWithSlider newInstance(int id, String selectedBrandName, String selectedBrandId) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, id);
        args.putString("selectedBrandName", selectedBrandName);
        args.putString("selectedBrandId", selectedBrandId);

        HomeCategoriesWithSlider fragment = new HomeCategoriesWithSlider();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getInt(ARG_PAGE);
            selectedBrandName = getArguments().getString("selectedBrandName");
            selectedBrandId = getArguments().getString("selectedBrandId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_categories_with_slider, container, false);

        // Views are wired only while the fragment is attached. Otherwise the bare inflated layout
        // is returned.
        if (isAdded()) {
            gridView = view.findViewById(R.id.gridview);
            progressBar = view.findViewById(R.id.progressBar);
            // Tints the spinner by multiplying its drawable with the accent color.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            NetworkLayout = view.findViewById(R.id.NetworkLayout);
            circle = view.findViewById(R.id.circle);
            NetworkImage = view.findViewById(R.id.NetworkImage);
            stateText = view.findViewById(R.id.stateText);
            stateDescText = view.findViewById(R.id.stateDescText);
            sendButton = view.findViewById(R.id.sendButton);
            rvSlider = view.findViewById(R.id.rvSlider);
            searchEdit = view.findViewById(R.id.searchEdit);


            // On an offline start the panel is shown and the slider hidden. Neither request is
            // sent until the retry button is tapped.
            if (!Connectivity.isConnected(activity)) {
                setUpNetworkLayout();
                rvSlider.setVisibility(View.GONE);
            } else {
                getSlider();
                getData();
            }
            // Clicks index items' category list by grid position. This matches the tiles because
            // the adapter displays that same list object.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(activity, PagerActivity.class);
                    i.putExtra("Title", items.getCategoryModel().get(position).getName());
                    i.putExtra("id", items.getCategoryModel().get(position).getId());
                    i.putExtra("position", position);
                    activity.startActivity(i);
                }
            });


            searchEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity , SearchProductsActivity.class);
                    activity.startActivity(intent);
                }
            });
        }

        return view;
    }


    /**
     * Fetches the slider banners. A null body, empty data or a failure hides the slider. Otherwise
     * the RecyclerView gets a horizontal layout manager, a page indicator, a snap helper and the
     * adapter, and the auto-advance timer starts.
     */
    private void getSlider(){
        CommonAPI api = RetrofitClient.getClient().create(CommonAPI.class);
        api.getSliderItems().enqueue(new Callback<SliderItems>() {
            @Override
            public void onResponse(Call<SliderItems> call, Response<SliderItems> response) {
                if(response.body() != null){
                    final SliderItems sliderItems =  response.body() ;
                    if(sliderItems.getData() != null && sliderItems.getData().size() > 0) {
                        rvSlider.setVisibility(View.VISIBLE);
                        ScrollingLinearLayoutManager layoutManager = new ScrollingLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false, 3000);
                        rvSlider.setLayoutManager(layoutManager);
                        CategorisSlider slider = new CategorisSlider(activity , sliderItems.getData() );
                        rvSlider.addItemDecoration(new CirclePagerIndicatorDecoration());
                        // Makes each fling settle on the item nearest the center.
                        LinearSnapHelper snapHelper = new LinearSnapHelper();
                        snapHelper.attachToRecyclerView(rvSlider);
                        rvSlider.setItemAnimator(new DefaultItemAnimator());
                        rvSlider.setAdapter(slider);
                        // Auto-advance the slider every 2.5 seconds, wrapping back to the start. It
                        // runs on the fragment's handler, which onDestroyView clears.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // count runs from 1 up to the last index before wrapping; with 3
                                // items positions go 1,2 then back to 0.
                                if (count < sliderItems.getData().size() - 1) {
                                    rvSlider.scrollToPosition(++count);
                                    handler.postDelayed(this, 2500);
                                } else {
                                    count = 0;
                                    rvSlider.scrollToPosition(count);
                                    handler.postDelayed(this, 2500);
                                }
                            }
                        }, 2500);
                    }else
                        rvSlider.setVisibility(View.GONE);
                }else rvSlider.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<SliderItems> call, Throwable t) {
                // A slider failure is not retried on its own; only the retry button calls
                // getSlider again.
                rvSlider.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the first category page. The spinner is shown first and hidden on every path:
     * response, failure or offline.
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        // Checked again because the retry button also calls getData directly.
        if (Connectivity.isConnected(activity)) {
            final CommonAPI api = RetrofitClient.getClient().create(CommonAPI.class);
            api.getBrandCategories(1, 1).enqueue(new Callback<CategoriesItems>() {
                @Override
                public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        // Assigned before the success check, so a failed response also replaces
                        // items.
                        items = response.body();
                        if (items.getIsSucceeded()) {
                            // At least one category fills the grid; an empty or missing list shows
                            // the no-items panel instead.
                            if (items.getCategoryModel() != null && items.getCategoryModel().size() >= 1)
                                setAdapterList();
                            else
                                setUpEmptyItemsLayout();

                        } else {
                            // Only the first error is shown. A failed response with no errors
                            // shows nothing.
                            if (items.getErrors() != null && items.getErrors().size() > 0)
                                ErrorUtils.showErrorDialog(new WeakReference<>(activity), items.getErrors().get(0).getErrorCode(), items.getErrors().get(0).getErrorMessage());
                        }
                    } else
                        ErrorUtils.parseError(response, new WeakReference<>(activity));
                }

                @Override
                public void onFailure(Call<CategoriesItems> call, Throwable t) {
                    Log.e("onFailure", "onFailure");
                    progressBar.setVisibility(View.GONE);
                    setUpNetworkLayout();
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            setUpNetworkLayout();
        }
    }

    /**
     * Reuses the panel with the no-items image and texts, fading in the circle at 250 ms, the
     * image at 500 ms and both texts at 750 ms. The retry button is not revealed here.
     */
    private void setUpEmptyItemsLayout() {
        NetworkLayout.setVisibility(View.VISIBLE);
        NetworkImage.setBackgroundResource(R.drawable.no_item);

        stateText.setText(activity.getResources().getString(R.string.noItemsFragmentTitle_st));
        stateDescText.setText(activity.getResources().getString(R.string.noItemsFragmentDesc_st));
        circle.postDelayed(new Runnable() {
            @Override
            public void run() {
                circle.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circle);
            }
        }, 250);
        NetworkImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);
            }
        }, 500);
        stateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 750);
        stateDescText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 750);
    }

    /**
     * Same staggered reveal as the no-items panel, with its own image and texts, plus the retry
     * button at 1000 ms.
     */
    private void setUpNetworkLayout() {
        NetworkLayout.setVisibility(View.VISIBLE);
        NetworkImage.setBackgroundResource(R.drawable.no_internet);

        stateText.setText(activity.getResources().getString(R.string.noIntenetFragmentTitle_st));
        stateDescText.setText(activity.getResources().getString(R.string.noIntenetFragmentDesc_st));
        circle.postDelayed(new Runnable() {
            @Override
            public void run() {
                circle.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circle);
            }
        }, 250);
        NetworkImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);
            }
        }, 500);
        stateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 750);
        stateDescText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 750);
        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(sendButton);
            }
        }, 1000);


        // Retry hides the panel and sets each piece back to INVISIBLE so the next reveal can fade
        // it in again. It then repeats both requests, and getData may bring the panel back if
        // still offline.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkLayout.setVisibility(View.GONE);
                circle.setVisibility(View.INVISIBLE);
                NetworkImage.setVisibility(View.INVISIBLE);
                stateText.setVisibility(View.INVISIBLE);
                stateDescText.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                getSlider();
                getData();
            }
        });
    }

    /**
     * The first call creates the adapter over items' list. Later calls pass it the current list
     * through restart, so the grid keeps one adapter. The three-argument constructor gives tiles
     * the half-width height and no SubFragment to page through.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new HomeCategoriesAdapter(
                    activity,
                    R.layout.sub_categories_home_items,
                    items.getCategoryModel());
            gridView.setAdapter(adapter);
        } else adapter.restart(items.getCategoryModel());

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // activity stays null if the context is not an Activity, and every later use in this
        // fragment reads this field.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the slider timer and the progress timeout, which would keep the old views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Requests the next page for the page id and appends it to the list the grid shows. Calls made
     * while a page is in flight return at once.
     */
    public void loadMore() {
        if (relatedLoading)
            return;
        relatedLoading = true;
        // Page is advanced before the connectivity check; an offline call undoes both below.
        currentPage++;
        if (Connectivity.isConnected(activity)) {
            final CommonAPI api = RetrofitClient.getClient().create(CommonAPI.class);
            progressBar.setVisibility(View.VISIBLE);
            // Hide the progress bar anyway if no response arrives in time
            handler.postDelayed(runnable, 7000);
            api.getBrandCategories(id, currentPage)
                    .enqueue(new Callback<CategoriesItems>() {
                        @Override
                        public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                            // A response has arrived, so the 7-second timeout is no longer needed.
                            handler.removeCallbacks(runnable);
                            if (response.body() != null) {
                                newleyItems = response.body();
                                if (newleyItems.getCategoryModel() != null && newleyItems.getCategoryModel().size() >= 1) {
                                    relatedLoading = false;
                                    // Appending to items' list also changes the adapter's list,
                                    // and setAdapterList redraws through restart. For example, 10
                                    // shown plus 10 fetched gives 20 tiles.
                                    items.getCategoryModel().addAll(newleyItems.getCategoryModel());
                                    setAdapterList();

                                } else relatedLoading = true;
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<CategoriesItems> call, Throwable t) {

                        }
                    });
        } else {
            currentPage--;
            relatedLoading = false;
        }
    }

}
