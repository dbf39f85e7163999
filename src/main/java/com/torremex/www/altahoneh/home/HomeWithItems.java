/*
 * Shows a brand's home page. newInstance stores the brand name and id as arguments, onCreate reads
 * them back, and onViewCreated finds the list and spinner and starts the single load. getData asks
 * the public home endpoint for that brand id, then hands the body to a new HomeAdapter with this
 * fragment as its listener. A failed or unsuccessful answer shows a generic error toast instead.
 * The activity kept by onAttach is the context for the adapter, toasts and layout manager, and
 * refreshDbHome passes basket changes on to a SubCatigory host.
 */
package com.torremex.www.altahoneh.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.home.adapters.HomeAdapter;
import com.torremex.www.altahoneh.home.models.HomeModel;
import com.torremex.www.altahoneh.ordering.SubCatigory;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A brand's home page: slider, categories, product sections and social links, loaded in one call
 * and drawn by HomeAdapter. SubCatigory hosts it when its "isSubHome" extra is true.
 */
public class HomeWithItems extends Fragment implements HomeAdapter.OnAddToDBHome {
    /**
     * Bundle keys shared by newInstance and onCreate; changing one without the other loses the
     * value.
     */
    private static final String ARG_BRAND_NAME = "brandName";
    private static final String ARG_BRAND_ID = "brandId";

    private Activity activity;
    private String brandName;
    private int brandId;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    public HomeWithItems() {
        // Required empty public constructor
    }

    /**
     * Pass values this way rather than through a constructor, because Android re-creates fragments
     * with the empty constructor and keeps only the arguments bundle.
     */
    public static HomeWithItems newInstance(String brandName, int brandId) {
        Bundle args = new Bundle();
        args.putString(ARG_BRAND_NAME, brandName);
        args.putInt(ARG_BRAND_ID, brandId);
        HomeWithItems fragment = new HomeWithItems();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, brandName stays null and brandId stays 0, and the request still goes
        // out for brand 0.
        if (getArguments() != null) {
            brandName = getArguments().getString(ARG_BRAND_NAME);
            brandId = getArguments().getInt(ARG_BRAND_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_with_items, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.homeRecyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorAccent, PorterDuff.Mode.MULTIPLY);
        // onAttach runs before onViewCreated, so activity is already set here whenever the host is
        // an Activity.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        getData();
    }

    private void getData() {
        // Nothing is requested when the connection check fails, and nothing retries later.
        if (Dialogs.isConnectedDialog(activity, false)) {
            progressBar.setVisibility(View.VISIBLE);
            // Callbacks arrive on the main thread because RetrofitNoAuthentication posts them
            // there, so views can be touched directly.
            RetrofitNoAuthentication.getClient().create(HomeAPI.class).getHomeData(brandId).enqueue(new Callback<HomeModel>() {
                @Override
                public void onResponse(Call<HomeModel> call, Response<HomeModel> response) {
                    // A late answer after the fragment is gone has nowhere to draw.
                    if (!isAdded()) return;
                    progressBar.setVisibility(View.GONE);
                    // A missing body, as Retrofit gives on a non-2xx status, is treated the same
                    // as an unsuccessful flag.
                    if (response.body() != null && response.body().getIsSucceeded()) {
                        // A fresh adapter on each load; setting the listener lets product rows
                        // call refreshDbHome.
                        HomeAdapter adapter = new HomeAdapter(activity, response.body(), brandName, brandId);
                        adapter.setListener(HomeWithItems.this);
                        recyclerView.setAdapter(adapter);
                    } else {
                        UtilityHelper.showToast(activity, getResources().getString(R.string.SomeWrong_st));
                    }
                }

                @Override
                public void onFailure(Call<HomeModel> call, Throwable t) {
                    // Network errors and bodies that fail to parse end up here; as in onResponse,
                    // a detached fragment does nothing.
                    if (!isAdded()) return;
                    progressBar.setVisibility(View.GONE);
                    UtilityHelper.showToast(activity, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    /**
     * A product row changed the basket, so the host's basket badge is counted again.
     */
    @Override
    public void refreshDbHome() {
        // Hosts other than SubCatigory get no badge update.
        if (activity instanceof SubCatigory) {
            ((SubCatigory) activity).setBasketNumber();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; otherwise activity stays null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }
}
