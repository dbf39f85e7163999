/*
 * Shows the details of one branch. It reads a title and id from the launching intent, asks the
 * REST client for that branch, and when the callback gets a successful body it fills the text
 * fields, an image pager and the map and dial buttons. The response is kept in the shared `items`
 * field, which setUI, the pager adapter and the click listeners all read, so none of them may run
 * before a response has been stored. The user language decides which way the arrow images and the
 * back icon point.
 */
package com.torremex.www.altahoneh.branches;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.BranchImageModel;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BranchDetails extends AppCompatActivity {

    private ImageView LocationImage, CallImage, rightArrow, leftArrow;
    private TextView txtTitle, txtDescription, OpeningText, AddressText;
    private RtlViewPager mViewPager;
    private String Title, id;
    private ProgressBar progressBar;
    /**
     * One callback instance is handed to the enqueued call; it writes `items` and then drives
     * setUI.
     */
    private GetResolver getResolver = new GetResolver();

    /**
     * Null until GetResolver.onResponse assigns it, and every reader dereferences it without a
     * check.
     */
    private BranchesDetailsItems items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: Title must be read before initUI sets the action bar title, and initUI
        // must assign progressBar before the next line uses it.
        getIntentData();
        UtilityHelper.getTokens(this);
        initUI();
        progressBar.setVisibility(View.VISIBLE);
        // With no connection no request is made, and the progress bar shown above is hidden only
        // inside the callback.
        if (Dialogs.isConnectedDialog(this, true)) {
            RetrofitClient.getClient().create(CommonAPI.class).getBranchDetails(id).enqueue(getResolver);
        }

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index to its page range, so on the last of 3 images, 2 + 1
                // = 3 stays at page 2.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });
    }

    private void initUI() {

        // This is installed process-wide as the default handler, so it covers every thread that
        // has no handler of its own, not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this.getApplicationContext(), BranchDetails.class, "BranchDetails"));
        // The layout must be set before initControls, because findViewById returns null for views
        // that are not yet inflated.
        setContentView(R.layout.activity_branch_details);

        initControls();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(BranchDetails.this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A null language or one other than "ar" or "en" leaves the drawable's default direction.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar"))
                materialMenu.setRTLEnabled(true);
            else if (GlobalConstants.UserLanguage.equals("en"))
                materialMenu.setRTLEnabled(false);
        }
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(Title);

        // These stay hidden until data arrives: setUI fades in the two buttons, and shows the
        // arrows only when there is more than one image.
        LocationImage.setVisibility(View.INVISIBLE);
        CallImage.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.GONE);
        leftArrow.setVisibility(View.GONE);

        // For Arabic only the images are swapped, so leftArrow shows right_arrow. The click
        // handlers do not change, so rightArrow still moves to the next index.
        if (GlobalConstants.UserLanguage != null && GlobalConstants.UserLanguage.equals("ar")) {
            UtilityHelper.ChangeIconColor(leftArrow, getResources().getDrawable(R.drawable.right_arrow), UiConstants.Colors.colorWhite);
            UtilityHelper.ChangeIconColor(rightArrow, getResources().getDrawable(R.drawable.left_arrow), UiConstants.Colors.colorWhite);
        } else {
            UtilityHelper.ChangeIconColor(leftArrow, getResources().getDrawable(R.drawable.left_arrow), UiConstants.Colors.colorWhite);
            UtilityHelper.ChangeIconColor(rightArrow, getResources().getDrawable(R.drawable.right_arrow), UiConstants.Colors.colorWhite);
        }
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);

    }

    private void initControls() {

        LocationImage = findViewById(R.id.LocationImage);
        CallImage = findViewById(R.id.CallImage);
        txtTitle = findViewById(R.id.txtTitle);
        txtDescription = findViewById(R.id.txtDescription);
        OpeningText = findViewById(R.id.OpeningText);
        AddressText = findViewById(R.id.AddressText);

        mViewPager = findViewById(R.id.pager);
        rightArrow = findViewById(R.id.rightArrow);
        leftArrow = findViewById(R.id.leftArrow);
        progressBar = findViewById(R.id.progressBar);

    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            Title = intent.getExtras().getString("Title");
            id = intent.getExtras().getString("id");
        }
    }

    /**
     * Called only after a successful response, so `items` is non-null here.
     */
    private void setUI() {

        // When the server sends no image list, one entry with id -1 and an empty URL is put in.
        // The pager then has one page that shows the placeholder drawable, and since the size is 1
        // the arrows stay hidden.
        if (items.getBranchImageModel() == null) {
            BranchImageModel branchImageModel = new BranchImageModel();
            branchImageModel.setId(-1);
            branchImageModel.setImageUrl("");
            List<BranchImageModel> branchImageModelList = new ArrayList<>();
            branchImageModelList.add(branchImageModel);
            items.setBranchImageModel(branchImageModelList);
        }

        // Attach a PagerAdapter to the ViewPager.
        CustomPagerAdapter mPagerAdapter = new CustomPagerAdapter(this);
        mViewPager.setAdapter(mPagerAdapter);

        // After the step above the list is never null, so only the size counts: 3 images show both
        // arrows, 1 image shows none.
        if (items.getBranchImageModel() != null && items.getBranchImageModel().size() > 1) {
            rightArrow.setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.VISIBLE);
        }

        txtTitle.setText(items.getName());
        txtDescription.setVisibility(View.VISIBLE);
        txtDescription.setText(items.getDescription());
        OpeningText.setText(items.getOpeningHours());
        AddressText.setText(items.getAddress());

        LocationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://maps.google.com/maps?q=loc:" + items.getLatitude() + "," + items.getLongitude() + " (" + items.getName() + ")";
                // The URL is an argument, not the format string, so a percent sign in the name or
                // coordinates stays as it is.
                String mapsUrl = String.format(Locale.ENGLISH, "%s", url);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(mapsUrl));
                startActivity(intent);

            }

        });
        CallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed. A null mobile number does nothing.
                if (items.getMobile() != null) {
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                    phoneIntent.setData(Uri.parse("tel:" + items.getMobile()));
                    startActivity(phoneIntent);
                }
            }
        });

        // Both buttons become visible together 500 ms after the data is shown, fading in from
        // opposite sides.
        LocationImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocationImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(LocationImage);
            }
        }, 500);

        CallImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                CallImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(CallImage);
            }
        }, 500);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bungee.slideLeft(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * An inner class, so it reads the activity's `items`. getCount depends on setUI having made
     * sure the image list is not null.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;
        /**
         * Overwritten on every instantiateItem, so these hold only the views of the page built
         * most recently, not the current page.
         */
        ImageView imageView;
        ProgressBar progressBar;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.getBranchImageModel().size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
            imageView = itemView.findViewById(R.id.imageView);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);

            // A non-empty URL is loaded with the placeholder shown while it loads. A null or empty
            // URL, as in the -1 entry, loads the placeholder drawable itself.
            if (items.getBranchImageModel().get(position).getImageUrl() != null && !items.getBranchImageModel().get(position).getImageUrl().isEmpty()) {
                Picasso.get().load(items.getBranchImageModel().get(position).getImageUrl()).placeholder(R.drawable.long_place_holder).into(imageView);
            } else {
                Picasso.get().load(R.drawable.long_place_holder).into(imageView);
            }
            // The inflated view is both added and returned as the page key, which lets
            // isViewFromObject match it by identity.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast assumes the root of pager_item is a RelativeLayout; any other root type
            // would throw ClassCastException here.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * On Android, Retrofit delivers these callbacks on the main thread, so they can touch views
     * directly.
     */
    class GetResolver implements Callback<BranchesDetailsItems> {

        @Override
        public void onResponse(Call<BranchesDetailsItems> call, Response<BranchesDetailsItems> response) {
            progressBar.setVisibility(View.GONE);
            // Retrofit leaves the body null for non-2xx responses, and parseError then handles the
            // error body.
            if (response.body() != null) {
                items = response.body();
                // A body with the success flag false is shown by its first error only, so this
                // expects the errors list to be non-empty.
                if (items.getIsSucceeded()) {
                    setUI();
                } else {
                    ErrorUtils.showErrorDialog(new WeakReference<Context>(BranchDetails.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                }
            } else {
                ErrorUtils.parseError(response, new WeakReference<Context>(BranchDetails.this));
            }
        }

        @Override
        public void onFailure(Call<BranchesDetailsItems> call, Throwable t) {
            // Reached on network or conversion failure. The buttons stay hidden and only a toast
            // is shown.
            progressBar.setVisibility(View.GONE);
            UtilityHelper.showToast(BranchDetails.this, getResources().getString(R.string.SomeWrong_st));
        }
    }

}
