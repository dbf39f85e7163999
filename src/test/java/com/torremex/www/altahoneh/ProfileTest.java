/*
 * Robolectric tests for the profile, profile editing, the address book, the address form with its
 * map picker, and the area list, all run against the inherited test server. Two shadows replace
 * Play services and the geocoder with static values that each test sets; their @Resetter methods
 * restore the defaults so one test's settings do not carry into the next. One test points
 * RetrofitClient.BASE_URL at a FrontServer placed before the server, so the test can change chosen
 * replies; stopFront shuts it down afterwards. Helpers open screens the way the user reaches them,
 * and returnResult hands a finished screen's result back to its caller by hand.
 */
package com.torremex.www.altahoneh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.torremex.www.altahoneh.adresses.AddNewAddress;
import com.torremex.www.altahoneh.adresses.AreaActivity;
import com.torremex.www.altahoneh.adresses.MapActivity;
import com.torremex.www.altahoneh.adresses.MyAddresses;
import com.torremex.www.altahoneh.restful.RetrofitClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The profile, editing it, the address book and an address with its map point; and
 * the delivery-area list (AreaActivity).
 */
@Config(shadows = {ProfileTest.PlayServices.class, ProfileTest.HostGeocoder.class})
public class ProfileTest extends AppTest {

    // Set only by the test that needs a front server and null otherwise, so stopFront checks it
    // first.
    private FrontServer front;

    @After
    public void stopFront() {
        if (front != null) front.stop();
    }

    /** The device has Google Play services, unless a test says otherwise. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        /**
         * A test sets another ConnectionResult code here to take Play services away; reset puts
         * SUCCESS back.
         */
        static int result = ConnectionResult.SUCCESS;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return result;
        }

        @Resetter
        public static void reset() {
            result = ConnectionResult.SUCCESS;
        }
    }

    /** The host's geocoder: every point is at the address in {@code line}, if any. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * A null line means no point has an address; onMainThread records whether any lookup ran
         * on the main looper.
         */
        static String line;
        static String subLocality;
        static boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The |= keeps the flag true once any call ran on the main thread, even if later calls
            // run elsewhere.
            onMainThread |= Looper.myLooper() == Looper.getMainLooper();
            if (line == null) return Collections.emptyList();
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, line);
            // The map screen shows the line and the sub-locality joined by a space, which the map
            // test expects as "Rainbow Street 21 Jabal Amman".
            address.setSubLocality(subLocality);
            return Collections.singletonList(address);
        }

        @Resetter
        public static void reset() {
            line = null;
            subLocality = null;
            onMainThread = false;
        }
    }

    @Test
    public void profileShowsWhatTheServerHolds() {
        signIn(MEMBER);
        // From the home screen's drawer, as the user opens it.
        Master master = launch(Master.class);
        RecyclerView drawer = master.findViewById(R.id.material_drawer_recycler_view);
        // Child 1 of the drawer's laid-out rows opens the profile.
        drawer.getChildAt(1).performClick();
        ProfileActivity profile = shown(follow(ProfileActivity.class));
        JsonObject user = server.user(MEMBER);
        // The expected texts come from the server's own user record, so the test holds for
        // whatever data is seeded.
        assertText(user.get("FirstName").getAsString() + " " + user.get("LastName").getAsString(),
                profile, R.id.FullNameTextView);
        assertText(user.get("BirthDate").getAsString(), profile, R.id.birthdayTextView);
        // The mobile text is the number followed by one space.
        assertText(MEMBER + " ", profile, R.id.MobileTextView);
    }

    @Test
    public void editingTheNameAndBirthdaySavesThemAndABlankNameSendsNothing() {
        signIn(OTHER); // no birth date yet, so the field shows
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.editProfile).performClick();
        EditProfile edit = follow(EditProfile.class);
        EditText first = edit.findViewById(R.id.FirstName);
        // Omar is OTHER's seeded first name; the last name Saleh shows up in the full name at the
        // end.
        assertEquals("Omar", first.getText().toString());

        // The latest dialog is kept so the blank save can be shown to open no new one.
        Dialog before = ShadowDialog.getLatestDialog();
        // A name of only spaces counts as blank: the save keeps focus on the field, the screen
        // stays open, no dialog appears and the server still holds Omar.
        first.setText("  ");
        edit.findViewById(R.id.buttonSave).performClick();
        assertTrue(first.hasFocus());
        assertFalse(edit.isFinishing());
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("Omar", server.user(OTHER).get("FirstName").getAsString());

        first.setText("Rania");
        // The month is zero-based, as in Android date pickers: 6 is July, so the server receives
        // 1988-07-09.
        pickBirthday(edit, 1988, 6, 9);
        edit.findViewById(R.id.buttonSave).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("Rania", server.user(OTHER).get("FirstName").getAsString());
        assertEquals("1988-07-09", server.user(OTHER).get("BirthDate").getAsString());
        // The profile reloads only once the edit's result is handed back, and then shows the new
        // first name with the old last name.
        returnResult(profile, edit);
        waitUntil(() -> text(profile, R.id.FullNameTextView).equals("Rania Saleh"));
    }

    @Test
    public void addressBookListsTheUsersAddresses() {
        signIn(MEMBER);
        MyAddresses book = openAddressBook();
        List<String> names = new ArrayList<>();
        // The names in the server's order, which must match the list's order.
        for (JsonObject address : server.addresses(MEMBER)) names.add(address.get("Name").getAsString());
        assertEquals(names, rows(book, R.id.AddressLabel));
        // The "add new" header row has none of these views, so rows skips it and each list holds
        // one entry per address.
        assertEquals(List.of("Amman"), rows(book, R.id.CityLabel));
        assertEquals(List.of("12 Garden Street, near the park"), rows(book, R.id.AddressDescriptionLabel));
    }

    @Test
    public void addingAnAddressPicksAPointOnTheMapAndSavesIt() {
        signIn(MEMBER);
        // Must come before the map opens, since the map starts at the device's last known GPS fix.
        deviceAt(31.95, 35.91);
        MyAddresses book = openAddressBook();
        ((ListView) book.findViewById(R.id.addressesListView)).getChildAt(0).performClick();
        // The click on row 0, the "add new" header, opened this empty form, and the form opens the
        // map straight away.
        AddNewAddress form = follow(AddNewAddress.class);

        // A new address opens the map at once, where the device is.
        MapActivity map = follow(MapActivity.class);
        MapView mapView = map.findViewById(R.id.map);
        // The checks inside run only once the map is ready and calls the callback.
        mapView.getMapAsync(googleMap -> {
            assertEquals(31.95, googleMap.getCameraPosition().target.latitude, 0);
            assertEquals(35.91, googleMap.getCameraPosition().target.longitude, 0);
        });
        // The user drags the map to another point, which the geocoder knows.
        HostGeocoder.line = "Rainbow Street 21";
        HostGeocoder.subLocality = "Jabal Amman";
        mapView.getMapAsync(googleMap -> googleMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(new LatLng(31.9566, 35.9457), 15)));
        // The shown text joins the address line and the sub-locality with a space.
        waitUntil(() -> text(map, R.id.AddressTextView).equals("Rainbow Street 21 Jabal Amman"));
        // The geocoder's lookup may take long, so it is never asked on the main thread.
        assertFalse(HostGeocoder.onMainThread);
        // Select sends the shown text back to the form, which puts it in the details field.
        map.findViewById(R.id.selectButton).performClick();
        returnResult(form, map);
        EditText details = form.findViewById(R.id.addressDetails);
        assertEquals("Rainbow Street 21 Jabal Amman", details.getText().toString());

        // Details shorter than 10 characters are refused.
        details.setText(" Rainbow  ");
        selectCity(form, "Amman");
        // " Rainbow  " is 10 characters with its spaces but 7 once trimmed, so the refusal shows
        // the length is counted after trimming.
        form.findViewById(R.id.saveButton).performClick();
        assertEquals(app.getString(R.string.minumumAdressDeatialsChar_st), String.valueOf(details.getError()));
        // Still one address, so the refused save sent nothing.
        assertEquals(1, server.addresses(MEMBER).size());

        details.setText("Rainbow Street 21, second floor");
        ((EditText) form.findViewById(R.id.BuildingNom)).setText("21");
        form.findViewById(R.id.saveButton).performClick();
        waitUntil(form::isFinishing);
        // The new address is added after the seeded one, at index 1.
        JsonObject saved = server.addresses(MEMBER).get(1);
        // Home, since no label radio button was tapped; the edit test taps the office button to
        // get Office.
        assertEquals("Home", saved.get("Name").getAsString());
        assertEquals("Rainbow Street 21, second floor", saved.get("Address").getAsString());
        assertEquals(1, saved.get("CityId").getAsInt());
        assertEquals("21", saved.get("BuildingNumber").getAsString());
        // The coordinates are those of the point the map was moved to (31.9566, 35.9457), not the
        // device's 31.95, 35.91, and they are stored as strings.
        assertEquals("31.9566", saved.get("Latitude").getAsString());
        assertEquals("35.9457", saved.get("Longitude").getAsString());
        returnResult(book, form);
        waitUntil(() -> rows(book, R.id.AddressLabel).size() == 2);
    }

    @Test
    public void withoutPlayServicesSelectReturnsNothing() {
        // Reset to SUCCESS after the test by PlayServices.reset.
        PlayServices.result = ConnectionResult.SERVICE_MISSING;
        MapActivity map = launch(MapActivity.class);
        map.findViewById(R.id.selectButton).performClick();
        // The map stays open and sends back no result.
        assertFalse(map.isFinishing());
    }

    @Test
    public void afterAFailedReloadTheShownAddressStillOpens() throws IOException {
        signIn(MEMBER);
        // From here on, the app's calls go through the front server, whose answer hook the test
        // sets below.
        front = new FrontServer(server.baseUrl());
        RetrofitClient.BASE_URL = front.baseUrl();
        MyAddresses book = openAddressBook();
        AddNewAddress form = openAddress(book, 1);
        // The edit is saved, but the list's reload then fails.
        front.answer = call -> call.startsWith("Order/GetUserAddresses")
                ? "{\"IsSucceeded\":false,\"Errors\":[{\"ErrorCode\":1,\"ErrorMessage\":\"Try later.\"}]}" : null;
        // The failing reply is set up before this result comes back, so only the reload that
        // follows the edit meets the error; RESULT_OK on its own is enough to make the book
        // reload.
        form.setResult(Activity.RESULT_OK);
        returnResult(book, form);
        settle();
        // After the failed reload, the list still shows its earlier row.
        assertEquals(List.of("Home"), rows(book, R.id.AddressLabel));
        // Row 1 must still open address 1, so the ids behind the rows survive the failed reload.
        assertEquals("1", openAddress(book, 1).getIntent().getStringExtra("Id"));
    }

    @Test
    public void editingAnAddressChangesItAndDeletingRemovesIt() {
        signIn(MEMBER);
        MyAddresses book = openAddressBook();
        AddNewAddress form = openAddress(book, 1);
        EditText details = form.findViewById(R.id.addressDetails);
        assertEquals("12 Garden Street, near the park", details.getText().toString());
        // Tapping the office radio button changes the label to Office.
        form.findViewById(R.id.officeRB).performClick();
        details.setText("14 Garden Street, by the school");
        form.findViewById(R.id.saveButton).performClick();
        waitUntil(form::isFinishing);
        JsonObject changed = server.addresses(MEMBER).get(0);
        // Id stays 1, so the save changed this address instead of adding one, and the city is kept
        // as 1.
        assertEquals(1, changed.get("Id").getAsInt());
        assertEquals("Office", changed.get("Name").getAsString());
        assertEquals("14 Garden Street, by the school", changed.get("Address").getAsString());
        assertEquals(1, changed.get("CityId").getAsInt());
        returnResult(book, form);
        waitUntil(() -> rows(book, R.id.AddressLabel).equals(List.of("Office")));

        form = openAddress(book, 1);
        form.findViewById(R.id.deleteAddress).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(form::isFinishing);
        // Deleting the only address leaves the server's list empty.
        assertTrue(server.addresses(MEMBER).isEmpty());
        returnResult(book, form);
        waitUntil(() -> rows(book, R.id.AddressLabel).isEmpty());
    }

    @Test
    public void areaListShowsTheCitysAreasAndReturnsTheChosenOne() {
        // The area screen receives CityId as a string extra.
        Intent intent = new Intent(app, AreaActivity.class).putExtra("CityId", "1");
        AreaActivity areas = launch(AreaActivity.class, intent);
        ListView list = areas.findViewById(R.id.searchList);
        waitUntil(() -> list.getAdapter() != null);
        // City 1's three areas, in the server's order.
        assertEquals(List.of("Abdoun", "Sweifieh", "Khalda"), items(list));

        ((EditText) areas.findViewById(R.id.searchEdit)).setText("we");
        // Settling lets the filter run; "we" occurs only in Sweifieh.
        settle();
        assertEquals(List.of("Sweifieh"), items(list));
        // Position 0 of the filtered list is Sweifieh, and its id 2 comes back together with its
        // name.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(areas.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(areas).getResultCode());
        assertEquals("2", shadowOf(areas).getResultIntent().getStringExtra("AreaId"));
        assertEquals("Sweifieh", shadowOf(areas).getResultIntent().getStringExtra("AreaName"));
    }

    protected ProfileActivity openProfile() {
        return shown(launch(ProfileActivity.class));
    }

    /** Waits until the profile has loaded and its fields appear. */
    protected ProfileActivity shown(ProfileActivity profile) {
        // The address-book entry becoming visible is taken as the sign that the profile's data has
        // arrived.
        waitUntil(() -> profile.findViewById(R.id.MyAddressesLayout).isShown());
        return profile;
    }

    protected MyAddresses openAddressBook() {
        openProfile().findViewById(R.id.MyAddressesLayout).performClick();
        MyAddresses book = follow(MyAddresses.class);
        // Waits until at least one address row is shown.
        waitUntil(() -> !rows(book, R.id.AddressLabel).isEmpty());
        return book;
    }

    /** Taps the address in the given row (row 0 is the "add new" header). */
    protected AddNewAddress openAddress(MyAddresses book, int row) {
        ListView list = book.findViewById(R.id.addressesListView);
        // performItemClick needs the row's view, so the row must be on screen.
        list.performItemClick(list.getChildAt(row), row, 0);
        AddNewAddress form = follow(AddNewAddress.class);
        // The city spinner's adapter being set shows that the form's cities have loaded.
        waitUntil(() -> ((Spinner) form.findViewById(R.id.CitySpinner)).getAdapter() != null);
        return form;
    }

    /** The texts of one view of each address row shown. */
    protected static List<String> rows(Activity activity, int id) {
        ListView list = activity.findViewById(R.id.addressesListView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // Rows without this view, such as the header, are skipped.
            if (view != null) texts.add(view.getText().toString());
        }
        return texts;
    }

    protected static List<String> items(ListView list) {
        List<String> texts = new ArrayList<>();
        // Reads the adapter rather than child views, so it sees rows off screen and only what the
        // current filter keeps.
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.add(String.valueOf(list.getAdapter().getItem(i)));
        return texts;
    }

    protected void selectCity(AddNewAddress form, String name) {
        Spinner spinner = form.findViewById(R.id.CitySpinner);
        waitUntil(() -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Every match is selected in turn, so with duplicate names the last one wins; a name
            // not found leaves the selection as it was.
            if (name.equals(String.valueOf(spinner.getAdapter().getItem(i)))) spinner.setSelection(i);
        }
        settle();
    }

    /** Location is on, permitted, and GPS last knew the device at this point. */
    protected void deviceAt(double latitude, double longitude) {
        // Permission, location on and the GPS provider enabled are set together with the fix, so
        // the app can read a last known GPS location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    protected void returnResult(Activity caller, Activity finished) {
        // Uses the finished screen's own intent so Robolectric can match the original request,
        // then passes on that screen's result code and data.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // Idling the main looper runs the work the result starts, such as the list's reload.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
