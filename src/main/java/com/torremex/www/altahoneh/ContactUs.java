/*
 * Fetches the contact record when the screen opens and fills three text views, then lets the user
 * post a message. onCreate builds the API service and calls UtilityHelper.getTokens before initUI
 * and getContactInfo. The send button runs sendMessage, which validates the fields, checks
 * connectivity, shows a modal loading dialog and posts the JSON that setMessageEntity builds. The
 * send listener is bound in initUI, before the contact request starts. A send can therefore
 * overlap the first load; the two requests share only the views.
 */
package com.torremex.www.altahoneh;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.altahoneh.items.ContactUsItems;
import com.torremex.www.altahoneh.items.DataResponse;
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

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the shop's phone, e-mail and address, and sends the signed-in user's message with a
 * reply e-mail address.
 */
public class ContactUs extends BaseActivity {

    private CommonAPI apiService;
    private ScrollView scrollContact;
    private TextView phoneText, emailText, addressText;
    private EditText emailEdit, messageEdit;
    private Button sendButton;
    private ProgressBar progressBar;
    /**
     * A new dialog is built for each send and kept in a field so both callbacks can dismiss it.
     */
    private MaterialDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        // This is called before initUI and before any request is built, so whatever it sets up is
        // in place for both requests.
        UtilityHelper.getTokens(this);
        initUI();
        getContactInfo();
    }

    private void initUI() {
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ContactUs.class, "ContactUs"));
        setContentView(R.layout.activity_contact_us);
        // Keeps the keyboard closed when the window first takes focus, so emailEdit does not open
        // it on arrival.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbar = findViewById(R.id.toolbar);
        scrollContact = findViewById(R.id.scrollContact);
        phoneText = findViewById(R.id.phoneText);
        emailText = findViewById(R.id.emailText);
        addressText = findViewById(R.id.addressText);
        emailEdit = findViewById(R.id.emailEdit);
        messageEdit = findViewById(R.id.messageEdit);
        sendButton = findViewById(R.id.sendButton);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorAccent, PorterDuff.Mode.MULTIPLY);

        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.ContactUs_st, null);
        toolbar.setNavigationOnClickListener(v -> finish());

        // The listener is bound before getContactInfo starts, so a send can begin while the
        // contact record is still loading.
        sendButton.setOnClickListener(v -> sendMessage());
    }

    private void getContactInfo() {
        if (Dialogs.isConnectedDialog(this, false)) {
            progressBar.setVisibility(View.VISIBLE);
            apiService.getContactInfo().enqueue(new Callback<ContactUsItems>() {
                @Override
                public void onResponse(Call<ContactUsItems> call, Response<ContactUsItems> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        ContactUsItems items = response.body();
                        if (items.getIsSucceeded()) {
                            // Values are shown as received. setText with null leaves a view empty
                            // rather than keeping the layout's text.
                            phoneText.setText(items.getMobileNumber());
                            emailText.setText(items.getEmail());
                            addressText.setText(items.getAddress());
                        } else {
                            // Only the first error in the response's list is shown.
                            ErrorUtils.showErrorDialog(new WeakReference<>(ContactUs.this), items.getErrors().get(0).getErrorCode(), items.getErrors().get(0).getErrorMessage());
                        }
                    } else {
                        ErrorUtils.parseError(response, new WeakReference<>(ContactUs.this));
                    }
                }

                @Override
                public void onFailure(Call<ContactUsItems> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    UtilityHelper.showToast(ContactUs.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    /**
     * The e-mail must be valid and the message not blank; the first failing field shakes.
     */
    private boolean validateControls() {
        // Fields are checked from top to bottom and the method returns at the first failure. An
        // empty message is not flagged while the e-mail is still invalid.
        if (!UtilityHelper.isEmailValid(emailEdit.getText().toString().trim())) {
            YoYo.with(Techniques.Shake).playOn(emailEdit);
            emailEdit.setError(getResources().getString(R.string.InvalidEmail_st));
            // Scrolls until the field's top edge reaches the scroll position, bringing the failing
            // field into view.
            scrollContact.smoothScrollTo(0, emailEdit.getTop());
            return false;
        }
        // After trimming, a message of only spaces has length 0 and fails. Unlike the e-mail
        // field, this one only shakes and gets no error text.
        if (messageEdit.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(messageEdit);
            scrollContact.smoothScrollTo(0, messageEdit.getTop());
            return false;
        }
        return true;
    }

    private void sendMessage() {
        // The || short-circuits. Invalid input returns before the connectivity dialog can appear,
        // and the loading dialog is only created once both checks pass.
        if (!validateControls() || !Dialogs.isConnectedDialog(this, false)) return;
        loading = Dialogs.initLoadingDialog(this);
        loading.show();
        // The request body is built at call time from the current text of both fields.
        apiService.sendContactMessage(setMessageEntity()).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                // The dialog is dismissed first in both callbacks, so it does not outlive the
                // request.
                loading.dismiss();
                if (response.body() != null) {
                    if (response.body().getIsSucceeded()) {
                        // Only the message is cleared; the e-mail stays filled for the next send.
                        messageEdit.setText("");
                        new MaterialDialog.Builder(ContactUs.this)
                                .title(R.string.ContactUs_st)
                                .content(R.string.MessageSent_st)
                                .contentColor(UiConstants.Colors.colorBlack)
                                .titleColor(UiConstants.Colors.colorBlack)
                                .positiveColor(UiConstants.Colors.colorBlack)
                                .positiveText(R.string.oK_st)
                                .show();
                    } else {
                        ErrorUtils.showErrorDialog(new WeakReference<>(ContactUs.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                    }
                } else {
                    // A non-2xx response has a null body, so the raw response goes to parseError.
                    ErrorUtils.parseError(response, new WeakReference<>(ContactUs.this));
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                loading.dismiss();
                // On failure both fields keep what the user typed, so they can send again.
                UtilityHelper.showToast(ContactUs.this, getResources().getString(R.string.SomeWrong_st));
            }
        });
    }

    /**
     * Returns null on a JSON error.
     */
    private RequestBody setMessageEntity() {
        try {
            // Both values are trimmed before they are put: " Hi there " is sent as "Hi there"
            // under "Message".
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Email", emailEdit.getText().toString().trim());
            jsonObject.put("Message", messageEdit.getText().toString().trim());
            // OkHttp encodes the string with the charset named in the media type, here UTF-8.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // slideLeft runs after super.onBackPressed has started finishing the activity.
        Bungee.slideLeft(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump has to wrap the context here, before the layout is inflated in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
