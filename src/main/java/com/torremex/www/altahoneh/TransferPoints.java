/*
 * Lets the user send loyalty points to another phone number. onCreate builds the screen, defaults
 * the country fields to code +962, wires the phone field and send button, and fetches the current
 * balance into userLoyaltyItems. Pressing send runs validateControls, which normalises the phone
 * number into userPhoneString and parses the amount into pointsToTransfer. setTransferEntity then
 * reads both fields to build the JSON body, so validation must run first. Both network requests
 * share one loading dialog and one 15-second timeout runnable that each callback cancels, and a
 * new intent carrying CallingCode and CountryName replaces the country and code fields.
 */
package com.torremex.www.altahoneh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.altahoneh.items.DataResponse;
import com.torremex.www.altahoneh.items.UserLoyaltyItems;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferPoints extends BaseActivity {

    /**
     * CodeEdit holds the calling code with its leading "+", as set in onCreate and onNewIntent,
     * and validateControls uses its text both to strip and to prepend the code.
     */
    private EditText CountryEdit ,PhoneEdit,CodeEdit,pointsTransfer ;
    private TextView PointsNumber;
    /**
     * userPhoneString is rebuilt on every validation and, once it passes, holds digits only with
     * the calling code, such as "962791234567"; CallingCode is set only in onNewIntent.
     */
    private String CallingCode,userPhoneString,CountryName;
    /**
     * Created during field initialisation on the activity's thread, so the timeout runnable posted
     * here runs on that same thread.
     */
    private Handler handler = new Handler();
    /**
     * Replaced by a new dialog on each request; the callbacks and the timeout dismiss whichever
     * one was created last.
     */
    private MaterialDialog loading;
    private ScrollView scrollContact;
    private Button sendButton;
    private CommonAPI apiService;
    private DataResponse items;
    private Drawer drawer;
    /**
     * Filled by the balance request; validateControls treats a null value as a balance of zero.
     */
    private UserLoyaltyItems userLoyaltyItems;
    /**
     * Written by validateControls and read by setTransferEntity.
     */
    private int pointsToTransfer;
    /**
     * Fires 15 seconds after a request starts unless a callback removes it first. With a loading
     * dialog it dismisses it and shows the error toast; with none it closes the activity.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if(loading!=null) {
                loading.dismiss();
                UtilityHelper.showToast(TransferPoints.this, "Something went wrong Please Try Later");
            }else{
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Retrofit service is built before anything else so both requests below can use it.
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        // initUI inflates the layout and binds the views, so it must run before the setText calls
        // below.
        initUI();

        UtilityHelper.getTokens(TransferPoints.this);


        // Both branches set the code to +962; only the displayed country name depends on the
        // language, the Arabic branch using the escaped literal.
        if("ar".equals(GlobalConstants.UserLanguage)){
            CountryName="\u0627\u0644\u0627\u0631\u062f\u0646";
            CountryEdit.setText(CountryName);
            CodeEdit.setText("+962");
        }else{
            CountryName="Jordan";
            CountryEdit.setText(CountryName);
            CodeEdit.setText("+962");

        }
        setEventHandler();
        // The balance request is sent last, after the views and handlers are ready.
        getUserCurrentPoints();


    }

    private void getUserCurrentPoints(){

        // A request is made only when Dialogs.isConnectedDialog returns true; otherwise the
        // balance text is left as the layout sets it.
        if(Dialogs.isConnectedDialog(this,true)){
            loading = Dialogs.initLoadingDialog(this);
            loading.show();
            // The timeout is posted before the call is enqueued, so any callback can cancel it
            // whenever it arrives.
            handler.postDelayed(runnable, 15000);

            Call<UserLoyaltyItems> call = apiService.getUserLoyaltyData();
            call.enqueue(new Callback<UserLoyaltyItems>() {
                @Override
                public void onResponse(Call<UserLoyaltyItems> call, Response<UserLoyaltyItems> response) {
                    // Cancelling the timeout first keeps it from showing a second toast after this
                    // response has been handled.
                    handler.removeCallbacks(runnable);
                    if (response.body() != null) {
                        userLoyaltyItems = response.body();

                        if (userLoyaltyItems != null){

                            // The balance is shown only when the server reports success; a body
                            // that reports failure gets the same toast as a timeout.
                            if (userLoyaltyItems.getIsSucceeded()) {
                                PointsNumber.setText(String.valueOf(userLoyaltyItems.getBalance()));

                                if(loading!=null){
                                    loading.dismiss();

                                }



                            } else {
                                if(loading!=null){
                                    loading.dismiss();
                                    UtilityHelper.showToast(TransferPoints.this, "Something went wrong Please Try Later");

                                }
                            }
                        }

                    } else if(loading!=null){
                        // An error status, such as 401, comes without a body.
                        loading.dismiss();
                        UtilityHelper.showToast(TransferPoints.this, "Something went wrong Please Try Later");
                    }
                }

                @Override
                public void onFailure(Call<UserLoyaltyItems> call, Throwable t) {
                    // A network failure ends the loading state the same way as a timeout, without
                    // closing the screen.
                    handler.removeCallbacks(runnable);
                    if(loading!=null){
                        loading.dismiss();
                        UtilityHelper.showToast(TransferPoints.this, "Something went wrong Please Try Later");
                    }
                }
            });

        }
    }

    private void setEventHandler() {

        PhoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware enter key or keyboard "done" submits the transfer
                if((event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId==EditorInfo.IME_ACTION_DONE){
                    sendButton.performClick();
                }
                // Returning false leaves the key event to the default handling after the click has
                // been triggered.
                return false;
            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferPoints();
            }
        });
    }

    private void transferPoints(){



            // Connectivity and validation come before the loading dialog and timeout, so a
            // rejected form never shows a loading dialog.
            if(Dialogs.isConnectedDialog(TransferPoints.this,true)){

                if(validateControls()) {
                    loading = Dialogs.initLoadingDialog(TransferPoints.this);
                    loading.show();
                    handler.postDelayed(runnable, 15000);

                    // This depends on userPhoneString and pointsToTransfer having just been set by
                    // validateControls.
                    final RequestBody transferEntity = setTransferEntity();
                    Call<DataResponse> call = apiService.postTransferPoints(transferEntity);
                    call.enqueue(transferHandler);
                }

            }

    }
    /**
     * Both values are sent as JSON strings, for example
     * {"MobileNumber":"+962791234567","TransferBalance":"250"}; the "+" that validation removed is
     * added back here.
     */
    private RequestBody setTransferEntity(){
        try{
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("MobileNumber",( "+"+userPhoneString));
            jsonObject.put("TransferBalance",( "" + pointsToTransfer));

            final MediaType JSON
                    = MediaType.parse("application/json; charset=utf-8");

            return RequestBody.create(JSON, jsonObject.toString());

        }catch (JSONException e){
            return null;
        }
    }

    /**
     * One shared callback instance serves every transfer request.
     */
    private TransferHandler transferHandler = new TransferHandler();

    private class TransferHandler implements Callback<DataResponse> {
        @Override
        public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
            // The timeout is cancelled and the dialog dismissed before the body is inspected, so
            // every response ends the loading state.
            handler.removeCallbacks(runnable);

            if(loading!=null)
                loading.dismiss();

            if(response.body()!=null){
                items = response.body();
                if(items!=null){
                    // On success a non-cancelable dialog appears, and its OK button returns to
                    // Master with CLEAR_TOP, which removes activities above an existing Master in
                    // the task.
                    if((items.getIsSucceeded())){
                        new MaterialDialog.Builder(TransferPoints.this)
                                .title(R.string.app_name)
                                .content(R.string.TransferDoneDesc_st)
                                .contentColor(UiConstants.Colors.colorAccent)
                                .titleColor(UiConstants.Colors.colorAccent)
                                .positiveColor(UiConstants.Colors.colorAccent)
                                .positiveText(R.string.oK_st)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        Intent intent = new Intent(TransferPoints.this, Master.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }

                                })
                                .cancelable(false)
                                .show();
                    }else {


                        // Only the first error's code is checked, and only codes 13 and 12 get a
                        // dialog. Code 13 clears the phone field and code 12 clears the amount;
                        // any other code just closes the loading dialog with no message.
                        if (items.getErrors().get(0).getErrorCode()==13) {
                            new MaterialDialog.Builder(TransferPoints.this)
                                    .title(R.string.TransferError_st)
                                    .content(R.string.YouCantTransferDesc_st)
                                    .contentColor(UiConstants.Colors.colorAccent)
                                    .titleColor(UiConstants.Colors.colorAccent)
                                    .positiveColor(UiConstants.Colors.colorAccent)
                                    .positiveText(R.string.oK_st)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {

                                            PhoneEdit.setText("");
                                            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
                                        }

                                    })
                                    .cancelable(false)
                                    .show();
                        }
                        if (items.getErrors().get(0).getErrorCode()==12) {
                            new MaterialDialog.Builder(TransferPoints.this)
                                    .title(R.string.TransferError_st)
                                    .content(R.string.NotEnoughBalanceDesc_st)
                                    .contentColor(UiConstants.Colors.colorAccent)
                                    .titleColor(UiConstants.Colors.colorAccent)
                                    .positiveColor(UiConstants.Colors.colorAccent)
                                    .positiveText(R.string.oK_st)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            pointsTransfer.setText("");
                                            YoYo.with(Techniques.Shake).playOn(pointsTransfer);
                                            YoYo.with(Techniques.Shake).playOn(PointsNumber);

                                        }

                                    })
                                    .cancelable(false)
                                    .show();
                        }
                    }

                }
            }
        }

        @Override
        public void onFailure(Call<DataResponse> call, Throwable t) {
            // Unlike the balance request, a failed transfer only ends the loading state and shows
            // no toast.
            handler.removeCallbacks(runnable);
            if(loading!=null)
                loading.dismiss();
        }
    }

    /**
     * Returns true only when the country, phone and amount all pass. Each failed check shakes or
     * flags its field and returns false at once, so the later checks are skipped.
     */
    private boolean validateControls(){
        userPhoneString = "";

        userPhoneString = PhoneEdit.getText().toString().trim();

        // An empty country name blocks the transfer before the phone number is examined.
        if (CountryName.matches("")) {
            YoYo.with(Techniques.Shake).playOn(CountryEdit);
            CountryEdit.setError(getResources().getString(R.string.PleaseselectCountry_st));
            return false;

        }

        // Prefixes are stripped in a fixed order: "00" (which stands for "+"), then a single leading
        // 0, then the calling code, then "+". The length guards keep a lone "0" or "+" from being
        // reduced to an empty string here. Instead it is caught below as not a number or as too
        // short.
        if(userPhoneString.length()>2)
            if(userPhoneString.startsWith("00"))
                userPhoneString = userPhoneString.replaceFirst("00", "+");

        // For example "0791234567" becomes "791234567".
        if(userPhoneString.length()>1)
            if(userPhoneString.startsWith("0"))
                userPhoneString = userPhoneString.replaceFirst("0", "");


        // A number typed with its calling code, such as "+962791234567" or "00962791234567", loses
        // the code here, as the code is added once below.
        if(userPhoneString.startsWith(CodeEdit.getText().toString()))
            userPhoneString = userPhoneString.substring(CodeEdit.getText().length());

        // replace removes every "+" in the string, not only the leading one.
        if(userPhoneString.length()>1)
            if(userPhoneString.startsWith("+"))
                userPhoneString = userPhoneString.replace("+", "");


        // Blank input, or input reduced to nothing by the stripping above, only shakes the field
        // and scrolls to it, with no error text.
        if (userPhoneString.matches("")) {
            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
            scrollContact.smoothScrollTo(0, PhoneEdit.getBottom());

            return false;

        }

        // The remaining text must be accepted by SignUp.isLong as digits before its length is
        // checked.
        if(!SignUp.isLong(userPhoneString)){
            PhoneEdit.setError(getResources().getString(R.string.WrongNumbercontainscharacter_st));
            scrollContact.smoothScrollTo(0, PhoneEdit.getBottom());
            return false;
        }

        // The 8 to 12 length range applies to the local part before the calling code is prepended,
        // so "791234567", with 9 digits, passes.
        if (userPhoneString.length() > 12) {
            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
            PhoneEdit.setError(getResources().getString(R.string.WrongNumberTooLong_st));
            scrollContact.smoothScrollTo(0, PhoneEdit.getBottom());

            return false;

        }
        if (userPhoneString.length() < 8) {
            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
            PhoneEdit.setError(getResources().getString(R.string.WrongNumberTooShort_st));
            scrollContact.smoothScrollTo(0, PhoneEdit.getBottom());

            return false;

        }

        // For example "+962" plus "791234567" gives "+962791234567", and the removal below leaves
        // "962791234567".
        userPhoneString = CodeEdit.getText().toString()+ userPhoneString;

        if(userPhoneString.length()>1)
            if(userPhoneString.startsWith("+"))
                userPhoneString = userPhoneString.replace("+", "");


        // An empty amount is rejected before parsing, so parseInt never sees a blank string.
        if (pointsTransfer.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(pointsTransfer);
            scrollContact.smoothScrollTo(0, pointsTransfer.getBottom());


            return false;

        }

        try {
            pointsToTransfer = Integer.parseInt(pointsTransfer.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Too many digits for an int: more than any balance.
            pointsToTransfer = Integer.MAX_VALUE;
        }
        // With no balance loaded, nothing can be transferred.
        int currentBalance = userLoyaltyItems != null ? userLoyaltyItems.getBalance() : 0;

        // A zero or negative amount, or a balance below 1, stops the transfer here before the
        // minimum check.
        if(pointsToTransfer < 1 || currentBalance < 1){
            YoYo.with(Techniques.Shake).playOn(pointsTransfer);
            YoYo.with(Techniques.Shake).playOn(PointsNumber);

            scrollContact.smoothScrollTo(0, pointsTransfer.getBottom());

            return false;
        }

        // Transfers have a minimum of 100 points, so "50" is rejected and "100" passes on to the
        // balance check.
        if(pointsToTransfer < 100){
            scrollContact.smoothScrollTo(0, pointsTransfer.getBottom());
            YoYo.with(Techniques.Shake).playOn(pointsTransfer);
            YoYo.with(Techniques.Shake).playOn(PointsNumber);
            pointsTransfer.setError(getResources().getString(R.string.TransferMinimum_st));
            return false;
        }

        // An amount above the balance, including the Integer.MAX_VALUE used for oversized input,
        // opens a dialog. With a balance of 300 and an amount of 500, OK clears the amount field.
        if(pointsToTransfer > currentBalance){
            new MaterialDialog.Builder(TransferPoints.this)
                    .title(R.string.NotEnoughBalance_st)
                    .content(R.string.NotEnoughBalanceDesc_st)
                    .contentColor(UiConstants.Colors.colorAccent)
                    .titleColor(UiConstants.Colors.colorAccent)
                    .positiveColor(UiConstants.Colors.colorAccent)
                    .positiveText(R.string.oK_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            pointsTransfer.setText("");
                            YoYo.with(Techniques.Shake).playOn(pointsTransfer);
                            YoYo.with(Techniques.Shake).playOn(PointsNumber);

                        }

                    })
                    .cancelable(false)
                    .show();

            return false;
        }

        return true;
    }
    private void initUI() {
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so this handler applies to
        // every thread that has no handler of its own, not only to this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), TransferPoints.class, "TransferPoints"));
        // set layout to content view
        setContentView(R.layout.transfer_points);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        initControls();
        initDrawableMenu();

        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);

        initToolBar(getResources(), R.string.TransferPoints_st, null);

    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        scrollContact = (ScrollView) findViewById(R.id.scrollContact);

        PointsNumber = (TextView) findViewById(R.id.PointsNumber);
        CodeEdit = (EditText) findViewById(R.id.CodeEdit);
        CountryEdit=(EditText) findViewById(R.id.CountryEdit);
        pointsTransfer = (EditText) findViewById(R.id.pointsTransfer);
        PhoneEdit= (EditText) findViewById(R.id.PhoneEdit);
        sendButton = (Button) findViewById(R.id.sendButton);

    }
    @Override
    public void onBackPressed() {
        back();
    }


    public void back() {
        // Back first closes an open drawer; otherwise it performs the default back action followed
        // by a slide-left transition.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
            Bungee.slideLeft(TransferPoints.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents that carry CallingCode update the fields. The code is stored without a "+",
        // which is prepended here, and the cursor moves to the end of the phone text.
        if(intent.hasExtra("CallingCode")){
            CallingCode=  intent.getExtras().getString("CallingCode");
            CountryName = intent.getExtras().getString("CountryName");
            CountryEdit.setText(CountryName);
            CodeEdit.setText("+"+CallingCode);
            PhoneEdit.setSelection(PhoneEdit.getText().toString().length());
        }

    }
}
