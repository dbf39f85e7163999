/*
 * Shows a paged grid of products fetched for one property value, with quantities taken from the
 * basket stored on the device. onAttach keeps the host activity, and onCreateView wires the views
 * and asks the database adapter for the "Basket" entry. When GetApp_db runs, the basket is parsed
 * and getItemsList requests page 1, or shows the offline layout. loadMore requests later pages,
 * and the shared GetApiResolver either replaces or appends the list depending on currentPage,
 * copies basket quantities, and then shows the adapter or the empty layout. Tapping a product
 * opens the basket pager, and a RESULT_OK return reads the basket again.
 */
package com.torremex.www.altahoneh.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.annotation.Nullable;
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

public class HomeProducts extends Fragment implements AdapterView.OnItemClickListener, OnAddToDB, DataBaseAble {
    private Activity activity;
    private String CategoryName;
    private GridView listView;
    private ProductsAdapter adapter;
    private ProductsItems items;

    /**
     * Property value sent as the second argument of every product request; it is 0 when the
     * fragment was built without arguments.
     */
    private int productPropertry;
    private View NetworkLayout;
    private RelativeLayout circle;
    private ImageView NetworkImage;
    private Button sendButton;
    private TextView stateText, stateDescText;

    private DataBaseAdapter db;
    private Basket basketItems;
    private ApiHelper apiHelper;
    private CommonAPI apiService;

    private ProgressBar progressBar;

    /**
     * 1-based page counter shared with the resolver: page 1 replaces the whole list, and any
     * higher page is appended to it.
     */
    private int currentPage = 1;

    /**
     * Main-thread handler used only by loadMore to post the spinner-hiding runnable.
     */
    private Handler handler = new Handler();

    private boolean relatedLoading;

    /**
     * Hides the spinner 7 seconds after a loadMore request, whether or not the response has
     * arrived by then.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Host activity, which onAttach requires; refreshDB reports quantity changes to it.
     */
    private OnFragmentInteractionListener mListener;

    public HomeProducts() {
        // Required empty public constructor
    }

    /**
     * Both values go into the arguments Bundle so they are still there when the system re-creates
     * the fragment; onCreate reads them back.
     */
    public static HomeProducts newInstance(String CategoryName, int productPropertry) {
        Bundle args = new Bundle();
        args.putString("CategoryName", CategoryName);
        args.putInt("productPropertry", productPropertry);
        HomeProducts fragment = new HomeProducts();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            CategoryName = getArguments().getString("CategoryName");
            productPropertry = getArguments().getInt("productPropertry");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items_fragment, container, false);
        // When the fragment is not added, the view is returned unwired and the database, API and
        // view fields stay null.
        if (isAdded()) {
            db = new DataBaseAdapter();
            apiHelper = new ApiHelper(activity);

            listView = view.findViewById(R.id.listView);

            progressBar = view.findViewById(R.id.progressBar);
            // Tints the indeterminate spinner with the accent colour.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);


            NetworkLayout = view.findViewById(R.id.NetworkLayout);
            circle = view.findViewById(R.id.circle);
            NetworkImage = view.findViewById(R.id.NetworkImage);
            stateText = view.findViewById(R.id.stateText);
            stateDescText = view.findViewById(R.id.stateDescText);
            sendButton = view.findViewById(R.id.sendButton);

            apiService = RetrofitClient.getClient().create(CommonAPI.class);

            // Products are not requested here: loading starts in GetApp_db, so the basket is read
            // before the first page, and its quantities can be merged into that page.
            db.GetApp("Basket", 0, this, apiHelper.App, apiHelper.Cache);

            listView.setOnItemClickListener(this);
        }
        return view;
    }

    private void getItemsList() {
        // Resetting to 1 makes the resolver replace the list instead of appending to it.
        currentPage = 1;
        if (!Connectivity.isConnected(activity))
            setUpNetworkLayout();
        else {
            progressBar.setVisibility(View.VISIBLE);
            apiService.getProductsByProperties(1, productPropertry, currentPage).enqueue(getAPIResolver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(activity, AddToBasketPager.class);
        // The whole list is serialized, including basket quantities already merged in, so the
        // pager can page through every loaded product starting at the tapped position.
        i.putExtra("itemsObject", new Gson().toJson(items));
        i.putExtra("position", position);
        i.putExtra("CategoryName", CategoryName);
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(i, 1);
    }

    /**
     * Same fade-in sequence as the offline layout, at 250, 750 and 1000 ms, but without the retry
     * button.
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
     * Offline state: the circle, image, texts and retry button fade in one after another at 250,
     * 500, 750 and 1000 ms.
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

        // Retry hides every state view again and reloads from page 1. Each call to this method
        // sets a new listener, replacing the previous one.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkLayout.setVisibility(View.GONE);
                circle.setVisibility(View.INVISIBLE);
                NetworkImage.setVisibility(View.INVISIBLE);
                stateText.setVisibility(View.INVISIBLE);
                stateDescText.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.INVISIBLE);

                getItemsList();
            }
        });
    }

    /**
     * The adapter is built once, taking the brand name and id from the response loaded at that
     * time; later loads only pass the current product list to restart.
     */
    private void setAdapterList() {
        if (activity != null) {
            if (adapter == null) {
                adapter = new ProductsAdapter(activity, R.layout.product_item_header, items.getProductItems(), this, items.getBrandName(), items.getBrandId());
                listView.setAdapter(adapter);
            } else
                adapter.restart(items.getProductItems());
        }
        // Runs even when activity is null, and registers this fragment again for adapter
        // callbacks.
        adapter.setListener(this);
    }

    /**
     * Requests the next page. relatedLoading keeps a second request from starting while one is in
     * flight. It is cleared when a later page returns at least one product and when page 1 loads
     * again, so an empty page stops paging until the list is reloaded.
     */
    public void loadMore() {
        if (relatedLoading)
            return;

        relatedLoading = true;
        // The page number is raised before the connectivity check. When offline no request is sent,
        // so both are undone and the next call asks for the same page.
        currentPage++;
        if (Connectivity.isConnected(activity)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);
            apiService.getProductsByProperties(1, productPropertry, currentPage).enqueue(getAPIResolver);
        } else {
            currentPage--;
            relatedLoading = false;
        }
    }

    /**
     * A single resolver instance serves both the page-1 and the later-page requests; it uses
     * currentPage to tell them apart.
     */
    private GetApiResolver getAPIResolver = new GetApiResolver();

    private class GetApiResolver implements Callback<ProductsItems> {

        @Override
        public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
            // The spinner is hidden for any response, successful or not, before the body is
            // checked.
            progressBar.setVisibility(View.GONE);
            if (response.body() != null) {
                if (response.body().getIsSucceeded()) {
                    if (currentPage == 1) {
                        items = response.body();
                        relatedLoading = false;
                    } else {
                        ProductsItems productsItems = response.body();
                        // Only a page with at least one product is appended. An empty page leaves
                        // relatedLoading true, so loadMore returns early until a page-1 response
                        // clears it. For example, if page 3 comes back empty, currentPage stays 3
                        // and paging stops.
                        if (productsItems.getProductItems() != null && productsItems.getProductItems().size() >= 1) {
                            relatedLoading = false;
                            items.getProductItems().addAll(productsItems.getProductItems());
                        } else {
                            relatedLoading = true;
                        }
                    }

                    // Copy quantities already in the basket onto the matching products
                    if (basketItems != null && basketItems.getBasketItems() != null && basketItems.getBasketItems().size() > 0 && items.getProductItems() != null && items.getProductItems().size() > 0) {
                        // Every loaded product is compared with every basket entry by id, so
                        // earlier pages are merged again too. For example, a product with id 7 and
                        // a basket entry with itemId 7 and quantity 3 gets quantity 3. When
                        // several entries match, the last one wins, and products with no match
                        // keep the quantity from the response.
                        for (int i = 0; i < items.getProductItems().size(); i++) {

                            for (int j = 0; j < basketItems.getBasketItems().size(); j++) {
                                if (basketItems.getBasketItems().get(j).getItemId() == items.getProductItems().get(i).getId()) {
                                    items.getProductItems().get(i).setQuantity(basketItems.getBasketItems().get(j).getItemQuantity());
                                }
                            }
                        }
                    }
                    // For a later page the list already holds earlier products, so the empty
                    // layout only appears when the combined list is empty.
                    if (items.getProductItems() != null && items.getProductItems().size() > 0) {
                        setAdapterList();
                    } else
                        setUpEmptyItemsLayout();
                } else {
                    // Only the first error in the response body is shown.
                    ErrorUtils.showErrorDialog(new WeakReference<>(activity), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                }

            } else {
                // A response with no body is passed to ErrorUtils.parseError to be reported.
                ErrorUtils.parseError(response, new WeakReference<>(activity));
            }
        }

        @Override
        public void onFailure(Call<ProductsItems> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            setUpNetworkLayout();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept only when the context is an Activity; later calls use it for
        // resources, connectivity checks and intents.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching fails at once when the host does not implement the listener.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void refreshDB() {
        if (mListener != null)
            mListener.onClickQuantity();
    }

    @Override
    public void GetApp_db(String key, String value, int messageCode) {
        // With no stored basket, basketItems keeps its previous value, which is null on the first
        // load.
        if (value != null) {
            Type basketType = new TypeToken<Basket>() {
            }.getType();
            basketItems = new Gson().fromJson(value + "", basketType);
        }

        // Products load whether or not a basket was found, and each basket read restarts the list
        // at page 1.
        getItemsList();
    }

    /**
     * Only GetApp_db acts; the cache and write callbacks do nothing in this fragment.
     */
    @Override
    public void GetCache_db(String key, String value, int messageCode) {

    }

    @Override
    public void SetApp_db(String key, int messageCode) {

    }

    @Override
    public void SetCache_db(String key, int messageCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the pager returns OK, the basket is read again so the changed quantities are
        // merged, and GetApp_db then reloads from page 1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
            db.GetApp("Basket", 0, this, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Must be implemented by the host activity, as onAttach enforces.
     */
    public interface OnFragmentInteractionListener {
        void onClickQuantity();
    }
}
