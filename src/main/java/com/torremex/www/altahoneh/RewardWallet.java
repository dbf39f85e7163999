/*
 * Shows a read-only list of redeemed rewards and gives its caller a result code saying what to do
 * next. onCreate prints the balance from the intent, then getData fetches the redemptions and
 * either fills a WalletAdapter or reveals emptyText. The exits set different results before
 * finishing. The browse button sets RESULT_OK. The back key and the toolbar arrow both go through
 * back() and set RESULT_REFRESH. No row listener is set; WalletAdapter only formats each Datum.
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

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.picasso.Picasso;
import com.torremex.www.altahoneh.items.RedemptionRewardsModel;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The rewards the user has redeemed, under the balance MyPoints passes as "CurrentPoints". It
 * answers MyPoints' request 2: RESULT_OK (browse the rewards) makes MyPoints refresh and open
 * RewardsListActivity, result 1 (leaving) makes it only refresh.
 */
public class RewardWallet extends BaseActivity {

    /**
     * The result MyPoints reads as "refresh only".
     */
    static final int RESULT_REFRESH = 1;

    private CommonAPI apiService;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView emptyText, balanceText;
    private Button browseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        UtilityHelper.getTokens(this);
        initUI();
        // A missing extra reads as 0, so the balance shows 0 instead of failing. The balance is
        // not re-read from the server on this screen.
        balanceText.setText(getResources().getString(R.string.YourBalance_st, getIntent().getIntExtra("CurrentPoints", 0)));
        getData();
    }

    private void initUI() {
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), RewardWallet.class, "RewardWallet"));
        setContentView(R.layout.activity_reward_wallet);
        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.walletListView);
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.emptyText);
        balanceText = findViewById(R.id.balanceText);
        browseButton = findViewById(R.id.browseButton);
        progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorAccent, PorterDuff.Mode.MULTIPLY);

        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.MyRewards_st, null);
        // The arrow goes through back() instead of finish() so it sets the same result as the back
        // key.
        toolbar.setNavigationOnClickListener(v -> back());

        browseButton.setOnClickListener(v -> {
            // RESULT_OK is -1, which is distinct from RESULT_REFRESH (1) and RESULT_CANCELED (0).
            // setResult must come before finish for the caller to receive it. This exit plays no
            // slide transition.
            setResult(RESULT_OK);
            finish();
        });
    }

    private void getData() {
        if (Dialogs.isConnectedDialog(this, false)) {
            progressBar.setVisibility(View.VISIBLE);
            apiService.getRedemptionRewards().enqueue(new Callback<RedemptionRewardsModel>() {
                @Override
                public void onResponse(Call<RedemptionRewardsModel> call, Response<RedemptionRewardsModel> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        RedemptionRewardsModel items = response.body();
                        if (items.getIsSucceeded()) {
                            // A null list and an empty list are treated alike: both reveal
                            // emptyText and leave the ListView without an adapter.
                            if (items.getData() != null && items.getData().size() > 0) {
                                listView.setAdapter(new WalletAdapter(RewardWallet.this, items.getData()));
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ErrorUtils.showErrorDialog(new WeakReference<>(RewardWallet.this), items.getErrors().get(0).getErrorCode(), items.getErrors().get(0).getErrorMessage());
                        }
                    } else {
                        ErrorUtils.parseError(response, new WeakReference<>(RewardWallet.this));
                    }
                }

                @Override
                public void onFailure(Call<RedemptionRewardsModel> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    UtilityHelper.showToast(RewardWallet.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Leaving by back or the toolbar arrow asks MyPoints only to refresh.
     */
    public void back() {
        // RESULT_REFRESH equals Activity.RESULT_FIRST_USER (1), so the caller can tell it apart
        // from the platform's OK and CANCELED codes.
        setResult(RESULT_REFRESH);
        finish();
        // slideLeft runs after finish has marked the activity as finishing.
        Bungee.slideLeft(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * One row per redeemed reward: image, name, its code and when it was redeemed.
     */
    private static class WalletAdapter extends ArrayAdapter<RedemptionRewardsModel.Datum> {
        /**
         * Held for inflating rows and reading string resources.
         */
        private Context context;

        WalletAdapter(Context context, List<RedemptionRewardsModel.Datum> items) {
            // The list goes to ArrayAdapter, whose getCount and getItem this adapter uses
            // unchanged.
            super(context, R.layout.reward_wallet_items, items);
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled row keeps its old contents until the code below sets every field,
            // including the image.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.reward_wallet_items, parent, false);
            }
            RedemptionRewardsModel.Datum reward = getItem(position);
            ImageView rewardImage = convertView.findViewById(R.id.rewardImage);
            ((TextView) convertView.findViewById(R.id.rewardName)).setText(reward.getName());
            ((TextView) convertView.findViewById(R.id.rewardCode)).setText(reward.getCode());
            // The server date looks like "2018-03-05T13:19:53.307"; only the day is shown.
            String date = reward.getRedemptionDate();
            // For "2018-03-05T13:19:53.307", indexOf("T") is 10 and substring(0, 10) keeps
            // "2018-03-05". A date without a T is shown whole.
            if (date != null && date.contains("T")) date = date.substring(0, date.indexOf("T"));
            ((TextView) convertView.findViewById(R.id.redeemedDate)).setText(context.getResources().getString(R.string.RedeemedOn_st, date));

            // A null or empty URL loads the placeholder resource directly. Loading into the
            // ImageView replaces any pending request for it from a recycled row.
            if (reward.getImageUrl() != null && !reward.getImageUrl().isEmpty()) {
                // fit waits until the ImageView is measured and resizes to it; centerCrop then
                // crops to that size.
                Picasso.get().load(reward.getImageUrl()).fit().centerCrop().placeholder(R.drawable.place_holder).error(R.drawable.place_holder).into(rewardImage);
            } else {
                Picasso.get().load(R.drawable.place_holder).into(rewardImage);
            }
            return convertView;
        }
    }
}
