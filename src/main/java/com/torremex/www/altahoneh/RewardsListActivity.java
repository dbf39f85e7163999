/*
 * Lists redeemable rewards page by page and redeems one after a confirmation. getData loads page 1
 * into items. RewardsAdapter.getView calls loadMore as the last rows are drawn, and loadMore
 * appends each further page to items' list before refreshing the adapter. The relatedLoading flag
 * and currentPage are shared across those calls, so only one next-page request runs at a time.
 * Each row's button calls confirmRedeem. That sends guests to the sign-up dialog; other users go
 * on to redeem after they confirm.
 */
package com.torremex.www.altahoneh;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.picasso.Picasso;
import com.torremex.www.altahoneh.items.DefaultResponse;
import com.torremex.www.altahoneh.items.RewardItems;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.Connectivity;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The rewards the user can redeem with points, paged; the adapter asks for the next page near
 * the end. Redeeming is confirmed first; the server refuses with 22 (not enough points) or 23
 * (once only), shown through ErrorUtils.
 */
public class RewardsListActivity extends BaseActivity {

    private CommonAPI apiService;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private MaterialDialog loading;
    /**
     * Set by the page-1 response. Later pages are appended to its RewardModel list instead of
     * replacing it, so that list holds every row fetched so far.
     */
    private RewardItems items;
    /**
     * setAdapterList creates this on first use and reuses it afterwards.
     */
    private RewardsAdapter adapter;
    /**
     * The number of the last page requested. getData always asks for page 1, and loadMore counts
     * up from there.
     */
    private int currentPage = 1;
    /**
     * True while a next page is in flight; stays true once an empty page ends the list.
     */
    private boolean relatedLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        UtilityHelper.getTokens(this);
        initUI();
        getData();
    }

    private void initUI() {
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), RewardsListActivity.class, "RewardsListActivity"));
        setContentView(R.layout.activity_rewards_list);
        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.rewardsListView);
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.emptyText);
        progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorAccent, PorterDuff.Mode.MULTIPLY);

        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.Rewards_st, null);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void getData() {
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // Page 1 is hard-coded, so getData neither reads nor resets currentPage.
            apiService.getRewards(1).enqueue(new Callback<RewardItems>() {
                @Override
                public void onResponse(Call<RewardItems> call, Response<RewardItems> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        // items is stored even when IsSucceeded is false. An adapter, and with it
                        // loadMore, only exists after a successful non-empty first page.
                        items = response.body();
                        if (items.getIsSucceeded()) {
                            // An empty first page shows emptyText and creates no adapter, so
                            // getView, and with it loadMore, never runs.
                            if (items.getRewardModel() != null && items.getRewardModel().size() > 0) {
                                setAdapterList();
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ErrorUtils.showErrorDialog(new WeakReference<>(RewardsListActivity.this), items.getErrors().get(0).getErrorCode(), items.getErrors().get(0).getErrorMessage());
                        }
                    } else {
                        ErrorUtils.parseError(response, new WeakReference<>(RewardsListActivity.this));
                    }
                }

                @Override
                public void onFailure(Call<RewardItems> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    UtilityHelper.showToast(RewardsListActivity.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    private void setAdapterList() {
        // Later calls hand the adapter items.getRewardModel() again through restart, which calls
        // notifyDataSetChanged so the appended rows get drawn.
        if (adapter == null) {
            adapter = new RewardsAdapter(this, items.getRewardModel());
            listView.setAdapter(adapter);
        } else {
            adapter.restart(items.getRewardModel());
        }
    }

    /**
     * Appends the next page to the list held in items, which the first page must have filled.
     */
    public void loadMore() {
        // The flag is set before the request is sent, so calls from further getView passes during
        // the request return at once.
        if (relatedLoading) return;
        relatedLoading = true;
        // Page 1 came from getData, so the first call asks for page 2.
        ++currentPage;
        // This uses Connectivity.isConnected instead of the dialog check, so a next-page attempt
        // shows no dialog.
        if (Connectivity.isConnected(this)) {
            progressBar.setVisibility(View.VISIBLE);
            apiService.getRewards(currentPage).enqueue(new Callback<RewardItems>() {
                @Override
                public void onResponse(Call<RewardItems> call, Response<RewardItems> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null && response.body().getIsSucceeded()) {
                        RewardItems newItems = response.body();
                        // Only a page with at least one row clears the flag. An empty page leaves
                        // it set, and paging stops there.
                        if (newItems.getRewardModel() != null && newItems.getRewardModel().size() >= 1) {
                            relatedLoading = false;
                            // The rows are appended to the first page's list; for example, 10 rows
                            // plus a page of 10 gives 20. setAdapterList then redraws.
                            items.getRewardModel().addAll(newItems.getRewardModel());
                            setAdapterList();
                        }
                    }
                }

                @Override
                public void onFailure(Call<RewardItems> call, Throwable t) {
                    // Only the spinner is hidden; no message appears for a failed next page.
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Guests get the sign-up prompt; others confirm before the points are spent.
     */
    private void confirmRedeem(final RewardItems.RewardModel reward) {
        // A null SessionToken is treated as a guest. No confirmation is shown and nothing is sent.
        if (GlobalConstants.SessionToken == null) {
            Dialogs.signUpDialog(new WeakReference<>(this));
            return;
        }
        // The cost is formatted into RedeemConfirm_st so the user sees the points before agreeing.
        // Only the positive button leads to redeem.
        new MaterialDialog.Builder(this)
                .title(reward.getName())
                .content(getResources().getString(R.string.RedeemConfirm_st, reward.getPoints()))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.Redeem_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        redeem(reward);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void redeem(RewardItems.RewardModel reward) {
        // When the check fails, the method returns before the loading dialog is created.
        if (!Dialogs.isConnectedDialog(this, false)) return;
        loading = Dialogs.initLoadingDialog(this);
        loading.show();
        // Concatenating with "" turns the id into a string for redeemReward.
        apiService.redeemReward("" + reward.getId()).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                loading.dismiss();
                if (response.body() != null) {
                    // On success only a dialog is shown; the rows on this screen stay as they are.
                    if (response.body().getIsSucceeded()) {
                        new MaterialDialog.Builder(RewardsListActivity.this)
                                .title(R.string.app_name)
                                .content(R.string.RedeemDone_st)
                                .contentColor(UiConstants.Colors.colorBlack)
                                .titleColor(UiConstants.Colors.colorBlack)
                                .positiveColor(UiConstants.Colors.colorBlack)
                                .positiveText(R.string.oK_st)
                                .show();
                    } else {
                        // Only the first server error is passed to ErrorUtils.
                        ErrorUtils.showErrorDialog(new WeakReference<>(RewardsListActivity.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                    }
                } else {
                    // A non-2xx response has a null body, so the raw response goes to parseError.
                    ErrorUtils.parseError(response, new WeakReference<>(RewardsListActivity.this));
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                loading.dismiss();
                UtilityHelper.showToast(RewardsListActivity.this, getResources().getString(R.string.SomeWrong_st));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // slideLeft runs after super.onBackPressed has started finishing the activity.
        super.onBackPressed();
        Bungee.slideLeft(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump has to wrap the context here, before onCreate inflates the layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * One row per reward: image, name, description, cost and the redeem button.
     */
    private static class RewardsAdapter extends ArrayAdapter<RewardItems.RewardModel> {
        /**
         * The adapter holds the activity itself, not just a Context, so rows can call
         * confirmRedeem and loadMore on it.
         */
        private RewardsListActivity activity;
        /**
         * getCount, getItem and getView all read this field. That lets restart swap lists without
         * going through ArrayAdapter's add or clear.
         */
        private List<RewardItems.RewardModel> items;

        RewardsAdapter(RewardsListActivity activity, List<RewardItems.RewardModel> items) {
            super(activity, R.layout.rewards_list_items, items);
            this.activity = activity;
            this.items = items;
        }

        /**
         * Replacing the list and calling notifyDataSetChanged makes the ListView query getCount
         * again and redraw its rows.
         */
        void restart(List<RewardItems.RewardModel> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public RewardItems.RewardModel getItem(int position) {
            return items.get(position);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.rewards_list_items, parent, false);
            }
            // The reward is read from the same list getCount measures, so position is always in
            // range.
            final RewardItems.RewardModel reward = items.get(position);
            ImageView rewardImage = convertView.findViewById(R.id.rewardImage);
            ((TextView) convertView.findViewById(R.id.rewardName)).setText(reward.getName());
            ((TextView) convertView.findViewById(R.id.rewardDescription)).setText(reward.getDescription());
            ((TextView) convertView.findViewById(R.id.rewardPoints)).setText(String.format("%s %s", reward.getPoints(), activity.getResources().getString(R.string.Points2_st)));
            Button redeemButton = convertView.findViewById(R.id.redeemButton);
            // The listener is set on every bind, so a recycled row's button always targets the
            // reward it now shows.
            redeemButton.setOnClickListener(v -> activity.confirmRedeem(reward));

            // Picasso cannot load an empty path, so those rows keep the placeholder.
            if (reward.getImageUrl() != null && !reward.getImageUrl().isEmpty()) {
                Picasso.get().load(reward.getImageUrl()).fit().centerCrop().placeholder(R.drawable.place_holder).error(R.drawable.place_holder).into(rewardImage);
            } else {
                Picasso.get().load(R.drawable.place_holder).into(rewardImage);
            }

            // Request the next page when nearing the end of the list
            if (position + 2 >= getCount()) {
                // With 10 rows, drawing position 8 or 9 passes the check (8 + 2 >= 10) and asks
                // for more. getView can run many times per layout pass; relatedLoading lets only
                // the first call send a request.
                activity.loadMore();
            }
            return convertView;
        }
    }
}
