/*
 * Shows the signed-in customer's saved addresses in a list, with a tappable header row for adding
 * a new one, and loads them from the server only when the device is online. Tapping the header or
 * an address opens AddNewAddress with request code 1; an address tap also passes that address's
 * fields for editing, and a RESULT_OK reply triggers getAddresses again. Each request closes any
 * open loading dialog, shows a new one and arms a 15-second timeout runnable on the shared
 * handler, which both response callbacks cancel before handling the result. The items field holds
 * the last successful response and backs both the adapter and the row click lookups.
 */
package com.torremex.www.altahoneh.adresses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.altahoneh.BaseActivity;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.AddressItems;
import com.torremex.www.altahoneh.items.DataResponse;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAddresses extends BaseActivity {

    /**
     * Last successful address response. It is null until one arrives, and the row click listener
     * reads it.
     */
    private AddressItems items;
    private ListView addressesListView;
    private MaterialDialog loading;
    private CommonAPI apiService;
    private CustomerAddressesAdapter customerAddressesAdapter;

    private final Handler handler = new Handler();
    /**
     * Together with the handler this forms the request timeout. getAddresses and deleteAddressById
     * post it for 15000 ms and every callback removes it, so it runs only when no callback came
     * within 15 seconds. It then closes the loading dialog and shows the generic error toast.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
            }
            UtilityHelper.showToast(MyAddresses.this, getResources().getString(R.string.SomeWrong_st)
            );
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI must come first, because it sets the content view and assigns addressesListView,
        // which the header and the click listener below use.
        initUI();
        UtilityHelper.getTokens(this);
        // The service is built once here and reused by both requests.
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        // The header and the first load happen only when the connectivity check passes; otherwise
        // neither the header nor any rows are added.
        if (Dialogs.isConnectedDialog(this, true)) {
            addHeaderView();
            getAddresses();
        }

        addressesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

                Intent intent = new Intent(MyAddresses.this, AddNewAddress.class);
                intent.putExtra("Edit", "Edit");
                // The header view takes list position 0, so row positions are shifted by one.
                // Tapping the first address gives index 1, which reads element 0.
                intent.putExtra("CityId", items.getAddresses().get(index - 1).getCityId());
                // Prefixing with "" turns each value into a String, so these extras arrive as
                // strings and a null field becomes "null". CityId alone keeps its own type.
                intent.putExtra("Name", "" + items.getAddresses().get(index - 1).getName());
                intent.putExtra("Details", "" + items.getAddresses().get(index - 1).getAddress());
                intent.putExtra("Id", "" + items.getAddresses().get(index - 1).getId());
                intent.putExtra("Latitude", "" + items.getAddresses().get(index - 1).getLatitude());
                intent.putExtra("Longitude", "" + items.getAddresses().get(index - 1).getLongitude());
                intent.putExtra("BuildingNumber", "" + items.getAddresses().get(index - 1).getBuildingNumber());
                intent.putExtra("Floor", "" + items.getAddresses().get(index - 1).getFloor());
                intent.putExtra("Apartment", "" + items.getAddresses().get(index - 1).getApartment());
                intent.putExtra("AreaId", "" + items.getAddresses().get(index - 1).getAreaId());

                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Request code 1 is shared with the header's add flow, so onActivityResult reloads
                // after either screen returns RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Make the request for deleting address by Id
     */
    private void deleteAddressById(int id) {
        // Closes a dialog left open by an earlier request, so only one loading dialog is shown at
        // a time.
        if (loading != null) {
            loading.dismiss();
        }
        loading = Dialogs.initLoadingDialog(this);
        loading.show();

        handler.postDelayed(runnable, 15000);
        apiService.deleteCustomerAddress(id).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                handler.removeCallbacks(runnable);
                if (loading != null) {
                    loading.dismiss();
                }

                if (response.body() != null) {
                    if (response.body().getIsSucceeded()) {
                        // A successful delete refreshes the whole list from the server instead of
                        // removing the row locally.
                        getAddresses();
                    } else {
                        // Only the first entry of the error list is shown.
                        ErrorUtils.showErrorDialog(new WeakReference<>(MyAddresses.this),
                                response.body().getErrors().get(0).getErrorCode(),
                                response.body().getErrors().get(0).getErrorMessage());
                    }
                } else {
                    // When Retrofit has no parsed body, such as on an error status, ErrorUtils
                    // reads the raw response instead.
                    ErrorUtils.parseError(response, new WeakReference<>(MyAddresses.this));
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                handler.removeCallbacks(runnable);
                if (loading != null) {
                    loading.dismiss();
                }
                // Transport or conversion failures end here with the generic toast.
                UtilityHelper.showToast(MyAddresses.this, getResources().getString(R.string.SomeWrong_st)
                );
            }
        });
    }

    /**
     * Add header view to the list of Addresses
     */
    private void addHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root layout params are not applied.
        View header = inflater.inflate(R.layout.address_header, null, false);
        // Added here, before getAddresses sets any adapter, because onCreate calls this method
        // first.
        addressesListView.addHeaderView(header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAddresses.this, AddNewAddress.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 that report RESULT_OK trigger a reload; a cancelled
        // screen leaves the list as it is.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                getAddresses();
            }
        }
    }

    /**
     * Make the request for getting saved addresses for the customer
     */
    private void getAddresses() {
        if (loading != null) {
            loading.dismiss();
        }
        loading = Dialogs.initLoadingDialog(this);
        loading.show();

        handler.postDelayed(runnable, 15000);
        apiService.getUserAddresses().enqueue(new Callback<AddressItems>() {
            @Override
            public void onResponse(Call<AddressItems> call, Response<AddressItems> response) {
                handler.removeCallbacks(runnable);
                if (loading != null) {
                    loading.dismiss();
                }

                if (response.body() != null) {
                    // items is replaced only by a successful response, so the row lookups in the
                    // click listener read the list the rows were drawn from.
                    if (response.body().getIsSucceeded()) {
                        items = response.body();
                        // An empty or missing list clears the adapter, so rows from an earlier
                        // load are removed.
                        if (items.getAddresses() != null && items.getAddresses().size() > 0) {
                            setAdapterList();
                        } else {
                            addressesListView.setAdapter(null);
                        }
                    } else {
                        ErrorUtils.showErrorDialog(new WeakReference<>(MyAddresses.this),
                                response.body().getErrors().get(0).getErrorCode(),
                                response.body().getErrors().get(0).getErrorMessage());
                    }
                } else {
                    ErrorUtils.parseError(response, new WeakReference<>(MyAddresses.this));
                }
            }

            @Override
            public void onFailure(Call<AddressItems> call, Throwable t) {
                handler.removeCallbacks(runnable);
                if (loading != null) {
                    loading.dismiss();
                }
                UtilityHelper.showToast(MyAddresses.this, getResources().getString(R.string.SomeWrong_st)
                );
            }
        });
    }

    /**
     * initialize list adapter for Customer's addresses
     */
    private void setAdapterList() {
        // A new adapter is built over the items list on every load instead of updating the old
        // one.
        customerAddressesAdapter = new CustomerAddressesAdapter(this, R.layout.addresses_items, items.getAddresses());
        addressesListView.setAdapter(customerAddressesAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initUI() {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_my_addresses);
        initControls();
        // materialMenu and toolbar are not declared in this class, so they come from BaseActivity.
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);

        // Arabic turns on right-to-left drawing of the menu icon and English turns it off; any
        // other language, or a null one, keeps the drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }

        // Shown as a back arrow, and the navigation click below only finishes the activity.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.MyAddresses_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * init UI view
     */
    private void initControls() {
        // Must run after setContentView, or findViewById returns null.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        addressesListView = (ListView) findViewById(R.id.addressesListView);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
