/*
 * Shows the signed-in user's profile (name, birthdate, mobile number) and links to the address
 * list and to the profile editor. onCreate builds the UI with the data fields hidden, fetches the
 * profile asynchronously and shows a build label. A successful response is stored in items, and
 * setUi then fills the fields and fades them in. The editor is started with request code 1, and
 * onActivityResult refetches the profile when it returns RESULT_OK.
 */
package com.torremex.www.altahoneh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.altahoneh.adresses.MyAddresses;
import com.torremex.www.altahoneh.items.Errors;
import com.torremex.www.altahoneh.items.ProfileItems;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenu;
    private ImageView editProfile;
    private TextView FullNameTextView;
    private TextView MobileTextView;
    private TextView birthdayTextView;
    private ProgressBar progressBar;
    private TextView versionTextView;
    private RelativeLayout MyAddressesLayout;
    /**
     * Null until the first successful profile response; the edit button does nothing until then.
     */
    private ProfileItems items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        UtilityHelper.getTokens(ProfileActivity.this); //get authorization

        getProfile();

        setVersion();

        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MyAddresses instance forward instead
        // of stacking a new one.
        MyAddressesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addIntent = new Intent(ProfileActivity.this, MyAddresses.class);
                addIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(addIntent);
            }
        });

        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items != null) {
                    Intent intent = new Intent(ProfileActivity.this, EditProfile.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // The "" + concatenation turns a null field into the text "null" rather than a
                    // missing extra.
                    intent.putExtra("FirstName", "" + items.getFirstName());
                    intent.putExtra("LastName", "" + items.getLastName());
                    intent.putExtra("Birthdate", "" + items.getBirthDate());
                    intent.putExtra("Country", "" + items.getCountryName());
                    intent.putExtra("CountryId", "" + items.getCountryId());
                    // Request code 1 is what onActivityResult checks to know the editor has
                    // returned.
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    private void setVersion() {
        String version = "";
        // A base URL containing "staging" or "development" appends that word to the label; any
        // other URL leaves the suffix empty.
        if (RetrofitClient.BASE_URL.contains("staging")) {
            version = "staging";
        } else if (RetrofitClient.BASE_URL.contains("development")) {
            version = "development";
        }

        String text = "copyright \u00A9  Sample Apps Ltd 2020 " + "\n" + "Version 1.1.6 " + version + " ";
        versionTextView.setText(text);
    }

    private void getProfile() {
        // Shown here and hidden in both callbacks, so each fetch, including the refetch after
        // editing, shows a spinner until it ends.
        progressBar.setVisibility(View.VISIBLE);
        CommonAPI commonAPI = RetrofitClient.getClient().create(CommonAPI.class);
        commonAPI.getProfileData().enqueue(new Callback<ProfileItems>() {
            @Override
            public void onResponse(Call<ProfileItems> call, Response<ProfileItems> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    // A body with IsSucceeded false is shown through its first error's code and
                    // message only.
                    if (response.body().getIsSucceeded()) {
                        items = response.body();
                        setUi();
                    } else {
                        ErrorUtils.showErrorDialog(new WeakReference<>(ProfileActivity.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                    }
                } else {
                    // A null body is handed to ErrorUtils.parseError, which receives the raw
                    // response so it can read any error content.
                    ErrorUtils.parseError(response, new WeakReference<>(ProfileActivity.this));
                }
            }

            @Override
            public void onFailure(Call<ProfileItems> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Only IOException failures, which Retrofit uses for network problems, bring up
                // the not-connected dialog; other failures just hide the spinner.
                if (t instanceof IOException) {
                    Dialogs.notConnectedDialog(ProfileActivity.this, true);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // A cancelled or failed edit leaves the current profile as shown.
            if (resultCode == Activity.RESULT_OK) {
                getProfile();
            }
        }
    }

    private void initUI() {
        // setup crash handling
        // Replaces the process-wide handler, so later crashes anywhere in the app go to this
        // screen's handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ProfileActivity.class, "ProfileActivity"));
        // setContentView must come before initControls, since the views it looks up only exist
        // after inflation.
        setContentView(R.layout.activity_profile);
        initControls();
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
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
            getSupportActionBar().setTitle(getResources().getString(R.string.MyProfile_st));
        }
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        editProfile.setVisibility(View.VISIBLE);
        // MULTIPLY tints the spinner's indeterminate drawable with colorAccent.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);
        // The data fields stay invisible, not gone, so the layout keeps their space until
        // animateControls reveals them.
        setInvisibility();
    }

    /**
     * Hides exactly the four views that animateControls later shows.
     */
    private void setInvisibility() {
        FullNameTextView.setVisibility(View.INVISIBLE);
        birthdayTextView.setVisibility(View.INVISIBLE);
        MobileTextView.setVisibility(View.INVISIBLE);
        MyAddressesLayout.setVisibility(View.INVISIBLE);
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        editProfile = findViewById(R.id.editProfile);
        FullNameTextView = findViewById(R.id.FullNameTextView);
        birthdayTextView = findViewById(R.id.birthdayTextView);
        MobileTextView = findViewById(R.id.MobileTextView);
        progressBar = findViewById(R.id.progressBar);
        versionTextView = findViewById(R.id.versionTextView);
        MyAddressesLayout = findViewById(R.id.MyAddressesLayout);
    }

    private void setUi() {
        FullNameTextView.setText(items.getFirstName() + " " + items.getLastName());

        // An ISO-like value such as "1990-05-01T00:00:00" gives "1990-05-01"; a value with no 'T'
        // is shown whole.
        if (items.getBirthDate() != null && items.getBirthDate().length() > 1) {
            String birthdate = items.getBirthDate().split("T")[0];
            birthdayTextView.setText(birthdate);
        } else {
            String birthdate = getResources().getString(R.string.Birthdate_st);
            birthdayTextView.setText(birthdate);
            birthdayTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editProfile.performClick();
                }
            });
        }
        // The trailing space is appended even when the number is null, which then shows as "null
        // ".
        MobileTextView.setText(items.getMobileNumber() + " ");
        animateControls();
    }

    /**
     * All four views share the same 250 ms delay, so they appear and fade in together after the
     * data is set.
     */
    private void animateControls() {
        MobileTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                MobileTextView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(MobileTextView);
            }
        }, 250);

        birthdayTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                birthdayTextView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(birthdayTextView);
            }
        }, 250);

        FullNameTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                FullNameTextView.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(FullNameTextView);
            }
        }, 250);

        MyAddressesLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyAddressesLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(MyAddressesLayout);
            }
        }, 250);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Runs the default back handling, then the Bungee slide-left transition; the toolbar arrow
     * uses finish() and skips that transition.
     */
    public void back() {
        super.onBackPressed();
        Bungee.slideLeft(ProfileActivity.this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
