/*
 * Exercises the main search screen with a geocoder shadow whose answer each test sets. A search
 * starts in the address dialog: the typed fields are joined into one string and geocoded, the
 * coverage page is loaded into a hidden WebView at those coordinates, and the page's station rows
 * are parsed into a major and an other list shown in a ListView, while the address is saved in
 * preferences and posted. Tests reach private fields and methods by reflection, feed page bodies
 * through helpers, and check alerts, intents and list state. Static config values a test changes
 * are restored in finally.
 */
package com.fenvetia.signalfinder;

import static com.fenvetia.signalfinder.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetia.signalfinder.config.signalfinderconfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The geocoder shadow records the query strings it gets in ASKED, answers with the coordinates
 * last set by answer, and fails while FAILS is set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.GeocoderAnswer.class)
public class MainActivityTest {
    /**
     * Street, city, state and zip joined by commas with no spaces, the form in which the app
     * geocodes, saves and posts a typed address.
     */
    private static final String ADDRESS = "1 Main St,Springfield,IL,62701";

    @Before
    public void firstRun() {
        // Set before each test so the address dialog opens on the first resume; being static, it
        // would otherwise keep whatever an earlier test left.
        ReflectionHelpers.setStaticField(MainActivity.class, "firstRunActivity", true);
        GeocoderAnswer.answer(34.05, -118.25);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs a whole search for the fixed address with the given page body and returns the activity
     * showing its result lists.
     */
    private static MainActivity searched(String body) throws Exception {
        MainActivity activity = start();
        typeAddress(activity, "1 Main St", "Springfield", "IL", "62701");
        coveragePageLoads(activity, body);
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Null unless the newest alert is still showing, so a dismissed alert from an earlier step
     * does not count.
     */
    private static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /**
     * Idling after the click lets the work it posts run before the next check.
     */
    private static void pressAlertOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Each row in these private lists is a map keyed by names such as callsign, power, lat, lng,
     * distance, signal and select.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<HashMap<String, Object>> list(MainActivity activity, String name) {
        return (ArrayList<HashMap<String, Object>>) ReflectionHelpers.getField(activity, name);
    }

    @Test
    public void searchAnAddressListsTheNetworksSavesAndPostsIt() throws Exception {
        MainActivity activity = start();
        // On a first run the dialog is already open, so the address can be typed without pressing
        // the address button.
        assertNotNull("the address dialog opens on the first resume", dialogView(activity));

        typeAddress(activity, "1 Main St", "Springfield", "IL", "62701");
        // The geocoder is asked for the joined string, and its answer of 34.05, -118.25 becomes
        // the startpoint of the coverage URL, followed by expert=1.
        assertEquals(ADDRESS, GeocoderAnswer.ASKED.get(0));
        assertEquals("https://transition.fcc.gov/cgi-bin/maps/coverage.pl?startpoint=34.05,-118.25&expert=1",
                lastLoadedUrl(activity));
        coveragePageLoads(activity, PAGE_TWO_NETWORKS);

        ListView list = activity.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Network names keep the trailing space they have in the page.
        assertEquals("ABC ", ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("network"));
        // The newest address is kept in slot 1 of the shared preferences.
        assertEquals(ADDRESS, activity.getSharedPreferences("RCA_SHARED_DATA", Context.MODE_PRIVATE)
                .getString("RCA_ADDRESS_1", ""));
        // The posted JSON holds latitude, longitude and address in that order, looked up here by
        // the address.
        String kept = keptByServer("https://search-api.example/prod/sigsrch", ADDRESS);
        assertTrue(kept, kept.contains("\"loc_lat\":34.05,\"loc_lng\":-118.25,\"addr\":\"" + ADDRESS + "\""));
    }

    @Test
    public void stationRowsSplitIntoMajorAndOtherAndAShortRowStopsTheParse() throws Exception {
        MainActivity activity = start();
        typeAddress(activity, "1 Main St", "Springfield", "IL", "62701");
        // row builds one station row from signal, callsign, power, lat, lng and network. The
        // strong ABC row goes to major, the CBS row, whose network lacks the trailing space, goes
        // to other, and the one-cell row ends parsing, so the NBC row after it is never read.
        coveragePageLoads(activity, "<table>"
                + row("Strong Signal", "KAAA", 60, 34.3, -118.0, "ABC ")
                + row("Weak Signal", "KCBS", 20, 34.1, -117.2, "CBS")
                + "<tr class=\"station\"><td>short</td></tr>"
                + row("Weak Signal", "KNBC", 20, 34.1, -117.2, "NBC ")
                + "</table>");

        ArrayList<HashMap<String, Object>> major = list(activity, "arraylist_major_signals");
        ArrayList<HashMap<String, Object>> other = list(activity, "arraylist_other_signals");
        assertEquals(1, major.size());
        assertEquals("KAAA", major.get(0).get("callsign"));
        assertEquals("60", major.get(0).get("power"));
        assertEquals("34.3", major.get(0).get("lat"));
        assertEquals("-118.0", major.get(0).get("lng"));
        // Distance is kept as text with one decimal and a mi unit; power and coordinates stay as
        // the page's strings.
        assertEquals("20.5 mi", major.get(0).get("distance"));
        assertEquals("Strong Signal", major.get(0).get("signal"));
        assertEquals("a network name must match with its trailing space", "KCBS", other.get(0).get("callsign"));
        assertEquals(1, other.size());
        // Ending the parse on a malformed row leaves the list hidden even though two rows were
        // already collected.
        assertNotEquals("the short row leaves the list unshown", View.VISIBLE,
                activity.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void storedAddressesShowNewestFirstAndATapSearchesOne() throws Exception {
        MainActivity activity = start();
        for (String address : new String[]{"A St,X,CA,1", "B St,X,CA,2", "C St,X,CA,3"}) {
            // Saves three addresses through the private method, oldest first, then opens the
            // dialog with an empty prefill.
            ReflectionHelpers.callInstanceMethod(activity, "saveAddrToSharedData", ClassParameter.from(String.class, address));
        }
        ReflectionHelpers.callInstanceMethod(activity, "open_addr_dialog", ClassParameter.from(String.class, ""));
        View dialog = dialogView(activity);
        // Newest shows in the first slot and oldest in the third; with only three saved, the
        // fourth slot is gone.
        assertEquals("C St,X,CA,3", text(dialog, R.id.save_addr_1));
        assertEquals("A St,X,CA,1", text(dialog, R.id.save_addr_3));
        assertEquals(View.GONE, dialog.findViewById(R.id.save_addr_4).getVisibility());

        // Tapping a saved row searches it directly; idling 400 ms lets the tap's work run before
        // the geocoder query is read.
        dialog.findViewById(R.id.save_addr_2).performClick();
        idleFor(400);
        assertEquals("B St,X,CA,2", GeocoderAnswer.ASKED.get(0));
    }

    @Test
    public void addressHistoryKeepsTheLimitAndMovesARepeatUpRegardlessOfCase() {
        MainActivity activity = start();
        // Seven saves, then the fourth one again in upper case. The repeat is matched ignoring
        // case: it moves to the front with its new spelling and the old entry no longer sits
        // between 5 St and 3 St, so the five slots read 4 ST, c St, 6 St, 5 St, 3 St.
        for (String address : new String[]{"1", "2", "3", "4", "5", "6", "c"}) {
            ReflectionHelpers.callInstanceMethod(activity, "saveAddrToSharedData", ClassParameter.from(String.class, address + " St"));
        }
        ReflectionHelpers.callInstanceMethod(activity, "saveAddrToSharedData", ClassParameter.from(String.class, "4 ST"));
        ReflectionHelpers.callInstanceMethod(activity, "open_addr_dialog", ClassParameter.from(String.class, ""));
        View dialog = dialogView(activity);
        String[] shown = new String[5];
        int[] ids = {R.id.save_addr_1, R.id.save_addr_2, R.id.save_addr_3, R.id.save_addr_4, R.id.save_addr_5};
        for (int i = 0; i < 5; i++) {
            shown[i] = text(dialog, ids[i]);
        }
        assertArrayEquals(new String[]{"4 ST", "c St", "6 St", "5 St", "3 St"}, shown);
    }

    @Test
    public void locationButtonSearchesTheDevicePosition() throws Exception {
        // With fine location granted, the button goes on to request updates instead of asking for
        // the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        dialogView(activity).findViewById(R.id.locationTextBtn).performClick();
        idleFor(400);
        controller.pause().resume();

        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // bestProv holds the provider the activity chose, and the activity itself is the listener
        // registered on it.
        String provider = (String) ReflectionHelpers.getField(activity, "bestProv");
        assertTrue(shadowOf(locations).getLocationUpdateListeners(provider).contains(activity));
        Location fix = new Location(provider);
        fix.setLatitude(40.5);
        fix.setLongitude(-74.25);
        // The fix at 40.5, -74.25 is used as is for the coverage URL startpoint, and the geocoder
        // is never asked.
        shadowOf(locations).simulateLocation(fix);
        idleFor(3000);
        assertEquals("https://transition.fcc.gov/cgi-bin/maps/coverage.pl?startpoint=40.5,-74.25&expert=1",
                lastLoadedUrl(activity));
        assertTrue(GeocoderAnswer.ASKED.isEmpty());
    }

    @Test
    public void currentLocationBoxWithOkAsksForTheLocationInsteadOfGeocoding() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = start();
        // Ticking the current-location box makes OK ask for location updates even with the fields
        // filled, and the typed address is not geocoded.
        dialogView(activity).findViewById(R.id.idCurrentLocation).performClick();
        typeAddress(activity, "1 Main St", "Springfield", "IL", "62701");

        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(activity));
        assertTrue(GeocoderAnswer.ASKED.isEmpty());
    }

    @Test
    public void locationTimeoutRetriesOnTheNetworkProviderOnceThenFails() throws Exception {
        // The field is static, so its old value is kept here and restored in finally.
        int waiting = signalfinderconfig.GPS_WAITING_TIME;
        signalfinderconfig.GPS_WAITING_TIME = 1;
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            MainActivity activity = start();
            // Forcing GPS as best provider and disabling the network provider makes the first
            // attempt wait on GPS and the retry wait on a provider that never answers.
            ReflectionHelpers.setField(activity, "bestProv", LocationManager.GPS_PROVIDER);
            LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
            dialogView(activity).findViewById(R.id.locationTextBtn).performClick();
            idleFor(400);
            assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity));

            // After the first timeout the listener moves to the network provider with no alert
            // yet; after the second, the failure alert shows and OK brings back the address
            // dialog.
            waitReal(1500);
            assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(activity));
            assertNull(latestAlert());

            waitReal(1500);
            assertEquals(activity.getString(R.string.Locate_addr_fail_msg), latestAlert());
            pressAlertOk();
            assertNotNull(dialogView(activity));
        } finally {
            signalfinderconfig.GPS_WAITING_TIME = waiting;
        }
    }

    @Test
    public void locationNeedsThePermissionAndAProvider() {
        MainActivity activity = start();
        dialogView(activity).findViewById(R.id.locationTextBtn).performClick();
        idleFor(400);
        // Without the permission, the button only requests fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With the permission but both providers disabled, the alert asks the user to change
        // location settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        dialogView(activity).findViewById(R.id.locationTextBtn).performClick();
        idleFor(400);
        assertEquals(activity.getString(R.string.ChangingLocSettings), latestAlert());
    }

    @Test
    public void badAddressesAndPagesShowTheirDialogsAndOkReopensTheAddressDialog() throws Exception {
        MainActivity activity = start();
        // A NaN latitude counts as an invalid address; with all four fields empty the query is
        // just three commas.
        GeocoderAnswer.answer(Double.NaN, 0);
        typeAddress(activity, "", "", "", "");
        assertEquals(",,,", GeocoderAnswer.ASKED.get(0));
        assertEquals(activity.getString(R.string.Invalid_addr_msg), latestAlert());
        pressAlertOk();

        // With FAILS set the lookup itself fails, giving the same invalid-address alert.
        GeocoderAnswer.FAILS = true;
        typeAddress(activity, "1 Main St", "Springfield", "IL", "62701");
        assertEquals("a failed lookup", activity.getString(R.string.Invalid_addr_msg), latestAlert());
        pressAlertOk();

        GeocoderAnswer.answer(34.05, -118.25);
        typeAddress(activity, "9 Nowhere", "Far", "ZZ", "0");
        // A page reporting invalid coordinates ends the search with the invalid-address alert.
        coveragePageLoads(activity, "<p>Invalid Lat/Lon: 34.05,-118.25</p>");
        assertEquals(activity.getString(R.string.Invalid_addr_msg), latestAlert());
        pressAlertOk();

        typeAddress(activity, "9 Nowhere", "Far", "ZZ", "0");
        // The page calling the bridge's getLocation with a status other than OK is treated the
        // same way.
        pageCallsBridge(activity, "getLocation", "ZERO_RESULTS");
        assertEquals("a page status other than OK", activity.getString(R.string.Invalid_addr_msg), latestAlert());
        pressAlertOk();

        typeAddress(activity, "1 Rue", "Paris", "", "75001");
        // A page with no stations is taken as an address outside the US; every OK in this test
        // reopens the address dialog.
        coveragePageLoads(activity, "<p>No stations were found for this location.</p>");
        assertEquals(activity.getString(R.string.AddressNotInUS), latestAlert());
        pressAlertOk();
        assertNotNull(dialogView(activity));
    }

    @Test
    public void noNetworkAtStartShowsADialogThenCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the alert already shows during create, and OK finishes the
        // activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("No network exist , please check network !!", latestAlert());
        pressAlertOk();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void listsSwitchModeToggleRowsAndSelectAll() throws Exception {
        MainActivity activity = searched(PAGE_TWO_NETWORKS);
        ListView list = activity.findViewById(R.id.listView);
        TextView mode = activity.findViewById(R.id.selectMode);
        TextView selectButton = activity.findViewById(R.id.selectItemBtn);
        View mapButton = activity.findViewById(R.id.showMapTextView);
        // While the major list shows, the mode label names the other list; the map button stays
        // disabled until a row is selected.
        assertEquals(activity.getString(R.string.SelectModeOther), mode.getText().toString());
        assertFalse(mapButton.isEnabled());

        // A row click flips that row's select flag, and the map button follows whether any row is
        // selected.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(true, ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("select"));
        assertTrue(mapButton.isEnabled());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(false, ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("select"));
        assertFalse(mapButton.isEnabled());

        // The select-all row checks its box and selects every row; a second click clears them.
        activity.findViewById(R.id.select_all_ll).performClick();
        assertTrue(((CheckedTextView) activity.findViewById(R.id.checkbox_select_all)).isChecked());
        assertEquals(true, ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("select"));
        assertTrue(mapButton.isEnabled());
        activity.findViewById(R.id.select_all_ll).performClick();
        assertEquals(false, ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("select"));

        // The select button toggles all rows the same way and swaps its own label between
        // select-none and select-all.
        selectButton.performClick();
        assertEquals(activity.getString(R.string.select_none), selectButton.getText().toString());
        assertEquals(true, ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("select"));
        selectButton.performClick();
        assertEquals(activity.getString(R.string.select_all), selectButton.getText().toString());
        assertEquals(false, ((HashMap<?, ?>) list.getAdapter().getItem(1)).get("select"));

        // Switching mode installs the other-list adapter, whose first row from this page is KION.
        mode.performClick();
        idle();
        assertEquals(activity.getString(R.string.SelectModeMajor), mode.getText().toString());
        assertTrue(list.getAdapter() instanceof OtherListAdapter);
        assertEquals("KION", ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("callsign"));
    }

    @Test
    public void addressDialogOffersCancelOnlyWithResultsAndHelpOpensTheTutorial() throws Exception {
        MainActivity activity = start();
        // Before any results, cancel is hidden; after a search, the reopened dialog offers it, and
        // cancelling brings back the action layout.
        assertEquals(View.GONE, dialogView(activity).findViewById(R.id.id_cancel).getVisibility());
        typeAddress(activity, "1 Main St", "Springfield", "IL", "62701");
        coveragePageLoads(activity, PAGE_TWO_NETWORKS);

        activity.findViewById(R.id.addrButton).performClick();
        idleFor(400);
        View dialog = dialogView(activity);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.id_cancel).getVisibility());
        dialog.findViewById(R.id.id_cancel).performClick();
        idleFor(400);
        assertNull(dialogView(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionLayout).getVisibility());

        activity.findViewById(R.id.addrButton).performClick();
        idleFor(400);
        // Help in the address dialog starts the tutorial.
        dialogView(activity).findViewById(R.id.id_help).performClick();
        idleFor(400);
        assertEquals(TutorialActivity.class.getName(), nextStarted(activity, 0).getComponent().getClassName());
    }

    @Test
    public void mapButtonAndRowArrowOpenTheMapWithTheSelection() throws Exception {
        MainActivity activity = searched(PAGE_TWO_NETWORKS);
        ListView list = activity.findViewById(R.id.listView);
        // Selects only the first major row; the intent then carries the searched coordinates,
        // MajorSignal true and the whole major list with each row's select flag.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        activity.findViewById(R.id.showMapTextView).performClick();

        Intent intent = nextStarted(activity, 2000);
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(34.05, intent.getDoubleExtra("LocLat", 0), 0);
        assertEquals(-118.25, intent.getDoubleExtra("LocLng", 0), 0);
        assertTrue(intent.getBooleanExtra("MajorSignal", false));
        ArrayList<?> networks = (ArrayList<?>) intent.getSerializableExtra("majorNetwork");
        assertEquals(true, ((HashMap<?, ?>) networks.get(0)).get("select"));
        assertEquals(false, ((HashMap<?, ?>) networks.get(1)).get("select"));
        assertEquals(2, ((ArrayList<?>) intent.getSerializableExtra("majorSignals")).size());

        // In other mode a row's arrow opens the map for that row alone, marking it selected and
        // sending MajorSignal false.
        activity.findViewById(R.id.selectMode).performClick();
        idle();
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.rightArrorBtn).performClick();
        idle();
        intent = nextStarted(activity, 0);
        assertFalse(intent.getBooleanExtra("MajorSignal", true));
        ArrayList<?> others = (ArrayList<?>) intent.getSerializableExtra("otherSignals");
        assertEquals("KION", ((HashMap<?, ?>) others.get(0)).get("callsign"));
        assertEquals(true, ((HashMap<?, ?>) others.get(0)).get("select"));
    }

    @Test
    public void titleButtonShowsTheVersion() {
        MainActivity activity = start();
        activity.findViewById(R.id.titleButton).performClick();
        // The title button's alert ends with the version text.
        assertTrue(latestAlert(), latestAlert().endsWith("Version 1.0"));
    }

    @Test
    public void coveragePageProceedsOnlyWithThePinnedCertificate() throws Exception {
        MainActivity activity = start();
        // Loads the certificate the test server uses from a PKCS12 store. With the pin as
        // configured the handler cancels; with the pin set to that certificate's own SHA-256 in
        // upper-case hex it proceeds, so the comparison ignores case.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server/truststore.p12")) {
            store.load(in, "changeit".toCharArray());
        }
        X509Certificate certificate = (X509Certificate) store.getCertificate("stub");
        SslError error = new SslError(SslError.SSL_UNTRUSTED, certificate, "https://transition.fcc.gov/");
        WebView webView = activity.findViewById(R.id.hiddenWebView);
        final String[] answer = new String[1];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        };
        String pinned = signalfinderconfig.SSL_CERTIFICATION_HASH_SHA256;
        try {
            shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, error);
            assertEquals("cancel", answer[0]);

            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded())) {
                hex.append(String.format("%02X", b));
            }
            signalfinderconfig.SSL_CERTIFICATION_HASH_SHA256 = hex.toString();
            shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, error);
            assertEquals("proceed", answer[0]);
            // A certificate built only from name strings has no DER bytes to hash, so the check
            // gives false.
            assertFalse(SSLCertUtil.isSSLCertOk(new SslCertificate("x", "y", "1", "2"), hex.toString()));
        } finally {
            signalfinderconfig.SSL_CERTIFICATION_HASH_SHA256 = pinned;
        }
    }
}
