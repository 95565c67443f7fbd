package com.fenvetia.signalfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * What the host does for the tests: it answers the geocoder, hands the coverage page to the
 * WebView's bridge, waits for the app's timers and threads, and reads what the stand-in server
 * kept.
 */
public class TestHost {

    /**
     * Answers Geocoder.getFromLocationName with the addresses in ANSWER, or fails as the service
     * does when FAILS; the names asked for go into ASKED.
     */
    @Implements(Geocoder.class)
    public static class GeocoderAnswer {
        static final List<Address> ANSWER = new ArrayList<>();
        static final List<String> ASKED = new ArrayList<>();
        static boolean FAILS;

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
            ASKED.add(locationName);
            if (FAILS) {
                throw new IOException("grpc failed");
            }
            return new ArrayList<>(ANSWER);
        }

        static void answer(double lat, double lng) {
            ANSWER.clear();
            ASKED.clear();
            FAILS = false;
            if (!Double.isNaN(lat)) {
                Address address = new Address(Locale.US);
                address.setLatitude(lat);
                address.setLongitude(lng);
                ANSWER.add(address);
            }
        }
    }

    /**
     * One station row of the coverage page, in the form MainActivity's parser cuts.
     */
    static String row(String signal, String callsign, int power, double lat, double lng, String network) {
        return "<tr class=\"station\"><td><img title=\"" + signal + "\"></td><td><span class=\"cs\">" + callsign
                + "</span> <a href=\"detail.pl?call," + callsign + "," + lat + "," + lng + ",power=" + power
                + "&amp;direction=90&amp;index=1\">detail</a> <span>Distance: 20.5 mi</span></td><td>"
                + network + "</td><td>7.1</td></tr>\n";
    }

    static final String PAGE_TWO_NETWORKS = "<table><tr><th>Signal</th></tr>\n"
            + row("Strong Signal", "KAAA", 60, 34.3, -118.0, "ABC ")
            + row("Weak Signal", "KCCC", 20, 34.1, -117.2, "NBC ")
            + row("Moderate Signal", "KION", 35, 33.9, -118.4, "ION ")
            + "</table>";

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Lets a java.util.Timer or a worker thread of the app run, then runs what it posted.
     */
    static void waitReal(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    static View dialogView(MainActivity activity) {
        idle();
        BasicDialogFragment dialog = (BasicDialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        return dialog == null || !dialog.isVisible() ? null : dialog.getView();
    }

    /**
     * Fills the address dialog and presses OK, as a user does.
     */
    static void typeAddress(MainActivity activity, String street, String city, String state, String zip) {
        View dialog = dialogView(activity);
        ((EditText) dialog.findViewById(R.id.mAddr_street)).setText(street);
        ((EditText) dialog.findViewById(R.id.mAddr_city)).setText(city);
        ((EditText) dialog.findViewById(R.id.mAddr_state)).setText(state);
        ((EditText) dialog.findViewById(R.id.mAddr_zipcode)).setText(zip);
        dialog.findViewById(R.id.okTextBtn).performClick();
        idleFor(400);
    }

    /**
     * The WebView finishes loading the coverage page that the app asked for, and its script hands
     * the page body to the HTMLOUT bridge.
     */
    static void coveragePageLoads(MainActivity activity, String body) throws Exception {
        WebView webView = activity.findViewById(R.id.hiddenWebView);
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        pageCallsBridge(activity, "getData", body);
    }

    /**
     * The page's script calls a method of the HTMLOUT bridge, which the WebView runs on a thread
     * of its own.
     */
    static void pageCallsBridge(MainActivity activity, String method, String argument) throws Exception {
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.hiddenWebView)).getJavascriptInterface("HTMLOUT");
        java.lang.reflect.Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        Throwable[] failure = new Throwable[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                call.invoke(bridge, argument);
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "JavaBridge");
        bridgeThread.start();
        bridgeThread.join();
        if (failure[0] != null) {
            throw new AssertionError("the bridge's " + method + " failed", failure[0]);
        }
        idle();
    }

    static String lastLoadedUrl(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.hiddenWebView)).getLastLoadedUrl();
    }

    /**
     * The next activity that the app started, waiting for the app's timer threads if need be.
     */
    static Intent nextStarted(Activity activity, long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent == null && System.currentTimeMillis() < end) {
            waitReal(50);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * The records that the stand-in server kept at this upload URL, waiting until one contains
     * the given text.
     */
    static String keptByServer(String url, String containing) throws Exception {
        String kept = "";
        for (int i = 0; i < 50 && !kept.contains(containing); i++) {
            Thread.sleep(100);
            try (InputStream in = new URL(url).openStream()) {
                kept = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return kept;
    }

    /**
     * The extras that MainActivity hands MapsActivity for the given stations, with every network
     * selected.
     */
    static Intent mapsIntent(double lat, double lng, String[]... stations) {
        ArrayList<HashMap<String, Object>> networks = new ArrayList<>();
        ArrayList<HashMap<String, Object>> signals = new ArrayList<>();
        for (String[] s : stations) {
            HashMap<String, Object> station = new HashMap<>();
            station.put("select", false);
            station.put("signal", s[0]);
            station.put("callsign", s[1]);
            station.put("power", s[2]);
            station.put("lat", s[3]);
            station.put("lng", s[4]);
            station.put("network", s[5]);
            station.put("distance", "20.5 mi");
            signals.add(station);
            if (networks.stream().noneMatch(n -> n.get("network").equals(s[5]))) {
                HashMap<String, Object> network = new HashMap<>();
                network.put("select", true);
                network.put("network", s[5]);
                networks.add(network);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("LocLat", lat);
        intent.putExtra("LocLng", lng);
        intent.putExtra("MajorSignal", true);
        intent.putExtra("majorNetwork", networks);
        intent.putExtra("majorSignals", signals);
        return intent;
    }
}
