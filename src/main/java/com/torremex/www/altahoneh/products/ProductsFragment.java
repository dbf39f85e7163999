/*
 * Shows one category's products in a grid and fetches them from the API page by page. onCreateView
 * builds the views and starts a read of the stored "Basket" entry. GetApp_db, the DataBaseAble
 * callback for that read, parses the basket and requests page 1. GetApiResolver replaces or
 * extends the list, copies basket quantities onto matching products, and then fills the grid or
 * shows an empty layout. loadMore fetches later pages, with relatedLoading keeping one request at
 * a time and stopping after an empty page. Tapping a product opens AddToBasketPager, and a
 * RESULT_OK return re-reads the basket and reloads from page 1.
 */
package com.torremex.www.altahoneh.products;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.addToBasket.AddToBasketPager;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.database.DataBaseAdapter;
import com.torremex.www.altahoneh.home.adapters.OnAddToDB;
import com.torremex.www.altahoneh.items.Basket;
import com.torremex.www.altahoneh.items.Errors;
import com.torremex.www.altahoneh.items.ProductItems;
import com.torremex.www.altahoneh.items.ProductsItems;
import com.torremex.www.altahoneh.ordering.ProductsAdapter;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Connectivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductsFragment extends Fragment implements AdapterView.OnItemClickListener, OnAddToDB, DataBaseAble {

    /**
     * Bundle key that newInstance uses for the category id, not for a page number.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Every product loaded so far: page 1 replaces it and later pages are appended to its list,
     * and a tap serializes the whole of it.
     */
    private ProductsItems items;
    /**
     * Last page requested: loadMore increments it, and it is reset to 1 before each first-page
     * fetch so the resolver replaces the list instead of appending.
     */
    private int currentPage = 1;
    /**
     * Parsed from the stored "Basket" JSON and used only to copy quantities onto products; it
     * stays null until a read returns data.
     */
    private Basket basketItems;

    // Containers
    private GridView listView;

    // Network state
    private View NetworkLayout;
    private RelativeLayout circle;
    private ImageView NetworkImage;
    private TextView stateText;
    private TextView stateDescText;
    private Button sendButton;
    private Activity activity;

    private ProgressBar progressBar;
    /**
     * loadMore posts runnable 7000 ms after sending a request, so the spinner is hidden by then
     * even if no response has arrived.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    private ProductsAdapter adapter;
    private int id;
    private String CategoryName;
    private DataBaseAdapter db;
    /**
     * Host activity, set in onAttach; refreshDB forwards to it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * True while a loadMore request is in flight, or after an empty page marked the end; while
     * set, loadMore returns at once.
     */
    private boolean relatedLoading;
    private ApiHelper apiHelper;

    public interface OnFragmentInteractionListener {
        void onClickQuantity();
    }

    /**
     * categoryId is stored under ARG_PAGE, and onCreate reads it back as the id used in every
     * product request.
     */
    public static ProductsFragment newInstance(int categoryId, String CategoryName) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, categoryId);
        // The name is passed on as an extra whenever a product is opened.
        args.putString("CategoryName", CategoryName);
        ProductsFragment fragment = new ProductsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ProductsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt yields 0 when the key is missing, so requests would then use category 0.
            id = getArguments().getInt(ARG_PAGE);
            CategoryName = getArguments().getString("CategoryName");
        }
    }

    private CommonAPI apiService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.items_fragment, container, false);

        // Views, database and API are wired only while attached; otherwise the bare layout is
        // returned and nothing ever loads.
        if (isAdded()) {

            db = new DataBaseAdapter();
            // activity was set in onAttach, which runs before this method.
            apiHelper = new ApiHelper(activity);
            listView = (GridView) rootView.findViewById(R.id.listView);

            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

            NetworkLayout = rootView.findViewById(R.id.NetworkLayout);
            circle = (RelativeLayout) rootView.findViewById(R.id.circle);
            NetworkImage = (ImageView) rootView.findViewById(R.id.NetworkImage);
            stateText = (TextView) rootView.findViewById(R.id.stateText);
            stateDescText = (TextView) rootView.findViewById(R.id.stateDescText);
            sendButton = (Button) rootView.findViewById(R.id.sendButton);

            apiService = RetrofitClient.getClient().create(CommonAPI.class);
            // The product fetch starts only from GetApp_db, so basket quantities are known before
            // the first page arrives.
            db.GetApp("Basket", 0, this, apiHelper.App, apiHelper.Cache);
            // OnItemClickListener
            listView.setOnItemClickListener(this);
        }

        return rootView;
    }

    /**
     * Always asks for page 1 whatever currentPage holds; every caller sets currentPage to 1 first,
     * so the resolver takes the replace branch. When offline, it shows the retry layout and sends
     * nothing.
     */
    private void getItemsList() {

        if (!Connectivity.isConnected(activity)) {

            setUpNetworkLayout();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // One shared resolver serves every page, and it chooses replace or append from
            // currentPage at the moment the response arrives.
            apiService.getCategoryItemsByCity(id, 1).enqueue(getAPIResolver);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The pager gets the full list as JSON plus the tapped position; request code 1 is what
        // onActivityResult checks for.
        Intent intent = new Intent(activity, AddToBasketPager.class);
        Gson gson = new Gson();
        intent.putExtra("itemsObject", gson.toJson(items));
        intent.putExtra("position", position);
        intent.putExtra("CategoryName", CategoryName);
        startActivityForResult(intent, 1);

    }

    /**
     * Reuses the network layout with no-item image and texts, fading in circle, image, then both
     * texts at 250, 750 and 1000 ms; this path never reveals the retry button.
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
        }, 750);
        stateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 1000);

        stateDescText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 1000);


    }

    /**
     * Shows the no-internet state with fades at 250, 500, 750 ms and the retry button last at 1000
     * ms.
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
        // Retry sets each piece back to INVISIBLE so the fade-ins play again next time, then
        // restarts at page 1; if still offline, getItemsList shows this layout again.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkLayout.setVisibility(View.GONE);
                circle.setVisibility(View.INVISIBLE);
                NetworkImage.setVisibility(View.INVISIBLE);
                stateText.setVisibility(View.INVISIBLE);
                stateDescText.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                currentPage = 1;
                getItemsList();
            }
        });


    }

    private class GetApiResolver implements Callback<ProductsItems> {

        @Override
        public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
            // The spinner is hidden on every response, success or not.
            progressBar.setVisibility(View.GONE);
            if (response.body() != null) {
                if (response.body().getIsSucceeded()) {
                    if (currentPage == 1) {
                        items = response.body();
                        // A fresh first page, after a retry or a return from a product, pages on
                        // again even if an earlier end or failure had stopped paging.
                        relatedLoading = false;
                    } else {
                        ProductsItems productsItems = response.body();
                        // A missing or empty later page marks the end: relatedLoading stays true,
                        // so further loadMore calls return at once.
                        if (productsItems.getProductItems() == null || productsItems.getProductItems().size() < 1) {
                            relatedLoading = true;
                        } else {
                            relatedLoading = false;
                            items.getProductItems().addAll(productsItems.getProductItems());
                        }
                    }
                    // Walks every product against every basket line, over the whole list each
                    // time, so earlier pages are merged again; e.g. product id 7 and basket line
                    // itemId 7 with quantity 3 gives that product quantity 3. When two lines
                    // match, the later one wins, and unmatched products keep the quantity from the
                    // response.
                    if (basketItems != null && basketItems.getBasketItems() != null
                            && basketItems.getBasketItems().size() > 0
                            && items.getProductItems() != null
                            && items.getProductItems().size() > 0) {
                        for (int i = 0; i < items.getProductItems().size(); i++) {
                            for (int j = 0; j < basketItems.getBasketItems().size(); j++) {
                                if (basketItems.getBasketItems().get(j).getItemId() == items.getProductItems().get(i).getId()) {
                                    items.getProductItems().get(i).setQuantity(basketItems.getBasketItems().get(j).getItemQuantity());
                                }
                            }
                        }
                    }
                    // After an empty later page, items still holds earlier pages, so the grid
                    // stays and the empty layout is not shown.
                    if (items.getProductItems() != null && items.getProductItems().size() > 0) {

                        setAdapterList();
                    } else {
                        setUpEmptyItemsLayout();
                    }
                } else {
                    // Shows only the first error, so a failed body is expected to carry at least
                    // one entry in getErrors.
                    ErrorUtils.showErrorDialog(new WeakReference<>(activity), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                }
            } else {
                // Retrofit gives a null body for non-2xx responses, and those are handed to
                // ErrorUtils to parse.
                ErrorUtils.parseError(response, new WeakReference<>(activity));
            }
        }

        @Override
        public void onFailure(Call<ProductsItems> call, Throwable t) {
            // relatedLoading keeps the value loadMore set, so paging stays paused until a page 1
            // fetch clears it.
            progressBar.setVisibility(View.GONE);

            setUpNetworkLayout();
        }
    }


    /**
     * The first call creates the adapter with the brand name and id from the response then held in
     * items; later calls only pass the current list to restart, so the brand shown is not updated.
     */
    private void setAdapterList() {
        Log.e("Products", "Brands=" + items.getBrandName() + " id=" + items.getBrandId());
        if (activity != null) {
            if (adapter == null) {
                adapter = new ProductsAdapter(activity, R.layout.product_item_header, items.getProductItems(), this, items.getBrandName(), items.getBrandId());
                listView.setAdapter(adapter);
            } else {
                adapter.restart(items.getProductItems());
            }
        }
        // Registers this fragment as the adapter's OnAddToDB listener, so refreshDB calls reach
        // the host.
        adapter.setListener(this);
    }


    private GetApiResolver getAPIResolver = new GetApiResolver();


    /**
     * Example: with currentPage 1 and the flag clear, it sets the flag and requests page 2, and a
     * non-empty response appends and clears the flag. A second call made while that request is in
     * flight returns without doing anything.
     */
    public void loadMore() {

        if (relatedLoading) {
            return;
        }
        relatedLoading = true;
        currentPage = ++currentPage;

        if (Connectivity.isConnected(activity)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);
            apiService.getCategoryItemsByCity(id, currentPage).enqueue(getAPIResolver);
        } else {
            // Offline: nothing was asked for, so the next call asks for this page again.
            currentPage--;
            relatedLoading = false;
        }

    }


    /**
     * The activity is kept for resources, connectivity checks and the pager intent; a host without
     * OnFragmentInteractionListener fails here at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void refreshDB() {
        if (mListener != null) {
            mListener.onClickQuantity();
        }
    }

    /**
     * A null json leaves basketItems as it was, but page 1 is reloaded in either case, so
     * quantities come from the latest basket that was read.
     */
    @Override
    public void GetApp_db(String key, String json, int methodId) {
        if (json != null) {
            Type type = new TypeToken<Basket>() {
            }.getType();
            Gson gson = new Gson();
            basketItems = gson.fromJson("" + json, type);
        }
        currentPage = 1;
        getItemsList();
    }

    /**
     * The write and cache callbacks of DataBaseAble are not used here.
     */
    @Override
    public void SetApp_db(String key, int methodId) {

    }

    @Override
    public void GetCache_db(String key, String json, int methodId) {

    }

    @Override
    public void SetCache_db(String key, int methodId) {

    }

    /**
     * When the product pager returns RESULT_OK, the basket is read again, and GetApp_db then
     * reloads page 1 so changed quantities appear.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                db.GetApp("Basket", 0, this, apiHelper.App, apiHelper.Cache);
            }
        }
    }
}
