/*
 * Shows one product's details, lets the user pick options and a quantity, and adds the product to
 * the basket. When the view is created, the saved basket is read from the local database first.
 * Its callback then requests the product details from the server. The reply fills a header (title,
 * prices, images, stepper), a footer (related products with their basket quantities) and an
 * expandable list of option groups. Option clicks and stepper steps change selection flags on the
 * shared response model and recompute the totals. The add button checks login, ordering
 * permission, required options and the price limit before it builds a JSON basket entry and hands
 * it to BasketHelper.
 */
package com.torremex.www.altahoneh.addToBasket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.adapters.MultiImageSlider;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.database.DataBaseAdapter;
import com.torremex.www.altahoneh.home.CirclePagerIndicatorDecoration;
import com.torremex.www.altahoneh.home.adapters.OnAddToDB;
import com.torremex.www.altahoneh.home.adapters.SpecialProductsAdapter;
import com.torremex.www.altahoneh.items.AddToBasketNetworkItems;
import com.torremex.www.altahoneh.items.Basket;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.stepertouch.OnStepCallback;
import com.torremex.www.altahoneh.stepertouch.StepperTouch;
import com.torremex.www.altahoneh.utils.BasketHelper;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that is also the callback for the basket database read and write (DataBaseAble), for
 * clicks on the add button, for option group and child clicks, and for changes made from the
 * related products adapter (OnAddToDB).
 */
public class AddItemsToBasketWithOptions extends Fragment implements DataBaseAble,View.OnClickListener,ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, OnAddToDB {

    /**
     * Host activity captured in onAttach, used for inflating, resources, dialogs and result codes.
     */
    private Activity activity;

    private ExpandableListView listViewOptions;
    private ProgressBar progressBar;

    /**
     * Add-to-basket button from the fragment layout; it is shown only when the product allows
     * online ordering.
     */
    private LinearLayout addToCartButton;
    /**
     * Set first from the arguments, then replaced by the server's name and id in addHeaderView, so
     * the basket entry uses the server values.
     */
    private String selectedTitle;
    private int selectedId;
    /**
     * Replaced by the first product image URL once details arrive; this URL is stored in the
     * basket entry.
     */
    private String selectedImageURL="";

    private RecyclerView productImageRecyclerView;
    private CardView productImageCV;

    private TextView price, offerPrice;
    private TextView priceFooter;
    /**
     * Regular price of the first price entry; it stays null when the product has no price entries,
     * and calculateAllPrices then counts it as 0.
     */
    private Double selectedPrice;
    private int selectedPriceId;
    private String selectedPriceUnit;

    /**
     * Server response model shared by every method here; the option selection flags live on it and
     * are changed in place by onChildClick.
     */
    private AddToBasketNetworkItems addToBasketNetworkItems;
    private String categoryId;
    /**
     * Basket read from the database before the details request; it supplies quantities for related
     * products.
     */
    private Basket basketItems;

    private AddItemsToBasketWithOptionsAdapter addItemsToBasketAdapter;
    private StepperTouch stepperTouch;

    private Handler handler = new Handler();
    /**
     * Fallback that hides the progress bar 7 seconds after a request starts, in case no callback
     * arrives; both callbacks remove it.
     */
    private Runnable runnable = new Runnable()
    {
        public void run()
        {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Quantity text read back from a stored basket entry, "1" when none matches.
     */
    private String dialogQuantity = "1";
    private ApiHelper apiHelper;
    /**
     * Offer price of the first price entry; 0 means the product has no offer.
     */
    private double selectedOfferPrice = 0;
    /**
     * Totals rebuilt by calculateAllPrices on every option or quantity change and copied into the
     * basket entry.
     */
    private double finalPrice = 0;
    double finalOfferPrice = 0;

    @Override
    public void onAttach(Context mContext)
    {
        super.onAttach(mContext);

        // Stores the context only when it is an Activity; if it is not, activity stays null and
        // later calls that use it will fail.
        if (mContext instanceof Activity) {
            activity = (Activity) mContext;
        }
    }

    public AddItemsToBasketWithOptions()
    {
    }

    /**
     * Factory that puts the product title, id and image URL into the arguments; onCreate reads
     * them back with the same keys, so both must change together.
     */
    public static AddItemsToBasketWithOptions newInstance(String selectedTitle,int selectedId,String selectedImageURL)
    {
        Bundle args = new Bundle();

        args.putString("selectedTitle", selectedTitle);
        args.putInt("selectedId", selectedId);
        args.putString("selectedImageURL", selectedImageURL);

        AddItemsToBasketWithOptions fragment = new AddItemsToBasketWithOptions();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment is created without newInstance; the fields then
        // keep their defaults (id 0, image URL empty).
        if (getArguments() != null)
        {
            selectedTitle = getArguments().getString("selectedTitle");
            selectedId = getArguments().getInt("selectedId");
            selectedImageURL = getArguments().getString("selectedImageURL");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View myFragmentView = inflater.inflate(R.layout.items_details_fragment, container, false);

        // initUI must run before GetApp because it creates apiHelper, whose App and Cache values
        // are passed to the database call.
        if (isAdded()) {

            initUI(myFragmentView);

            // check the quantity before the add to basket
            new DataBaseAdapter().GetApp("Basket",0,AddItemsToBasketWithOptions.this, apiHelper.App, apiHelper.Cache);

            addToCartButton.setOnClickListener(this);

            listViewOptions.setOnGroupClickListener(this);
            listViewOptions.setOnChildClickListener(this);

        }

        return myFragmentView;
    }

    /**
     * Looks up the views and tints the progress spinner with the accent color; it needs activity,
     * so it relies on onAttach having run.
     */
    private void initUI(View view) {
        listViewOptions = (ExpandableListView) view.findViewById(R.id.listViewOptions);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        addToCartButton = view.findViewById(R.id.addToCartButton);

        priceFooter = (TextView) view.findViewById(R.id.priceFooter);
        progressBar.getIndeterminateDrawable().setColorFilter(this.activity.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        apiHelper = new ApiHelper(getContext());
    }

    /**
     * Loads the product details for selectedId when the device is online; otherwise
     * Dialogs.isConnectedDialog returns false and nothing is requested.
     */
    private void getDataItems()
    {
        if (Dialogs.isConnectedDialog(activity, true)) {

            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);

            Call<AddToBasketNetworkItems> call = RetrofitClient.getClient()
                    .create(CommonAPI.class)
                    .getProductFullDetails(selectedId);
            call.enqueue(new Callback<AddToBasketNetworkItems>() {
                @Override
                public void onResponse(final Call<AddToBasketNetworkItems> call, final Response<AddToBasketNetworkItems> response) {
                    // Cancels the 7-second fallback because the reply has arrived.
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {

                        addToBasketNetworkItems = response.body();
                        if (addToBasketNetworkItems.getIsSucceeded()) {

                            // Order matters: the footer reads basketItems for related quantities,
                            // the header creates stepperTouch and sets the prices, and
                            // calculateAllPrices needs both the stepper and the prices, so it runs
                            // last.
                            addFooterView();
                            addHeaderView();

                            if (addToBasketNetworkItems.getHasOptions()) {
                                setAdapterList();
                            } else {
                                // Without options the list gets no adapter and shows only its
                                // header and footer.
                                listViewOptions.setAdapter((BaseExpandableListAdapter) null);
                            }
                            calculateAllPrices();


                        } else {
                            // Shows only the first error code and message the server returned.
                            ErrorUtils.showErrorDialog(new WeakReference<>(activity), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                        }
                    } else {
                        // No body usually means an HTTP error status; ErrorUtils reads the error
                        // from the raw response.
                        ErrorUtils.parseError(response, new WeakReference<>(activity));
                    }

                }

                @Override
                public void onFailure(Call<AddToBasketNetworkItems> call, Throwable t) {

                    // Network failure or a reply that cannot be parsed: show a generic message and
                    // hide the progress bar.
                    UtilityHelper.showToast(activity, AddItemsToBasketWithOptions.this.activity.getResources().getString(R.string.SomeWrong_st));
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * Inflates the header, copies the product's identity and first price into fields, and
     * configures title, prices, video link, description, quantity stepper and image slider. Each
     * call adds another header to the list.
     */
    private void addHeaderView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.add_items_header, null, false);
        listViewOptions.addHeaderView(header);

        selectedTitle = addToBasketNetworkItems.getName();
        selectedId = addToBasketNetworkItems.getId();
        categoryId = addToBasketNetworkItems.getCategoryId() + "";
        String description = addToBasketNetworkItems.getDescription();


        // Only the first price entry is used as the default price, its id and unit; a missing
        // offer price is stored as 0 so later checks can test for "greater than 0".
        if (addToBasketNetworkItems.getProductItemPriceModel() != null) {

            if (addToBasketNetworkItems.getProductItemPriceModel().size() > 0) {
                selectedPrice = addToBasketNetworkItems.getProductItemPriceModel().get(0).getPrice();
                selectedPriceId = addToBasketNetworkItems.getProductItemPriceModel().get(0).getId();
                selectedPriceUnit = addToBasketNetworkItems.getProductItemPriceModel().get(0).getCurrancyDisplayName() + "";
                if (addToBasketNetworkItems.getProductItemPriceModel().get(0).getOfferPrice() != null) {
                    selectedOfferPrice = addToBasketNetworkItems.getProductItemPriceModel().get(0).getOfferPrice();
                } else {
                    selectedOfferPrice = 0;
                }

            }

        }

        TextView title = header.findViewById(R.id.title);
        price = (TextView) header.findViewById(R.id.price);
        offerPrice = (TextView) header.findViewById(R.id.offerPrice);
        TextView descriptionView =  header.findViewById(R.id.description);
        productImageCV = header.findViewById(R.id.productImageCV);
        productImageRecyclerView = header.findViewById(R.id.productImageRecyclerView);
        LinearLayout onlineOrdering = header.findViewById(R.id.onlineOrdering);
        RelativeLayout youtubeLayout = header.findViewById(R.id.youtubeLayout);

        stepperTouch = header.findViewById(R.id.stepperTouch);
        // The quantity stepper starts at 1 and allows values from 1 to 100; its value multiplies
        // every total.
        stepperTouch.enableSideTap(true);
        stepperTouch.getStepper().setMin(1);
        stepperTouch.getStepper().setValue(1);
        stepperTouch.getStepper().setMax(100);

        // The pulse animation draws attention to the add button only for products that can be
        // ordered online.
        if (addToBasketNetworkItems.getHasOnlineOrdering()) {
            addToCartButton.setVisibility(View.VISIBLE);
            Animation myAnim = AnimationUtils.loadAnimation(activity, R.anim.heart_pulse);
            addToCartButton.startAnimation(myAnim);
             onlineOrdering.setVisibility(View.VISIBLE);
        } else {
            addToCartButton.setVisibility(View.GONE);
            onlineOrdering.setVisibility(View.GONE);
        }

        if (addToBasketNetworkItems.getName() != null) {
            title.setText(addToBasketNetworkItems.getName());
        }

        if (addToBasketNetworkItems.getUrl() != null) {
            if (!addToBasketNetworkItems.getUrl().isEmpty()) {
                youtubeLayout.setVisibility(View.VISIBLE);
                // The click handler reads the URL again when it is tapped instead of capturing it
                // at setup time.
                youtubeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (addToBasketNetworkItems.getUrl() != null) {
                            if (!addToBasketNetworkItems.getUrl().isEmpty()) {


                                String url = addToBasketNetworkItems.getUrl();
                                Uri address = Uri.parse(url);
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    address = Uri.parse("http://" + url);
                                }
                                Intent openlink = new Intent(Intent.ACTION_VIEW, address);
                                activity.startActivity(openlink);


                            }
                        }

                    }
                });
            } else {
                youtubeLayout.setVisibility(View.GONE);
            }
        } else {
            youtubeLayout.setVisibility(View.GONE);
        }


        // Prices appear as "unit amount"; for unit "JD" and price 2.5 the text is "JD 2.5". The
        // header keeps this same format, and onClick later parses it.
        if (selectedPrice != null) {
            price.setVisibility(View.VISIBLE);
            price.setText(String.format("%s %s", selectedPriceUnit, selectedPrice));
            priceFooter.setText(String.format("%s %s", selectedPriceUnit, selectedPrice));
        } else {
            price.setVisibility(View.GONE);
        }

        // With an offer, the regular price is struck through, the offer price is shown next to it,
        // and the footer shows the offer instead.
        if (selectedOfferPrice > 0) {
            price.setText(String.format("%s %s", selectedPriceUnit, selectedPrice));
            price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            offerPrice.setText(String.format("%s %s", selectedPriceUnit, selectedOfferPrice));
            priceFooter.setText(String.format("%s %s", selectedPriceUnit, selectedOfferPrice));
            offerPrice.setVisibility(View.VISIBLE);
        } else {
            offerPrice.setVisibility(View.GONE);
        }


        if (description != null) {
            // A literal "null" string from the server is treated like a missing description.
            if (!description.equals("null")) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(description);
            } else {
                descriptionView.setVisibility(View.GONE);
                descriptionView.setText("");
            }
        } else {
            descriptionView.setVisibility(View.GONE);
            descriptionView.setText("");
        }


        // listener for the added quantity

        stepperTouch.getStepper().addStepCallback(new OnStepCallback() {
            @Override
            public void onStep(int value, boolean positive) {

                // Every step up or down recomputes the footer total with the new quantity.
                calculateAllPrices();
            }
        });

        //do my things with images
        if (addToBasketNetworkItems.getProductItemImageModel() != null) {

            if (addToBasketNetworkItems.getProductItemImageModel().size() > 0) {

                productImageCV.setVisibility(View.VISIBLE);

                // The first image becomes the product image stored in the basket entry.
                selectedImageURL = addToBasketNetworkItems.getProductItemImageModel().get(0).getUrl() + "";

                LinearLayoutManager mLayoutManagerSpecialProductsDetails = new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false);
                productImageRecyclerView.setLayoutManager(mLayoutManagerSpecialProductsDetails);
                MultiImageSlider adapterImage = new MultiImageSlider(activity,addToBasketNetworkItems.getName(),addToBasketNetworkItems.getProductItemImageModel());

                // add the indecator decor
                if(addToBasketNetworkItems.getProductItemImageModel().size() > 1)
                {
                    CirclePagerIndicatorDecoration decoration  = new CirclePagerIndicatorDecoration();
                    productImageRecyclerView.addItemDecoration(decoration);
                }

                // The snap helper stops scrolling with one image centered, so the slider behaves
                // like a pager.
                SnapHelper snapHelperImage = new LinearSnapHelper();
                snapHelperImage.attachToRecyclerView(productImageRecyclerView);
                productImageRecyclerView.setItemAnimator(new DefaultItemAnimator());
                productImageRecyclerView.setAdapter(adapterImage);

            }else {
                productImageCV.setVisibility(View.GONE);
            }

        }else {
            productImageCV.setVisibility(View.GONE);
        }

    }

    /**
     * Inflates the footer with a horizontal list of related products, each showing its basket
     * quantity, and registers this fragment as the adapter's listener so that basket changes made
     * there reach refreshDB.
     */
    private void addFooterView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(R.layout.add_items_footer, null, false);
        listViewOptions.addFooterView(footer);

        RecyclerView relatedRecyclerView = footer.findViewById(R.id.relatedRecyclerView);
        CardView relatedCard = footer.findViewById(R.id.relatedCard);

        if (addToBasketNetworkItems.getRelatedProductModel() != null) {

            // Copies basket quantities onto the related products before the adapter is built, so
            // that each card starts from its current count.
            addToBasketNetworkItems = addDataBaseQuantity(addToBasketNetworkItems);

            relatedCard.setVisibility(View.VISIBLE);
            LinearLayoutManager mLayoutManagerSpecialProducts = new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false);
            SpecialProductsAdapter adapter = new SpecialProductsAdapter(activity,addToBasketNetworkItems.getRelatedProductModel(),addToBasketNetworkItems.getBrandName(),addToBasketNetworkItems.getBrandId());

            relatedRecyclerView.setLayoutManager(mLayoutManagerSpecialProducts);
            relatedRecyclerView.setItemAnimator(new DefaultItemAnimator());
            relatedRecyclerView.setAdapter(adapter);
            adapter.setListener(this);

        }else {
            relatedCard.setVisibility(View.GONE);
        }

    }

    /**
     * Creates the options adapter only once, then expands every group so all options are visible
     * without tapping a group header.
     */
    private void setAdapterList() {

        if (addItemsToBasketAdapter == null) {
            addItemsToBasketAdapter = new AddItemsToBasketWithOptionsAdapter(activity, addToBasketNetworkItems, activity.getResources().getString(R.string.CurrencyJD_st));
            listViewOptions.setAdapter(addItemsToBasketAdapter);
        }

        final int groupCount = addItemsToBasketAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listViewOptions.expandGroup(i);
        }
    }

    /**
     * Builds the basket entry JSON: item identity, first-price data, chosen size, quantity, a
     * fresh unique id, totals and the selected options, then passes it to BasketHelper with this
     * fragment as the callback.
     */
    private void addItemToBasket() {
        JSONObject object = new JSONObject();
        JSONArray jsonArrayOptions = new JSONArray();
        try {
            object.put("ItemId", selectedId);
            object.put("ItemName", selectedTitle);
            object.put("ItemCategoryId", categoryId);
            object.put("ItemURL", selectedImageURL);
            object.put("ItemPrice", selectedPrice);
            // 0.0 marks an entry without an offer, the same rule as selectedOfferPrice.
            if (selectedOfferPrice > 0) {
                object.put("ItemOfferPrice", selectedOfferPrice);
            } else {
                object.put("ItemOfferPrice", 0.0);
            }
            object.put("ItemPriceId", selectedPriceId);
            object.put("ItemPriceUnit", selectedPriceUnit);
            // A size name is stored only when the product has more than one price entry; it is
            // taken from the entry whose id equals selectedPriceId.
            if (addToBasketNetworkItems.getProductItemPriceModel().size() > 1) {
                for (int p = 0; p < addToBasketNetworkItems.getProductItemPriceModel().size(); p++) {
                    if (addToBasketNetworkItems.getProductItemPriceModel().get(p).getId() == selectedPriceId) {

                        object.put("ItemPriceName", addToBasketNetworkItems.getProductItemPriceModel().get(p).getSize());

                    }
                }
            }
            object.put("ItemBrandId", "1");
            object.put("ItemBrandName", "Tahooneh");
            object.put("HasOptions", addToBasketNetworkItems.getHasOptions());
            object.put("ItemInstructions", "");
            object.put("ItemQuantity", stepperTouch.getStepper().getValue());
            // A new unique id is made on each add, so adding the same product twice yields two
            // separate entries.
            object.put("ItemUniqueId", UtilityHelper.generateUniqueId());
            // finalPrice already includes options and quantity, because calculateAllPrices ran
            // after each change.
            object.put("ItemTotalPrice", finalPrice);


            if (selectedOfferPrice > 0) {
                object.put("ItemTotalOfferPrice", finalOfferPrice);
            } else {
                object.put("ItemTotalOfferPrice", 0.0);
            }


            // Every selected option item in every group becomes one object with its id, price,
            // name and parent group id; unselected items are skipped.
            if (addToBasketNetworkItems.getHasOptions()) {

                for (int g = 0; g < addToBasketNetworkItems.getProductItemOptions().size(); g++) {
                    for (int i = 0; i < addToBasketNetworkItems.getProductItemOptions().get(g).getOptionItems().size(); i++) {
                        JSONObject jsonObjectOptions = new JSONObject();

                        if (addToBasketNetworkItems.getProductItemOptions().get(g).getOptionItems().get(i).getIsSelected()) {
                            jsonObjectOptions.put("optionId", addToBasketNetworkItems.getProductItemOptions().get(g).getOptionItems().get(i).getProductOptionItemId());
                            jsonObjectOptions.put("optionPrice", addToBasketNetworkItems.getProductItemOptions().get(g).getOptionItems().get(i).getPrice());
                            jsonObjectOptions.put("optionName", addToBasketNetworkItems.getProductItemOptions().get(g).getOptionItems().get(i).getName());
                            jsonObjectOptions.put("optionParentId", addToBasketNetworkItems.getProductItemOptions().get(g).getOptionId());

                            jsonArrayOptions.put(jsonObjectOptions);
                        }

                    }

                }

            }

            object.put("itemOptions", jsonArrayOptions);

        } catch (JSONException e) {

        }
        // If a JSONException occurs, the fields put before it are kept and the partial entry is
        // still sent.
        BasketHelper.addToBasket(object, AddItemsToBasketWithOptions.this, activity, 0);
    }

    /**
     * For each group of type 2, at least one item must be selected; at the first group with none,
     * it shows a toast naming that group's label and returns false. Other group types are not
     * checked.
     */
    private boolean checkForOptionsRadioButtonsClicked() {

        if (addToBasketNetworkItems.getHasOptions()) {

            for (int g = 0; g < addToBasketNetworkItems.getProductItemOptions().size(); g++) {

                List<Boolean> booleanList = new ArrayList<>();

                if (addToBasketNetworkItems.getProductItemOptions().get(g).getOptionType() == 2) {

                    for (int i = 0; i < addToBasketNetworkItems.getProductItemOptions().get(g).getOptionItems().size(); i++) {

                        booleanList.add(addToBasketNetworkItems.getProductItemOptions().get(g).getOptionItems().get(i).getIsSelected());

                    }

                    if (!booleanList.contains(true)) {

                        UtilityHelper.showToast(this.activity, this.activity.getResources().getString(R.string.SelectOption_st) + " " +
                                addToBasketNetworkItems.getProductItemOptions().get(g).getOptionLable());
                        return false;
                    }

                }

            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        // Gate order for adding: a login is required, details must be loaded, ordering must be
        // allowed, required options must be chosen, and then the price limit is checked.
        switch (v.getId()) {

            case R.id.addToCartButton:


                // Without a session token the user is asked to sign up and nothing is added.
                if (GlobalConstants.SessionToken == null) {

                    Dialogs.signUpDialog(new WeakReference<>(this.activity));

                } else {

                    if (addToBasketNetworkItems != null) {

                        // When ordering is turned off, the server-provided description is shown in
                        // a dialog and the add stops.
                        if (!GlobalConstants.canOrder) {

                            new MaterialDialog.Builder(this.activity)
                                    .title(R.string.app_name)
                                    .content(GlobalConstants.canOrderDesc)
                                    .contentColor(UiConstants.Colors.colorBlack)
                                    .titleColor(UiConstants.Colors.colorBlack)
                                    .positiveColor(UiConstants.Colors.colorBlack)
                                    .positiveText(R.string.oK_st)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                            return;
                        }

                        if (!checkForOptionsRadioButtonsClicked()) {
                            return;
                        }

                        if (addToBasketNetworkItems.getIncludedInTotalPriceLimitation()) {
                            // Parses the regular price back from the header text by removing the
                            // unit; "JD 2.5" becomes " 2.5", which parseDouble accepts after
                            // trimming. This is the single-unit price and does not include options
                            // or quantity.
                            double shownPrice = price.getText().toString().contains(selectedPriceUnit) ? Double.parseDouble(price.getText().toString().replace(selectedPriceUnit, "")) : Double.parseDouble(price.getText().toString());
                            // A price above the order limit shows the limit dialog with the first
                            // entry's currency, and the item is not added.
                            if (shownPrice > addToBasketNetworkItems.getOrderTotalPriceLimitation()) {

                                Dialogs.limitedAmount(this.activity, addToBasketNetworkItems.getOrderTotalPriceLimitation(), addToBasketNetworkItems.getProductItemPriceModel().get(0).getCurrancyDisplayName());

                            } else {
                                addItemToBasket();
                            }

                        } else {
                            addItemToBasket();
                        }


                    }

                }

                break;
            default:
                break;
        }

    }

    /**
     * Handles expand and collapse itself and returns true so the list does not toggle the group a
     * second time.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        if (parent.isGroupExpanded(groupPosition)) {
            listViewOptions.collapseGroup(groupPosition);
        } else {
            listViewOptions.expandGroup(groupPosition);
        }

        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {


        // Type 1 groups act like checkboxes: each click flips only the tapped item.
        if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionType() == 1) {

            if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).getIsSelected()) {
                addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).setIsSelected(false);
            } else {
                addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).setIsSelected(true);
            }

            addItemsToBasketAdapter.notifyDataSetChanged();
        } else if (addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionType() == 2) {

            for (int p = 0; p < addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().size(); p++) {

                if (!addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition).getIsSelected()) {
                    addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(p).setIsSelected(true);
                }

                if (p != childPosition) {

                    addToBasketNetworkItems.getProductItemOptions().get(groupPosition).getOptionItems().get(p).setIsSelected(false);
                }

            }


        }
        // Redraws the selection marks and recomputes the totals for any group type; returning
        // false lets the list run its default child-click handling as well.
        addItemsToBasketAdapter.notifyDataSetChanged();

        calculateAllPrices();

        return false;
    }

    /**
     * Reads the stored basket and sets the stepper to the quantity stored for itemId. If several
     * entries share that id, the last one wins; with no stored basket, or no entry for that id,
     * the quantity becomes 1.
     */
    private void getOlderQuantity(int itemId) {
        // get the older quantity first
        GlobalConstants.db.GetApp("Basket",
                0,
                new DataBaseAble() {
                    @Override
                    public void GetApp_db(String key, String value, int messageCode) {
                        if (value != null) {
                            try {
                                JSONObject basketJson = new JSONObject(value);
                                JSONArray basketArray = basketJson.getJSONArray("BasketItems");
                                // Resets to 1 before the scan so that an item absent from the
                                // basket starts at 1 rather than at an earlier value.
                                dialogQuantity= "1";
                                for (int i = 0; i < basketArray.length(); i++) {
                                    JSONObject item = basketArray.getJSONObject(i);
                                    // observe if the item id if equal the iteration id
                                    if (item.getInt("ItemId") == itemId)
                                        // find the quantity
                                        dialogQuantity = item.getString("ItemQuantity");

                                }
                                // ItemQuantity is stored as text, so it is parsed to an int for
                                // the stepper.
                                stepperTouch.getStepper().setValue(Integer.parseInt(dialogQuantity));
                            } catch (JSONException e) {
                            }

                        } else {

                            dialogQuantity= "1";
                            stepperTouch.getStepper().setValue(Integer.parseInt(dialogQuantity));

                        }
                    }

                    @Override
                    public void GetCache_db(String key, String value, int messageCode) {

                    }

                    @Override
                    public void SetApp_db(String key, int messageCode) {

                    }

                    @Override
                    public void SetCache_db(String key, int messageCode) {

                    }
                },
                apiHelper.App,
                apiHelper.Cache);
    }

    /**
     * Called after the basket is written. It marks the activity result OK so the caller can
     * refresh, updates the basket badge on either known host activity, and disables the add button
     * for one second to block rapid repeat adds.
     */
    @Override
    public void SetApp_db(String key, int messageCode) {

        activity.setResult(Activity.RESULT_OK);
        if (activity instanceof AddToBasketActivity) {
            try {
                addToCartButton.setEnabled(false);
                ((AddToBasketActivity) activity).setBasketNumber(true);

                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        addToCartButton.setEnabled(true);
                    }
                }, 1000);

            } catch (Exception e) {
            }

        }else if (activity instanceof AddToBasketPager) {
            try {
                addToCartButton.setEnabled(false);
                ((AddToBasketPager) activity).setBasketNumber(true);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        addToCartButton.setEnabled(true);
                    }
                },1000);

            }catch (Exception e)
            {
            }

        }

    }

    /**
     * Receives the basket read started in onCreateView; it parses the JSON into a Basket with
     * Gson, then starts the details request. The request runs even when no basket is stored, so
     * basketItems may stay null.
     */
    @Override
    public void GetApp_db(String key, String value, int messageCode) {

        if (value != null) {
            Type listType = new TypeToken<Basket>() {
            }.getType();
            basketItems = new Gson().fromJson(value + "", listType);
        }
        getDataItems();
    }

    @Override
    public void GetCache_db(String key, String value, int messageCode) {

    }

    @Override
    public void SetCache_db(String key, int messageCode) {

    }

    /**
     * Triggered through OnAddToDB when the related products adapter changes the basket; it does
     * the same result, badge and one-second button lock as SetApp_db.
     */
    @Override
    public void refreshDB() {
        activity.setResult(Activity.RESULT_OK);
        if (activity instanceof AddToBasketActivity) {
            try {
                addToCartButton.setEnabled(false);
                ((AddToBasketActivity) activity).setBasketNumber(true);

                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        addToCartButton.setEnabled(true);
                    }
                }, 1000);

            } catch (Exception e) {
            }

        }else if (activity instanceof AddToBasketPager) {
            try {
                addToCartButton.setEnabled(false);
                ((AddToBasketPager) activity).setBasketNumber(true);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        addToCartButton.setEnabled(true);
                    }
                },1000);

            }catch (Exception e)
            {
            }

        }

    }

    /**
     * Sets each related product's quantity to the quantity of the basket entry with the same id;
     * products not in the basket keep theirs. The model is changed in place and returned. An empty
     * or missing basket or related list leaves it unchanged.
     */
    private AddToBasketNetworkItems addDataBaseQuantity(AddToBasketNetworkItems model) {

        if (basketItems != null) {

            if (basketItems.getBasketItems() != null) {

                if (basketItems.getBasketItems().size() > 0) {

                    if (model.getRelatedProductModel() != null) {

                        if (model.getRelatedProductModel().size() > 0) {

                            for (int i = 0; i < model.getRelatedProductModel().size(); i++) {

                                for (int p = 0; p < basketItems.getBasketItems().size(); p++) {

                                    if (basketItems.getBasketItems().get(p).getItemId() == model.getRelatedProductModel().get(i).getId()) {
                                        model.getRelatedProductModel().get(i).setQuantity(basketItems.getBasketItems().get(p).getItemQuantity());
                                    }

                                }

                            }

                        }

                    }

                }

            }

        }
        return model;
    }

    /**
     * Rebuilds both totals: the sum of the selected option prices is added to the regular price
     * and to the offer price, and each result is multiplied by the quantity and rounded to 2
     * decimals. Example: options 0.5 and 0.25, price 3.0, offer 2.5, quantity 2 give finalPrice
     * (0.75+3.0)*2 = 7.5 and finalOfferPrice (0.75+2.5)*2 = 6.5, and the footer shows 6.5.
     */
    private void calculateAllPrices() {

        finalPrice = 0;
        finalOfferPrice = 0;

        if (addToBasketNetworkItems.getHasOptions()) {

            for (int g = 0; g < addToBasketNetworkItems.getProductItemOptions().size(); g++) {
                for (int i = 0; i < addToBasketNetworkItems.getProductItemOptions().get(g).getOptionItems().size(); i++) {

                    if (addToBasketNetworkItems.getProductItemOptions().get(g).getOptionItems().get(i).getIsSelected()) {

                        finalPrice = finalPrice +
                                addToBasketNetworkItems.getProductItemOptions().get(g).getOptionItems().get(i).getPrice();

                    }

                }

            }

        }

        // Option prices are kept aside so the offer total can use the same options with the offer
        // price instead of the regular price. A product without a price adds none.
        finalOfferPrice = finalPrice;
        finalPrice = finalPrice + (selectedPrice != null ? selectedPrice : 0);

        // multiply with the quantity
        finalPrice = finalPrice * stepperTouch.getStepper().getValue();
        finalPrice = UtilityHelper.round(finalPrice, 2);
        priceFooter.setText(selectedPriceUnit + " " + finalPrice);
        // The footer first shows the regular total, which the offer total replaces only when an
        // offer exists; finalOfferPrice otherwise stays at the option sum.
        if (selectedOfferPrice > 0) {

            finalOfferPrice = finalOfferPrice + selectedOfferPrice;

            // multiply with the quantity
            finalOfferPrice = finalOfferPrice * stepperTouch.getStepper().getValue();
            finalOfferPrice = UtilityHelper.round(finalOfferPrice, 2);

            priceFooter.setText(selectedPriceUnit + " " + finalOfferPrice);
        }


    }
}
