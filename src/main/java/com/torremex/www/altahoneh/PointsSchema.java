/*
 * Shows the three tier rows (silver, golden, platinum) with their points percentage and discount,
 * using values fetched from the server. onCreate builds the UI, reads the user's stored tier and,
 * if the connectivity check passes, requests the tier conversion values asynchronously. When a
 * non-empty list arrives, setUserTear fills the nine text views and paints them with vertical
 * gradients. The gradients use the color fields that initUI sets, so initUI must run before
 * setUserTear. Back navigation goes through back(), which adds a slide transition, while the
 * toolbar arrow calls finish() directly.
 */
package com.torremex.www.altahoneh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.altahoneh.items.PointSchemaItems;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PointsSchema extends AppCompatActivity {

    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenu;
    private ImageView notification;
    private PointSchemaItems items;
    private ImageView TopTierLogo;
    private TextView SilverPointsText;
    private TextView SilverText;
    private TextView GoldenPointsText;
    private TextView GoldenText;
    private TextView PlatinumText;
    private TextView PlatinumPointsText;
    /**
     * Parsed from the "UserTear" preference in onCreate; stays 0 when that preference is null.
     */
    private int UserTier = 0;
    /**
     * Scratch value reused for all three tier rows in setUserTear, so it only holds the last row's
     * percentage afterwards.
     */
    private double percentage;
    String desc = "";
    private double discount;
    private TextView SilverPointsTextDiscount;
    private TextView GoldenPointsTextDiscount;
    private TextView PlatinumPointsTextDiscount;

    /**
     * Start/end color pairs for each tier. They are set in initUI and read when setUserTear builds
     * the gradients.
     */
    private int SilverStartColor;
    private int SilverEndColor;
    private int GoldenStartColor;
    private int GoldenEndColor;
    private int PlatinumStartColor;
    private int PlatinumEndColor;

    private Shader silverShader;
    private Shader goldenShader;
    private Shader platinumShader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UtilityHelper.getTokens(this); //get authorization

        initUI();

        // The tier is stored as a string preference; a null value skips the parse and leaves
        // UserTier at 0.
        String tear = UtilityHelper.getPref("UserTear", PointsSchema.this);

        if (tear != null) {
            UserTier = Integer.parseInt(tear);
        }
        // The request is made only when Dialogs.isConnectedDialog returns true; otherwise the tier
        // views keep whatever text the layout gives them.
        if(Dialogs.isConnectedDialog(this,false)) {
            CommonAPI commonAPI = RetrofitClient.getClient().create(CommonAPI.class);

            commonAPI.getTierConversionValues().enqueue(new Callback<PointSchemaItems>() {
                @Override
                public void onResponse(Call<PointSchemaItems> call, Response<PointSchemaItems> response) {
                    // The rows are filled only when both a body and a non-empty model list exist,
                    // so an empty response leaves the screen unchanged.
                    if (response.body() != null) {
                        items = response.body();
                        if (items.getPointsSchemaModel() != null && items.getPointsSchemaModel().size() > 0) {
                            setUserTear();
                        }
                    }
                }

                @Override
                public void onFailure(Call<PointSchemaItems> call, Throwable t) {

                }
            });
        }
    }

    private void initUI() {
        // setup crash handling
        // Replaces the process-wide handler, so a crash anywhere in the app from now on goes to
        // this screen's handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), PointsSchema.class, "PointsSchema"));
        // The layout must be set before initControls, because findViewById needs the inflated
        // views and toolbar is used just below.
        setContentView(R.layout.activity_points_schema);
        initControls();
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorPrimary, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.PointsSchema_st));
        }
        // Only "ar" and "en" change the arrow's direction; any other language code or null keeps
        // the drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        // The shared toolbar layout includes a notification icon that this screen hides.
        notification.setVisibility(View.GONE);

        // All three pairs share the same end color and differ only in their start color.
        SilverStartColor = Color.parseColor("#C0C0C0");
        SilverEndColor = Color.parseColor("#585555");
        GoldenStartColor = Color.parseColor("#DAA520");
        GoldenEndColor = Color.parseColor("#585555");
        PlatinumStartColor = Color.parseColor("#d10a0a");
        PlatinumEndColor = Color.parseColor("#585555");
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        TopTierLogo = findViewById(R.id.TopTierLogo);
        SilverPointsText = findViewById(R.id.SilverPointsText);
        SilverText = findViewById(R.id.SilverText);
        GoldenPointsText = findViewById(R.id.GoldenPointsText);
        GoldenText = findViewById(R.id.GoldenText);
        PlatinumText = findViewById(R.id.PlatinumText);
        PlatinumPointsText = findViewById(R.id.PlatinumPointsText);
        SilverPointsTextDiscount = findViewById(R.id.SilverPointsTextDiscount);
        GoldenPointsTextDiscount = findViewById(R.id.GoldenPointsTextDiscount);
        PlatinumPointsTextDiscount = findViewById(R.id.PlatinumPointsTextDiscount);
    }

    /**
     * List entries 0, 1 and 2 are taken in that order as silver, golden and platinum, first for
     * the percentage texts and then for the discount texts.
     */
    private void setUserTear() {
        desc = getResources().getString(R.string.Percentage_st);
        PointSchemaItems.PointsSchemaModel pointsSchemaModel = items.getPointsSchemaModel().get(0);
        // The server fraction is scaled to a percent and truncated by the int cast: 0.125 gives
        // 12.5, shown as "12" followed by the localized Percentage_st text.
        percentage = pointsSchemaModel.getPersentValue() * 100;
        SilverPointsText.setText((int) percentage + " " + desc);
        pointsSchemaModel = items.getPointsSchemaModel().get(1);
        percentage = pointsSchemaModel.getPersentValue() * 100;
        GoldenPointsText.setText((int) percentage + " " + desc);
        pointsSchemaModel = items.getPointsSchemaModel().get(2);
        percentage = pointsSchemaModel.getPersentValue() * 100;
        PlatinumPointsText.setText((int) percentage + " " + desc);

        pointsSchemaModel = items.getPointsSchemaModel().get(0);
        // Discounts use the same scale-and-truncate rule but end with a literal "%": a discount of
        // 0.1 shows as "10%".
        discount = pointsSchemaModel.getDiscount() * 100;
        SilverPointsTextDiscount.setText((int) discount + "%");
        pointsSchemaModel = items.getPointsSchemaModel().get(1);
        discount = pointsSchemaModel.getDiscount() * 100;
        GoldenPointsTextDiscount.setText((int) discount + "%");
        pointsSchemaModel = items.getPointsSchemaModel().get(2);
        discount = pointsSchemaModel.getDiscount() * 100;
        PlatinumPointsTextDiscount.setText((int) discount + "%");

        SilverText.setText(getResources().getText(R.string.TierOne_st));
        GoldenText.setText(getResources().getText(R.string.TierTow_st));
        PlatinumText.setText(getResources().getText(R.string.TierThree_st));

        // Each gradient runs vertically from y=0 to y=text size of its own view, so the start
        // color sits at the top of the glyphs and the end color at the baseline area. CLAMP keeps
        // the end color below that height.
        LinearGradient silverPointsGradient = new LinearGradient(0.f, 0.f, 0.f, SilverPointsText.getPaint().getTextSize(), new int[]{SilverStartColor, SilverEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        LinearGradient goldenPointsGradient = new LinearGradient(0.f, 0.f, 0.f, GoldenPointsText.getPaint().getTextSize(), new int[]{GoldenStartColor, GoldenEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        LinearGradient platinumPointsGradient = new LinearGradient(0.f, 0.f, 0.f, PlatinumPointsText.getPaint().getTextSize(), new int[]{PlatinumStartColor, PlatinumEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);

        LinearGradient silverDiscountGradient = new LinearGradient(0.f, 0.f, 0.f, SilverPointsTextDiscount.getPaint().getTextSize(), new int[]{SilverStartColor, SilverEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        LinearGradient goldenDiscountGradient = new LinearGradient(0.f, 0.f, 0.f, GoldenPointsTextDiscount.getPaint().getTextSize(), new int[]{GoldenStartColor, GoldenEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        LinearGradient platinumDiscountGradient = new LinearGradient(0.f, 0.f, 0.f, PlatinumPointsTextDiscount.getPaint().getTextSize(), new int[]{PlatinumStartColor, PlatinumEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);

        // The three tier-name shaders are kept in fields while the points and discount gradients
        // stay local. Both kinds are built the same way.
        silverShader = new LinearGradient(0.f, 0.f, 0.f, SilverText.getPaint().getTextSize(), new int[]{SilverStartColor, SilverEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        goldenShader = new LinearGradient(0.f, 0.f, 0.f, GoldenText.getPaint().getTextSize(), new int[]{GoldenStartColor, GoldenEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        platinumShader = new LinearGradient(0.f, 0.f, 0.f, PlatinumText.getPaint().getTextSize(), new int[]{PlatinumStartColor, PlatinumEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);

        // Setting the shader on each TextView's paint makes the text draw with the gradient
        // instead of its plain text color.
        SilverText.getPaint().setShader(silverShader);
        SilverPointsText.getPaint().setShader(silverPointsGradient);
        SilverPointsTextDiscount.getPaint().setShader(silverDiscountGradient);

        GoldenText.getPaint().setShader(goldenShader);
        GoldenPointsText.getPaint().setShader(goldenPointsGradient);
        GoldenPointsTextDiscount.getPaint().setShader(goldenDiscountGradient);

        PlatinumText.getPaint().setShader(platinumShader);
        PlatinumPointsText.getPaint().setShader(platinumPointsGradient);
        PlatinumPointsTextDiscount.getPaint().setShader(platinumDiscountGradient);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Runs the normal back behavior first, then applies the Bungee slide-left transition to this
     * activity.
     */
    private void back() {
        super.onBackPressed();
        Bungee.slideLeft(this);
    }

    /**
     * Wrapping the base context routes this activity's view inflation through ViewPump.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
