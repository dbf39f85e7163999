/*
 * Shows an invite screen whose button shares a server-supplied text through the system share
 * chooser. onCreate builds the toolbar and hides the logo, button and description. If a connection
 * exists, it asks the server for the text, then schedules the three views to fade in. The reply
 * stores the text in inviteText, which the click handler reads on each press. A press before the
 * reply arrives, or after a failed one, therefore only shows an error toast.
 */
package com.torremex.www.altahoneh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.altahoneh.items.DataResponse;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.Connectivity;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteFriends extends AppCompatActivity {

    //API
    private CommonAPI apiService;
    //UI
    private ImageView logo;
    private Button sendButton;
    private TextView description;
    //Data
    private String inviteText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any request is made. initUI then inflates the layout before
        // animateControls touches any view.
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        initUI();
        UtilityHelper.getTokens(InviteFriends.this);
        animateControls();
        if (Connectivity.isConnected(this)) {
            // Resource id 2 supplies the invite text. A failure or an unsuccessful reply leaves
            // inviteText empty, and the send button then only shows a message.
            apiService.getSystemResource(2).enqueue(new Callback<DataResponse>() {
                @Override
                public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                    if (response.body() != null) {
                        DataResponse dataResponse = response.body();
                        if (dataResponse.getIsSucceeded()) {
                            // getData may return null; the click handler treats null the same as
                            // empty.
                            inviteText = dataResponse.getData();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataResponse> call, Throwable t) {

                }
            });
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inviteText == null || inviteText.isEmpty()) {
                    UtilityHelper.showToast(InviteFriends.this, getResources().getString(R.string.SomeWrong_st));
                    return;
                }
                // Sends plain text through ACTION_SEND via a chooser, so the user picks which app
                // sends the invite.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, inviteText);
                startActivity(Intent.createChooser(shareIntent, "Share Via"));
            }
        });
        animateControls();
    }

    private void initUI() {
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), InviteFriends.class, "InviteFriends"));
        setContentView(R.layout.activity_invite_friends);
        initControls();
        Toolbar toolbar = findViewById(R.id.toolbar);
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        // Arabic mirrors the arrow. Any other value leaves the drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar"))
                materialMenu.setRTLEnabled(true);
            else if (GlobalConstants.UserLanguage.equals("en"))
                materialMenu.setRTLEnabled(false);
        }
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.InviteFriends_st));
        // The toolbar arrow finishes without the transition that back() adds.
        toolbar.setNavigationOnClickListener(view -> finish());

        // Hidden here so animateControls can reveal them. They stay invisible until its delayed
        // runnables run.
        logo.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
        description.setVisibility(View.INVISIBLE);
        Picasso.get().load(R.drawable.splash_logo).into(logo);
    }

    private void initControls() {
        logo = findViewById(R.id.logo);
        description = findViewById(R.id.description);
        sendButton = findViewById(R.id.sendButton);
    }

    /**
     * Each view is revealed by a runnable posted on that view: the logo after 500 ms with a
     * fade-in-down, and the button and description together after 1000 ms with a plain fade-in.
     */
    private void animateControls() {
        logo.postDelayed(new Runnable() {
            public void run() {
                logo.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(logo);
            }
        }, 500);

        sendButton.postDelayed(new Runnable() {
            public void run() {
                sendButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(sendButton);
            }
        }, 1000);

        description.postDelayed(new Runnable() {
            public void run() {
                description.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(description);
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    public void back() {
        // Calls super.onBackPressed so this does not re-enter the override above; Bungee.slideLeft
        // then runs for this exit.
        super.onBackPressed();
        Bungee.slideLeft(InviteFriends.this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
