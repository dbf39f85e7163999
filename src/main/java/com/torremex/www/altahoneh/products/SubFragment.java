/*
 * Shows the child categories of one parent category as a list fetched page by page from the
 * server, and opens the next screen when a row is tapped. onAttach stores the host activity before
 * onCreateView binds the views, and onCreateView then either loads page 1 through getData or shows
 * the offline panel. getData, loadMore and setAdapterList share the items object: the first page
 * replaces it, later pages are appended to its list, and the adapter is handed that list each
 * time. One panel shows either the offline state or the empty state, and its retry button calls
 * getData again.
 */
package com.torremex.www.altahoneh.products;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.CategoriesItems;
import com.torremex.www.altahoneh.ordering.SubCatigory;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Connectivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment built by newInstance carries the parent category id under ARG_PAGE; the empty
 * constructor lets the framework recreate it, and the id then comes back from the retained
 * arguments.
 */
public class SubFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * id is the parent category sent to the server; currentPage is the last page asked for, 1
     * after getData, raised by loadMore and lowered again by pageMissed.
     */
    private int id , currentPage = 1;
    private Activity activity;
    private ProgressBar progressBar;
    private SubCategoriesAdapter adapter;
    /**
     * items holds every category shown so far and backs the adapter; newleyItems only holds the
     * latest extra page until its rows are appended to items.
     */
    private CategoriesItems items, newleyItems;
    /**
     * While true, loadMore returns at once; it also stays true after an empty page, which ends
     * paging for this fragment.
     */
    private boolean relatedLoading;
    private ListView gridView;
    private View NetworkLayout;
    private RelativeLayout circle;
    private ImageView NetworkImage;
    private TextView stateText, stateDescText;
    private Button sendButton;

    public SubFragment() {
        // Required empty public constructor
    }

    /**
     * Stores categoryId in the arguments bundle so onCreate can read it into id.
     */
    public static SubFragment newInstance(int categoryId) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, categoryId);
        SubFragment fragment = new SubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to 1 when the key is absent; with no bundle at all, id keeps its default
            // of 0.
            id = getArguments().getInt(ARG_PAGE, 1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sub_page, container, false);

        if (isAdded()) {
            gridView = (ListView) view.findViewById(R.id.gridview);
            progressBar = (ProgressBar)
                    view.findViewById(R.id.progressBar);

            // Tints the spinner with the accent color; activity is already set here because
            // onAttach runs before onCreateView.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().
                    getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);

            NetworkLayout = view.findViewById(R.id.NetworkLayout);
            circle = view.findViewById(R.id.circle);
            NetworkImage = view.findViewById(R.id.NetworkImage);

            stateText = view.findViewById(R.id.stateText);
            stateDescText = view.findViewById(R.id.stateDescText);
            sendButton = view.findViewById(R.id.sendButton);

            // When offline at creation the panel appears at once, and its retry button is then the
            // only path in this fragment that calls getData.
            if (!Connectivity.isConnected(activity)) {
                setUpNetworkLayout();
            } else {
                getData();
            }

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View parentVew, int position, long id) {

                    // Rows with their own children open SubCatigory with that row's id; leaf rows
                    // open PagerActivity with this fragment's parent id rather than the row's id,
                    // plus the tapped position and isRoot false. position indexes the same list
                    // the adapter shows.
                    if (items.getCategoryModel().get(position).getHasSubCategory()) {
                        Intent iProduct = new Intent(activity, SubCatigory.class);
                        iProduct.putExtra("Title", items.getCategoryModel().get(position).getName());
                        iProduct.putExtra("id", items.getCategoryModel().get(position).getId());
                        startActivity(iProduct);
                    } else {
                        Intent iProduct = new Intent(activity, PagerActivity.class);
                        iProduct.putExtra("Title", items.getCategoryModel().get(position).getName());
                        iProduct.putExtra("id", SubFragment.this.id);
                        iProduct.putExtra("position", position);
                        iProduct.putExtra("isRoot", false);
                        startActivity(iProduct);
                    }

                }
            });

        }
        return view;
    }

    /**
     * Always requests page 1 and replaces items with the reply; a null body or an unsuccessful
     * result only hides the spinner and leaves the screen as it was.
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        // Checked again because the retry button calls this method after the offline panel was
        // shown.
        if (Connectivity.isConnected(activity)) {
            CommonAPI commonAPI = RetrofitClient.getClient().create(CommonAPI.class);
            Call<CategoriesItems> call = commonAPI.getSubCategories(id, 1);
            call.enqueue(new Callback<CategoriesItems>() {
                @Override
                public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                    progressBar.setVisibility(View.GONE);

                    if (response.body() != null) {
                        items = response.body();
                        if (items.getIsSucceeded()) {
                            // A null or empty list shows the empty-state panel instead of the
                            // list.
                            if (items.getCategoryModel() == null || items.getCategoryModel().size() < 1) {
                                setUpEmptyItemsLayout();
                            } else {
                                setAdapterList();
                            }
                        }

                    }

                }

                @Override
                public void onFailure(Call<CategoriesItems> call, Throwable t) {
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
     * Fills the shared panel with the no-items image and texts, then fades its parts in one after
     * another: circle at 250 ms, image at 500 ms, both texts at 750 ms. The retry button is not
     * revealed in this state.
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
     * Same staggered reveal as setUpEmptyItemsLayout but with the offline image and texts, plus
     * the retry button at 1000 ms.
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

        // Retry puts every part of the panel back into its hidden starting state, so a second
        // failure can run the fade-ins again, then reloads page 1.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkLayout.setVisibility(View.GONE);
                circle.setVisibility(View.INVISIBLE);
                NetworkImage.setVisibility(View.INVISIBLE);

                stateText.setVisibility(View.INVISIBLE);
                stateDescText.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                getData();
            }
        });

    }

    /**
     * The first data creates the adapter over the items list and attaches it; later calls hand the
     * current list to restart, which happens after a retry reload and after each appended page.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new SubCategoriesAdapter(activity, R.layout.sub_categories_items, items.getCategoryModel(), SubFragment.this);
            gridView.setAdapter(adapter);
        } else {
            adapter.restart(items.getCategoryModel());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * The runnable hides the spinner if a page request is still pending after 7000 ms; every reply
     * or failure in loadMore cancels it first.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar!=null)
                progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * After page 1, a call raises currentPage to 2 and requests page 2. A page with rows clears
     * relatedLoading, so the next call asks for page 3; an empty successful page keeps
     * relatedLoading true, so every later call returns at once and currentPage stays at the last
     * page asked for.
     */
    public void loadMore() {
            if (relatedLoading) {
                return;
            }
            relatedLoading = true;
            // The page number is advanced before the connectivity check. When offline, or when the
            // page does not come back, pageMissed undoes both so the next call asks for it again.
            currentPage += 1;
            if (Connectivity.isConnected(activity)) {
                progressBar.setVisibility(View.VISIBLE);

                handler.postDelayed(runnable, 7000);

                CommonAPI commonAPI = RetrofitClient.getClient().create(CommonAPI.class);
                Call<CategoriesItems> call = commonAPI.getSubCategories(id, currentPage);
                call.enqueue(new Callback<CategoriesItems>() {
                    @Override
                    public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                        handler.removeCallbacks(runnable);
                        if (response.body() != null) {
                            newleyItems = response.body();
                            if (newleyItems.getIsSucceeded()) {
                                // An empty page counts as the end of the list: relatedLoading
                                // stays true and currentPage is not lowered.
                                if (newleyItems.getCategoryModel() == null || newleyItems.getCategoryModel().size() < 1) {
                                    relatedLoading = true;
                                } else {
                                    relatedLoading = false;
                                    // Appends to the same list the adapter was built over, then
                                    // setAdapterList passes that list to restart.
                                    items.getCategoryModel().addAll(newleyItems.getCategoryModel());
                                    setAdapterList();

                                }
                                progressBar.setVisibility(View.GONE);
                            } else pageMissed();
                        } else pageMissed();
                    }

                    @Override
                    public void onFailure(Call<CategoriesItems> call, Throwable t) {
                        handler.removeCallbacks(runnable);
                        pageMissed();
                    }
                });
            } else pageMissed();
    }

    /**
     * A next page that was not loaded: hides the spinner and gives the page back, so paging goes on
     * from it on the next call.
     */
    private void pageMissed() {
        progressBar.setVisibility(View.GONE);
        relatedLoading = false;
        currentPage -= 1;
    }
}
