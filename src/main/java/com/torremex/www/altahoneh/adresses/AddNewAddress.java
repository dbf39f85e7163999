/*
 * Lets the user create, edit or delete a customer address by combining a map-picked location,
 * free-text details, an optional building number, a label (Home, Office or a custom name) and a
 * city chosen from a list loaded from the server. onCreate builds the views, wires the listeners,
 * reads the launching intent to decide between add and edit mode, and then requests the city list;
 * in add mode it also opens MapActivity at once. MapActivity returns the coordinates and a
 * readable address through onActivityResult. Save validates the form, builds a JSON body and sends
 * it to the add or update endpoint. Any successful save or delete returns RESULT_OK and finishes.
 * The requests share one loading dialog and one 15-second timeout runnable.
 */
package com.torremex.www.altahoneh.adresses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.altahoneh.BaseActivity;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.CityItems;
import com.torremex.www.altahoneh.items.DataResponse;
import com.torremex.www.altahoneh.items.Errors;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewAddress extends BaseActivity {
    private MaterialSpinner CitySpinner;
    private TextView AddressTextView, deleteAddress;
    /**
     * Request code for MapActivity, matched again in onActivityResult.
     */
    private int PLACE_PICKER_REQUEST = 1;
    private ImageView MapImageView;
    private Button saveButton;
    /**
     * Empty strings mean no location has been picked yet; validateControls rejects the form until
     * both are filled from the map result or the edit intent.
     */
    private String latitude = "", longitude = "";
    private EditText addressName, addressDetails, BuildingNom;
    private ScrollView scrollview;
    private RadioGroup addressLabelRG;
    private AppCompatRadioButton homeRB, officeRB, otherRB;
    private CommonAPI apiService;
    /**
     * One loading dialog is shared by every request; each request dismisses any previous instance
     * before creating a new one.
     */
    private MaterialDialog loading;
    private Handler handler = new Handler();
    private int ariaFlag = 5;
    private boolean isEdit = false;
    /**
     * Server id of the address being edited, kept as the intent's string and parsed to an int only
     * when deleting.
     */
    private String Id = "";
    /**
     * Holds the hint text at index 0 followed by the city names, so each spinner position is one
     * higher than the matching index in getCitiesList().
     */
    private ArrayList<String> cityNames = new ArrayList<>();
    private CityItems cityItems;
    /**
     * -1 means no city is selected, and validateControls refuses to save in that state.
     */
    private int CityId = -1;
    /**
     * Timeout fallback shared by all requests: each request posts it for 15 s and both of its
     * callbacks remove it. If it fires first, the dialog closes and a generic error toast appears,
     * but the call is not cancelled, so its callback can still run afterwards.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (loading != null) {
                loading.dismiss();
            }

            UtilityHelper.showToast(AddNewAddress.this, getResources().getString(R.string.SomeWrong_st));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. setEvents checks Home by default, and getIntentData then overrides
        // that with the stored label. getIntentData also sets CityId before initCitySpinner's
        // response uses it to preselect the city.
        initUI();
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        setEvents();
        getIntentData();
        initCitySpinner();
        if (isEdit) {
            deleteAddress.setVisibility(View.VISIBLE);
        } else {
            deleteAddress.setVisibility(View.GONE);
            // In add mode, clicking the map icon programmatically sends the user straight to pick
            // a location.
            MapImageView.performClick();
        }


    }

    private void setEvents() {
        // Save runs validateControls first and then chooses the update or add endpoint by isEdit.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateControls()) {
                    if (isEdit) {
                        updateAddress();
                    } else {
                        addNewAddress();
                    }
                }
            }
        });
        MapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddNewAddress.this, MapActivity.class);
                // REORDER_TO_FRONT brings an existing MapActivity instance in the task forward
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // Only edit mode hands the current coordinates to the map. The string
                // concatenation turns a null coordinate into the text null.
                if (isEdit) { //start from edit
                    intent.putExtra("Edit", "Edit");

                    intent.putExtra("Latitude", "" + latitude);
                    intent.putExtra("Longitude", "" + longitude);

                }
                startActivityForResult(intent, PLACE_PICKER_REQUEST);
            }
        });
        // Home and Office write their localized label into the name field and hide it, so that
        // label is what gets saved as Name. Other clears the field and shows it for a custom name,
        // which validateControls requires to be at least 3 characters.
        addressLabelRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.homeRB:
                        addressName.setVisibility(View.GONE);
                        addressName.setText(getResources().getString(R.string.AddressHome_st));
                        break;
                    case R.id.officeRB:
                        addressName.setText(getResources().getString(R.string.AddressOffice_st));
                        addressName.setVisibility(View.GONE);
                        break;
                    case R.id.otherRB:
                        addressName.setText("");
                        addressName.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
        // Runs after the listener is registered, so the listener fires and the hidden name field
        // already holds the Home label in add mode.
        addressLabelRG.check(R.id.homeRB);

        deleteAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation dialog; only the positive button triggers the delete request, and
                // the negative button just closes the dialog.
                new MaterialDialog.Builder(AddNewAddress.this)
                        .title(R.string.deleteAddress_st)
                        .content(R.string.deleteAddressDesc_st)
                        .contentColor(UiConstants.Colors.colorBlack)
                        .titleColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeColor(UiConstants.Colors.colorBlack)
                        .positiveText(R.string.Yes_st)
                        .negativeText(R.string.No_st)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                deleteAddressById();
                            }
                        }).show();
            }
        });
    }

    private void deleteAddressById() {
        // Unlike add and update, delete shows no loading dialog and has no timeout. Success needs
        // a non-null body with IsSucceeded; anything else shows a generic toast.
        apiService.deleteCustomerAddress(Integer.parseInt(Id)).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                if (response.body() != null && response.body().getIsSucceeded()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(AddNewAddress.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                // The appended "!" keeps the log text non-empty even when the throwable has no
                // message.
                Log.e("Delete", t.getMessage()+"!");
                Toast.makeText(AddNewAddress.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void addNewAddress() {
        // The body is built before the connectivity check. setAddressEntity returns null if JSON
        // building fails.
        RequestBody body = setAddressEntity();
        // Nothing is sent unless the connectivity check returns true.
        if (Dialogs.isConnectedDialog(AddNewAddress.this, false)) {

            if (loading != null) {
                loading.dismiss();
            }
            loading = Dialogs.initLoadingDialog(AddNewAddress.this);
            loading.show();
            handler.postDelayed(runnable, 15000L);
            apiService.addNewAddress(body).enqueue(new Callback<DataResponse>() {
                @Override
                public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                    // Both callbacks cancel the timeout and close the dialog before handling the
                    // outcome, so the timeout toast does not also appear.
                    handler.removeCallbacks(runnable);
                    if (loading != null) {
                        loading.dismiss();
                    }

                    // There are three outcomes. A successful body finishes with RESULT_OK. A body
                    // with IsSucceeded false shows the first entry of its error list. A missing
                    // body, as with a non-2xx response, goes to ErrorUtils.parseError.
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ErrorUtils.showErrorDialog(new WeakReference<>(AddNewAddress.this),
                                    (response.body().getErrors().get(0)).getErrorCode(), (response.body().getErrors().get(0)).getErrorMessage());
                        }

                    } else {
                        ErrorUtils.parseError(response, new WeakReference<>(AddNewAddress.this));
                    }
                }

                @Override
                public void onFailure(Call<DataResponse> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    if (loading != null) {
                        loading.dismiss();
                    }
                    UtilityHelper.showToast(AddNewAddress.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }


    }


    private void updateAddress() {
        // Mirrors addNewAddress except for the endpoint; because isEdit is true here,
        // setAddressEntity also puts the Id into the body.
        RequestBody body = setAddressEntity();
        if (Dialogs.isConnectedDialog(AddNewAddress.this, false)) {


            if (loading != null) {
                loading.dismiss();
            }
            loading = Dialogs.initLoadingDialog(AddNewAddress.this);
            loading.show();
            handler.postDelayed(runnable, 15000L);
            apiService.updateAddress(body).enqueue(new Callback<DataResponse>() {
                @Override
                public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                    handler.removeCallbacks(runnable);
                    if (loading != null) {
                        loading.dismiss();
                    }
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ErrorUtils.showErrorDialog(new WeakReference<>(AddNewAddress.this),
                                    (response.body().getErrors().get(0)).getErrorCode(), (response.body().getErrors().get(0)).getErrorMessage());
                        }
                    } else {
                        ErrorUtils.parseError(response, new WeakReference<>(AddNewAddress.this));
                    }
                }

                @Override
                public void onFailure(Call<DataResponse> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    if (loading != null) {
                        loading.dismiss();
                    }

                    Log.e("updateAddress", "onFailure =" + t.getMessage());
                    UtilityHelper.showToast(AddNewAddress.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }

    }


    /**
     * Edit mode is triggered only by the presence of the "Edit" extra; without it, every field
     * keeps its add-mode default.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.hasExtra("Edit")) {
            isEdit = true;
            // The same Details extra fills both the read-only address line and the editable
            // details field.
            AddressTextView.setText(intent.getStringExtra("Details"));
            addressDetails.setText(intent.getStringExtra("Details"));
            Id = intent.getStringExtra("Id");
            latitude = intent.getStringExtra("Latitude");
            longitude = intent.getStringExtra("Longitude");
            // The building number is shown only when the extra is neither empty nor the literal
            // text "null".
            if(!intent.getStringExtra("BuildingNumber").matches("") && !intent.getStringExtra("BuildingNumber").equals("null")){
                BuildingNom.setText(intent.getStringExtra("BuildingNumber"));
            }

            // This local variable shadows the EditText field, which is why the custom name below
            // is written through this.addressName.
            String addressName = intent.getStringExtra("Name");
            if (addressName != null) {

                // The saved name is compared with the Home and Office labels in both Arabic and
                // English, so a label saved under either language reselects its button. Any other
                // name is treated as a custom name.
                if (UtilityHelper.getStringByLocal(this, R.string.AddressHome_st, "ar").equals(addressName)
                        || UtilityHelper.getStringByLocal(this, R.string.AddressHome_st, "en").equals(addressName)) {
                    addressLabelRG.check(R.id.homeRB);
                } else if (UtilityHelper.getStringByLocal(this, R.string.AddressOffice_st, "ar").equals(addressName)
                        || UtilityHelper.getStringByLocal(this, R.string.AddressOffice_st, "en").equals(addressName)) {
                    addressLabelRG.check(R.id.officeRB);
                } else {
                    // Checking Other fires the listener, which clears the name field, so the saved
                    // name must be written after the check and not before.
                    addressLabelRG.check(R.id.otherRB);
                    this.addressName.setText(intent.getStringExtra("Name"));

                }
            }

            // Kept for seCityAdapterList, which preselects the city once the list arrives; -1 if
            // the extra is absent.
            CityId = intent.getIntExtra("CityId", -1);
            saveButton.setText(getResources().getString(R.string.Update_st));
            getSupportActionBar().setTitle(getResources().getString(R.string.UpdateAddress_st));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or unrelated result leaves the previous coordinates and text untouched.
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK) {

            latitude = data.getStringExtra("Latitude");
            longitude = data.getStringExtra("Longitude");
            // The map's address overwrites whatever was typed in the details field.
            String address = data.getStringExtra("GlobalAddress");
            addressDetails.setText(address);
            AddressTextView.setText(address);

        }
    }


    private void initUI() {
        //Hiding keyboard when activity starts
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Replaces the process-wide default uncaught exception handler each time this activity is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), AddNewAddress.class, "AddNewAddress"));

        setContentView(R.layout.activity_add_new_address);
        initControls();
        // materialMenu and toolbar are inherited from BaseActivity. RTL is turned on for Arabic,
        // off for English, and left unchanged for any other language or a null value.
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // The navigation button closes the screen without setting a result.
        initToolBar(getResources(), R.string.AddNewAddress_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initControls() {
        addressName = (EditText) findViewById(R.id.addressName);
        addressDetails = (EditText) findViewById(R.id.addressDetails);

        CitySpinner = (MaterialSpinner) findViewById(R.id.CitySpinner);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        saveButton = (Button) findViewById(R.id.saveButton);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        AddressTextView = (TextView) findViewById(R.id.AddressTextView);
        MapImageView = (ImageView) findViewById(R.id.MapImageView);
        BuildingNom = (EditText) findViewById(R.id.BuildingNom);
        deleteAddress = (TextView) findViewById(R.id.deleteAddress);
        UtilityHelper.tintWidget(addressName, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(addressDetails, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(BuildingNom, UiConstants.Colors.colorBlack);
        addressLabelRG = (RadioGroup) findViewById(R.id.addressLabelRG);
        homeRB = (AppCompatRadioButton) findViewById(R.id.homeRB);
        officeRB = (AppCompatRadioButton) findViewById(R.id.officeRB);
        otherRB = (AppCompatRadioButton) findViewById(R.id.otherRB);

        // The building number input is limited by the filter UtilityHelper provides for
        // English/Arabic letters with numbers.
        BuildingNom.setFilters(new InputFilter[]{UtilityHelper.getEditTextFilterENARWithNumbers()});

    }

    private void initCitySpinner() {
        // Unlike the save calls, this check is called with true.
        if (Dialogs.isConnectedDialog(AddNewAddress.this, true)) {
            if (loading != null) {
                loading.dismiss();
            }
            loading = Dialogs.initLoadingDialog(AddNewAddress.this);
            loading.show();
            handler.postDelayed(runnable, 15000L);
            // Cities are requested for the fixed country id "113".
            apiService.getCitiesByCountryId("113").enqueue(new Callback<CityItems>() {
                @Override
                public void onResponse(Call<CityItems> call, Response<CityItems> response) {
                    handler.removeCallbacks(runnable);
                    if (loading != null) {
                        loading.dismiss();
                    }
                    if (response.body() != null) {
                        cityItems = response.body();
                        // The cities are used only when the request succeeded and returned at
                        // least one city; an empty list leaves the spinner empty, and only a failed
                        // request goes to the error dialog path.
                        if (cityItems.getIsSucceeded() && cityItems.getCitiesList() != null && cityItems.getCitiesList().size() > 0) {

                            seCityAdapterList();
                        } else if (!cityItems.getIsSucceeded()) {
                            ErrorUtils.showErrorDialog(new WeakReference<>(AddNewAddress.this),
                                    (response.body().getErrors().get(0)).getErrorCode(), (response.body().getErrors().get(0)).getErrorMessage());
                        }
                    } else {
                        ErrorUtils.parseError(response, new WeakReference<>(AddNewAddress.this));
                    }
                }

                @Override
                public void onFailure(Call<CityItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    if (loading != null) {
                        loading.dismiss();
                    }
                    UtilityHelper.showToast(AddNewAddress.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    /**
     * Builds the spinner from cityItems. Example: cities A (id 7) and B (id 9) give names [hint,
     * A, B]; picking position 2 reads getCitiesList().get(1), so CityId becomes 9.
     */
    private void seCityAdapterList() {
        if (cityItems.getCitiesList() != null) {
            // Clearing first keeps a repeated call from appending the cities a second time.
            if (cityNames != null) {
                cityNames.clear();
            }

            int size = cityItems.getCitiesList().size();
            for (int i = 0; i < size; i++) {
                cityNames.add(cityItems.getCitiesList().get(i).getName());
            }
            // The hint is inserted after the loop, shifting every city name up one position.
            cityNames.add(0, getResources().getString(R.string.City_st));
            setSpinner(cityNames, CitySpinner);
            CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                    // Both the -1 position and the hint position count as no city.
                    if (position == -1) {
                        CityId = -1;
                    } else if (position == 0) {
                        // hint item
                        CityId = -1;

                    } else {
                        // list is offset by the hint item
                        CityId = cityItems.getCitiesList().get(CitySpinner.getSelectedItemPosition() - 1).getId();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    CityId = -1;
                }
            });
            // Finds the city whose id matches the CityId from the intent and selects its list
            // index plus one for the hint. If no city matches, no selection is made here.
            if (isEdit) { //set default value of city
                for (int i = 0; i < cityItems.getCitiesList().size(); i++) {
                    if (CityId == cityItems.getCitiesList().get(i).getId()) {
                        CitySpinner.setSelection(i + 1);
                        break;
                    }
                }
            } else {
                // Add mode starts on the hint. When there is exactly one city (list size 2
                // including the hint), that city is selected automatically.
                CitySpinner.setSelection(0);

                //only one city
                if (cityNames.size() == 2) {
                    CitySpinner.setSelection(1);
                }
            }
        }
    }

    /**
     * Sets the given values on the spinner.
     *
     * @param list [Array List containing the values to be set]
     * @param spinner [Spinner object that has to be set]
     */
    private void setSpinner(ArrayList<String> list, MaterialSpinner spinner) {

        // spinner_item2 is the layout for the closed spinner and spinner_dropdown_item for each
        // row of the open list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item2, list);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        /**
         * [Setting the adapter to the spinner object]
         */
        spinner.setAdapter(adapter);

        /**
         * [when no item is selected, spinner shouldnt show an error]
         */
        spinner.setError(null);

    }

    /**
     * Validating Controls
     */

    private boolean validateControls() {
        // Previous errors and focus are cleared so that only the first failing check is shown.
        addressName.setError(null);
        addressDetails.setError(null);
        addressName.clearFocus();
        addressDetails.clearFocus();
        // The checks run in order: location, details of at least 10 trimmed characters, a city,
        // and, only for Other, a name of at least 3 trimmed characters. The first failure shakes
        // its control, scrolls to it and returns false.
        if (latitude.matches("") || longitude.matches("")) {
            YoYo.with(Techniques.Shake).playOn(MapImageView);
            // Posted to the main thread so the scroll to the top, where the map icon is, runs
            // after the current event finishes.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollview.scrollTo(0, 0);
                }
            });

            return false;
        } else if (addressDetails.getText().toString().trim().length() < 10) {
            addressDetails.setError(getResources().getString(R.string.minumumAdressDeatialsChar_st));
            YoYo.with(Techniques.Shake).playOn(addressDetails);
            focusOnView(addressDetails);
            addressDetails.requestFocus();
            return false;
        } else if (CityId == -1) {
            YoYo.with(Techniques.Shake).playOn(CitySpinner);
            focusOnView(CitySpinner);
            return false;
        } else if (otherRB.isChecked() && addressName.getText().toString().trim().length() < 3) {
            addressName.setError(getResources().getString(R.string.minumumAdressChar_st));
            YoYo.with(Techniques.Shake).playOn(addressName);
            focusOnView(addressName);
            addressName.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Posts a smooth scroll to the y offset equal to the view's bottom edge in its parent, so it
     * runs after the current event.
     */
    private void focusOnView(final View view) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                scrollview.smoothScrollTo(0, view.getBottom());
            }
        });

    }

    /**
     * Id is sent only in edit mode, BuildingNumber only when non-blank, and CityId as a number.
     * Latitude and longitude are sent as the strings received from the map or intent. A
     * JSONException yields null.
     */
    private RequestBody setAddressEntity() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (isEdit) {
                jsonObject.put("Id", Id);
            }
            jsonObject.put("Address", addressDetails.getText().toString().trim());
            jsonObject.put("Name", addressName.getText().toString().trim());
            jsonObject.put("CityId", CityId);
            if(BuildingNom.getText().toString().trim().length()>0){
                jsonObject.put("BuildingNumber", BuildingNom.getText().toString().trim());
            }
            jsonObject.put("Latitude", latitude);
            jsonObject.put("Longitude", longitude);

            // Sends the JSON as a UTF-8 application/json request body.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (jsonObject.toString()));
        } catch (JSONException e) {
            return null;
        }


    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity pass through
        // ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

}
