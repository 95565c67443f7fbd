/*
 * Runs the search screen: it takes a typed address or the device's position, reads nearby signals
 * from a coverage page loaded in a hidden WebView, lists them and opens a map of the chosen ones.
 * A typed address is turned into coordinates by the platform Geocoder. A device fix is awaited
 * from LocationManager under a countdown that ticks each second and, on its first timeout, moves
 * to the network provider. The coordinates become a coverage page URL; when the page finishes
 * loading, an injected script hands its body to the JsInterface bridge, which parses each table
 * row into a map and sorts the maps into major-network and other lists. Bridge, timer and button
 * callbacks post message codes to messageHandler, so a search moves through GET_DATA, the page
 * load, SHOW_DATA_LIST and SHOW_NETWORK_MAJOR on the UI thread. Selection state lives in each
 * map's "select" entry, and the label of the mode button tells which list is on screen.
 */
package com.fenvetia.signalfinder;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.fenvetia.signalfinder.config.signalfinderconfig;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the OnInforComplete target of the address dialog fragment and as the LocationListener
 * for device fixes, so both the dialog and LocationManager call straight back into this activity.
 */
public class MainActivity extends AppCompatActivity implements OnInforComplete  ,LocationListener {

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private static final int REQUEST_ENABLE_BT = 1;
    private static final String TAG = "MainActivity";
    /**
     * Request code for the fine-location prompt in checkSystemLocation; onRequestPermissionsResult
     * only logs the answer for this code.
     */
    private static final int LOCATION_PERMISSION = 200;

    /**
     * Set by showLoadingMsg at the start of each search in inputInforComplete, before any page is
     * loaded; the handler and bridge cases that call isShowing on it follow from such a search.
     */
    ProgressDialog dialogLoading;
    /**
     * Timer and task of the device-fix countdown; startTimer sets both and stoptimertask cancels
     * both and sets them to null, so a null timer means no countdown is running.
     */
    private TimerTask timerTask;
    private Timer timer;

    private BluetoothAdapter mBluetoothAdapter;



    Toolbar toolbar;

    /**
     * Preference file holding the recent-address slots and, read in send_search_data_to_db, the
     * stored email and model.
     */
    private final String shareDataName="RCA_SHARED_DATA" ;
    /**
     * Prefix of the recent-address keys; saveAddrToSharedData appends a slot number starting at 1,
     * slot 1 being the newest address.
     */
    private final String shareAddressPreName="RCA_ADDRESS_" ;

    /**
     * Stays as this text in the version dialog when the package lookup fails.
     */
    String versionName="0.0";

    private int filetr_power =-85 ;

    private static String[] preAddrs = {"", "", "", ""};
    /**
     * True from the moment location updates are requested until a fix arrives or a timeout gives
     * up. GET_DATA keeps polling only while it is set, and onResume asks for updates again only
     * while it is set. Static, so it outlives a recreated activity.
     */
    private static boolean locationInProcess=false;


    private Button titleButton,addrButton;
    /**
     * Static, so the address dialog opens on the first onResume of the process only;
     * setFirstRunFlag sets it back so the next onResume opens the dialog again.
     */
    private static boolean firstRunActivity=true;
    /**
     * Blocks repeated taps on the address button during its animation delay; cleared when results
     * are shown and through setAddrButtonEnable.
     */
    private boolean addrButtonPress = false;
    /**
     * Blocks repeated taps on the map button; cleared in onResume, which runs again on return from
     * the map screen.
     */
    private boolean nextButtonPress = false;


    LinearLayout initView;
    LinearLayout mActionLayout;
    TextView mInitViewText;
    ProgressBar mProgress;
    TextView mProgressText;
    TextView mSelectItemTextView;
    TextView mSelectModeTextView;
    TextView mShowMapTextView;

    ListView listView;
    private WebView webView;
    /**
     * Loading stage of the hidden WebView: 0 before the coverage page is requested, 1 while it
     * loads, 2 once its body has gone to the bridge. Static and reset by init_data for each
     * search; onPageFinished picks its action from it.
     */
    private static int process_step = 0;
    private String query_http = "https://maps.googleapis.com/maps/api/geocode/xml?address=";
    /**
     * A coverage request is this prefix, the latitude, a comma, the longitude, then
     * trans_http_tail; latitude 40.5 and longitude -74.25 give the prefix followed by 40.5,-74.25
     * and the tail.
     */
    private String trans_http = "https://transition.fcc.gov/cgi-bin/maps/coverage.pl?startpoint=";
    private String detail_http = "https://transition.fcc.gov/cgi-bin/maps/detail.pl?";
    private String trans_http_tail = "&expert=1";

    /**
     * Coordinates sent to the coverage page, as text. An empty latitude means there is no usable
     * position yet, which is what GET_DATA tests before it loads the page.
     */
    private String location_lat = "";
    private String location_lng = "";
    /**
     * Numeric position handed to the map screen. Set by the Geocoder result and by every device
     * fix, even during a search by address.
     */
    private double loc_lat = 0.0;
    private double loc_lng = 0.0;

    private String tar_name = "";
    private double tar_lat = 0.0;
    private double tar_lng = 0.0;
    private int select_location = 0;

    RelativeLayout.LayoutParams listViewLayoutParams=null;
    OtherListAdapter otherListAdapter;
    MajorListAdapter majorListAdapter;
    /**
     * Rows parsed from the coverage page. Rows whose network matches an entry of networks go to
     * the major signals list and the rest to the other signals list; arraylist_major holds one
     * entry per distinct major network, built by doTransToNetworkMode. Every map carries a Boolean
     * under "select".
     */
    ArrayList<HashMap<String, Object>> arraylist_other_signals=new ArrayList<HashMap<String, Object>>();
    ArrayList<HashMap<String, Object>> arraylist_major_signals=new ArrayList<HashMap<String, Object>>();
    ArrayList<HashMap<String, Object>> arraylist_major=new ArrayList<HashMap<String, Object>>();
    DisplayMetrics display;
    /**
     * Average of two density estimates, ydpi over the default 160 dpi and the system density
     * factor; ydpi 480 with density 3.0 gives (3.0 + 3.0) / 2 = 3.0.
     */
    float density=0f;

    private CheckedTextView checkbox_select_all ;
    private TextView checkbox_select_text;

    String query_addr="";
    /**
     * Last device fix as text; cleared when a current-location search starts and at each new fix
     * before it is set again.
     */
    private String deviceLocLat="";
    private String deviceLocLng="";
    /**
     * True when the dialog chose the device's position instead of a typed address, set through
     * getDeviceLocation. It decides whether a fix is copied into location_lat, whether the address
     * is saved to the history, and how an empty or invalid coverage page is reported.
     */
    private boolean fromCurLoc = false;

    /**
     * Seconds left in the device-fix countdown; decremented on the Timer thread and reset to the
     * configured waiting time by initializeTimerTask and stoptimertask.
     */
    private int location_waiting_time = 0;

    private LinearLayout select_all_ll;

    private TextView selectNetworkText;

    /**
     * Last address entered, used to prefill the address dialog and sent with the search report.
     * Static, so it survives a recreated activity.
     */
    private static String preAddress="";
    /**
     * bestProv is the provider from getBestProvider for the current fix; nextBestProv records the
     * fallback provider after a timeout. A non-null nextBestProv means the fallback is already
     * running, so the next timeout ends the search with the failure dialog.
     */
    String bestProv,nextBestProv;
    /**
     * Network names counted as major. Matching in checkIsMajorNetwork and doTransToNetworkMode is
     * exact, so the trailing space in each entry must also be in the parsed network text.
     */
    String []networks={"ABC ",
            "CBS ",
            "FOX ",
            "NBC ",
            "PBS "};
    /**
     * Icons paired by index with networks: entry k is the picture for networks[k].
     */
    int []flags={R.drawable.abc01,
            R.drawable.cbs01,
            R.drawable.fox02,
            R.drawable.nbc03,
            R.drawable.pbs01};

    /**
     * Drives the hidden WebView: it decides how certificate errors are handled and, after each
     * finished load, advances the scraping according to process_step.
     */
    WebViewClient mWebViewClient=new WebViewClient()
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // WebView calls this only for a certificate error. With SSL_KEY_VERIFY_PASS set, the load
        // is always cancelled after the validity dates are logged; otherwise it proceeds only when
        // SSLCertUtil accepts the certificate against the configured SHA-256 hash, and is
        // cancelled in every other case.
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            if (signalfinderconfig.SSL_KEY_VERIFY_PASS) {
                SslCertificate sslCe = error.getCertificate();
                signalfinderconfig.print(TAG, "AfterDate : "  + sslCe.getValidNotAfterDate().toString() );
                signalfinderconfig.print(TAG, "BeforeDate : "  + sslCe.getValidNotBeforeDate().toString() );
                handler.cancel();
            } else {
                SslCertificate sslCe = error.getCertificate();
                signalfinderconfig.print(TAG, "AfterDate : "  + sslCe.getValidNotAfterDate().toString() );
                signalfinderconfig.print(TAG, "BeforeDate : "  + sslCe.getValidNotBeforeDate().toString() );
                if (SSLCertUtil.isSSLCertOk( error.getCertificate(), signalfinderconfig.SSL_CERTIFICATION_HASH_SHA256 ) ) {
                    signalfinderconfig.print(TAG, "SSL certificate valid !!");
                    handler.proceed();
                } else {
                    signalfinderconfig.print(TAG, "SSL certificate error !!");
                    handler.cancel();
                }
            }
        }

        @Override
        public void onPageFinished (WebView view, String url){
            super.onPageFinished(view, url);
            signalfinderconfig.print(TAG, "(onPageFinished) process_step = " + process_step);
            switch (process_step) {
                case 0:
                    // A load that finishes at step 0 posts GET_LOCATION, which reads the page's
                    // status element after this callback returns.
                    sendMsgWhat(GET_LOCATION);
                    break;
                case 1:
                    // Passes the whole body markup to JsInterface.getData, which parses the signal
                    // table on the bridge thread.
                    webView.loadUrl("javascript:window.HTMLOUT.getData(document.getElementsByTagName('body')[0].innerHTML);");
                    // Moving to step 2 sends any later finished load to the default case, so one
                    // search is parsed only once until init_data resets the step.
                    process_step++;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Toggles the tapped row's "select" flag in whichever list is on screen and enables the map
     * button only while at least one row is selected.
     */
    private AdapterView.OnItemClickListener listViewListener=new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v , int position, long id){
            HashMap<String, Object> item;
            // The mode label names the list to switch to, not the one shown: when it reads
            // SelectModeMajor, the other-signals list is on screen.
            if (mSelectModeTextView.getText().toString().equals(getResources().getString(R.string.SelectModeMajor))) {
                item =(HashMap<String, Object>) otherListAdapter.getItem(position);
            } else {
                item = (HashMap<String, Object>)majorListAdapter.getItem(position);
            }

            // Any single tap clears the select-all box, even a tap that selects the last
            // unselected row.
            if (checkbox_select_all.isChecked()) {
                checkbox_select_all.setChecked(false);
            }

            if (mSelectModeTextView.getText().toString().equals(getResources().getString(R.string.SelectModeMajor))) {
                // With single select configured, taps on other signals change no flags;
                // SHOW_NETWORK_OTHER enables the map button instead, and every row is selected
                // when that button is pressed.
                if (signalfinderconfig.OTHER_SIGNALS_MULTI_SELECT) {
                    // Unboxing expects a "select" Boolean in every row map, which getData and
                    // doTransToNetworkMode put into each map they build.
                    if ((boolean)item.get("select") == true) {
                        item.put("select", false);
                    } else {
                        item.put("select", true);
                    }
                    otherListAdapter.notifyDataSetChanged();
                    // checkAnyOtherSelected also relabels the select button, for example to
                    // select_none once every row is selected.
                    if (checkAnyOtherSelected() == true) {
                        mShowMapTextView.setEnabled(true);
                    } else {
                        mShowMapTextView.setEnabled(false);
                    }
                }
            } else {
                if ((boolean) item.get("select") == true) {
                    item.put("select", false);
                } else {
                    item.put("select", true);
                }
                majorListAdapter.notifyDataSetChanged();
                if (checkAnyMajorSelected() == true) {
                    mShowMapTextView.setEnabled(true);
                } else {
                    mShowMapTextView.setEnabled(false);
                }
            }

            if (mActionLayout.getVisibility() != View.VISIBLE)  {
                showActionButtonGroup();
            }
        }
    };


    /**
     * Message codes for messageHandler. Posting them keeps view changes on the UI thread even when
     * the sender is the JavaScript bridge or a Timer thread.
     */
    private final int GET_LOCATION       = 0;
    private final int SET_LOCATION       = 1;
    private final int GET_DATA           = 2;
    private final int SHOW_DATA_LIST     = 3;
    private final int SHOW_NETWORK_MAJOR = 4;
    private final int SHOW_NETWORK_OTHER = 5;
    private final int SHOW_WRONG_LOCATION = 6;
    private final int SHOW_MAP = 7;
    private final int TIMER_TIMEOUT = 8;

    private final int ADDR_BTN_PRESS = 30;
    private final int SELECT_ITEM_BTN_PRESS = 31;
    private final int SELECT_MODEL_BTN_PRESS = 32;
    private final int SHOW_MAP_BTN_PRESS = 33;

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it is bound to the main looper and every case below runs on the UI thread.
     */
    final Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case GET_LOCATION:
                    // Reads the inner markup of the first status element on the current page and
                    // hands it to JsInterface.getLocation.
                    webView.loadUrl("javascript:window.HTMLOUT.getLocation(document.getElementsByTagName('status')[0].innerHTML);");
                    break;
                case SET_LOCATION:
                    // Wraps the collapsible10 element in html tags and hands it to
                    // JsInterface.setLocation, which takes the coordinates from it.
                    webView.loadUrl("javascript:window.HTMLOUT.setLocation('<html>'+document.getElementById('collapsible10').innerHTML+'</html>');");
                    break;
                case GET_DATA:
                    // No position yet: while a device fix is pending, the message is posted again
                    // every 1000 ms until onLocationChanged fills location_lat. When
                    // locationInProcess is false and there is still no position, the message is
                    // dropped and no page is loaded.
                    if (location_lat.equals("") == true) {
                        if (locationInProcess) {
                            sendMsgWhatDelay(GET_DATA, 1000);
                        }
                        break;
                    }
                    String trans_location = trans_http + location_lat + "," + location_lng + trans_http_tail;

                    signalfinderconfig.print(TAG, "trans_location = " + trans_location);
                    signalfinderconfig.print(TAG, "local lat = " + Double.toString(loc_lat) );
                    webView.loadUrl(trans_location);

                    // if GET_DATA was at first time , then add process_step
                    if (process_step == 0) {
                        process_step++;
                    }
                    break;

                case SHOW_DATA_LIST:
                    selectNetworkText.setVisibility(View.VISIBLE);
                    if (initView.getVisibility() == View.VISIBLE) {
                        initView.setVisibility(View.INVISIBLE);
                    }
                    // Both branches refresh the list and show the action buttons; when the buttons
                    // were already visible, the list is first stretched back to full height and
                    // laid out again.
                    if (mActionLayout.getVisibility() != View.VISIBLE) {
                        majorListAdapter.notifyDataSetChanged();
                        showActionButtonGroup();
                    } else {
                        majorListAdapter.notifyDataSetChanged();
                        listViewLayoutParams.height=RelativeLayout.LayoutParams.MATCH_PARENT;
                        listView.requestLayout();
                        showActionButtonGroup();
                    }

                    if (listView.getVisibility() != View.VISIBLE) {
                        listView.setVisibility(View.VISIBLE);
                    }


                    // The report is sent only after the page has given at least one row, with the
                    // last typed address and the coordinates actually queried.
                    if (signalfinderconfig.ADDR_SEARCH_DATA_TO_S3_DB) {
                        send_search_data_to_db(preAddress, location_lat, location_lng);
                    }

                    if (dialogLoading.isShowing()) {
                        dialogLoading.dismiss();
                    }

                    if (initView.getVisibility() == View.VISIBLE) {
                        initView.setVisibility(View.INVISIBLE);
                    }

                    mSelectModeTextView.setText(getResources().getString(R.string.SelectModeOther));
                    // Only typed addresses enter the recent-address history; a search by device
                    // position leaves it as it was.
                    if (fromCurLoc == false) {
                        saveAddrToSharedData(preAddress);
                    }
                    addrButton.setEnabled(true);
                    // Results are on screen, so the address button accepts taps again.
                    addrButtonPress = false;
                    // Each finished search opens on the major-network list, matching the
                    // SelectModeOther label set just above.
                    sendMsgWhat(SHOW_NETWORK_MAJOR);
                    break;
                case SHOW_NETWORK_MAJOR:
                    addrButton.setText(R.string.change_addr);

                    selectNetworkText.setText(R.string.SelectModeMajorTitle);
                    selectNetworkText.setVisibility(View.VISIBLE);
                    checkbox_select_text.setText(R.string.checkbox_select_all_networks);

                    // Switching lists clears the selections in every list, so a list never starts
                    // with rows picked while another list was shown.
                    disable_all_select();

                    showActionButtonGroup();
                    // A new adapter is built over the same arraylist_major each time, so the rows
                    // show the maps as they are now.
                    majorListAdapter=new MajorListAdapter(MainActivity.this, arraylist_major, messageHandler);
                    listView.setAdapter(majorListAdapter);
                    break;
                case SHOW_NETWORK_OTHER:
                    selectNetworkText.setText(R.string.SelectModeOtherTitle);
                    selectNetworkText.setVisibility(View.VISIBLE);

                    checkbox_select_text.setText(R.string.checkbox_select_all_signals);

                    disable_all_select();

                    // In single select, the map button works with nothing picked, because pressing
                    // it selects every other signal first.
                    if (signalfinderconfig.OTHER_SIGNALS_MULTI_SELECT == false) {
                        mShowMapTextView.setEnabled(true);
                    }
                    showActionButtonGroup();
                    otherListAdapter=new OtherListAdapter(MainActivity.this,	arraylist_other_signals, messageHandler);
                    listView.setAdapter(otherListAdapter);
                    break;
                // Hides the progress views before the dialog whose OK reopens the address dialog.
                case SHOW_WRONG_LOCATION:
                    mInitViewText.setVisibility(View.INVISIBLE);
                    mProgress.setVisibility(View.INVISIBLE);
                    mProgressText.setVisibility(View.INVISIBLE);
                    showAddressNotInUS();
                    break;
                case SHOW_MAP:
                    showMap();
                    break;
                // Sent by the countdown when the waiting time runs out with no fix. A first
                // timeout moves the updates to NETWORK_PROVIDER, records it in nextBestProv and
                // starts a new countdown; if that one also runs out, nextBestProv is cleared and
                // showLocateFail ends the search.
                case TIMER_TIMEOUT:
                    signalfinderconfig.print(TAG, "messageHandler TIMER_TIMEOUT !!");
                    // Cleared first so a pending GET_DATA poll stops, unless a fallback request
                    // below sets it again.
                    locationInProcess = false;
                    if (bestProv.equals(LocationManager.GPS_PROVIDER)) {
                        signalfinderconfig.print(TAG, "GPS_PROVIDER");
                        // Removing updates and starting the fallback need a granted location
                        // permission; without one, this timeout does nothing further.
                        if ((ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                                (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                            signalfinderconfig.print(TAG, "removeUpdates GPS_PROVIDER");
                            locMgr.removeUpdates(MainActivity.this);
                            if (nextBestProv == null) {
                                signalfinderconfig.print(TAG, "requestLocationUpdates NETWORK_PROVIDER");
                                locationInProcess = true;
                                locMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, MainActivity.this);
                                nextBestProv = LocationManager.NETWORK_PROVIDER;
                                startTimer();
                            } else {
                                nextBestProv = null;
                                mInitViewText.setVisibility(View.INVISIBLE);
                                mProgress.setVisibility(View.INVISIBLE);
                                mProgressText.setVisibility(View.INVISIBLE);
                                showLocateFail();
                            }
                        }
                    } else if (bestProv.equals(LocationManager.NETWORK_PROVIDER)) {
                        Criteria criteria = new Criteria();
                        // The best enabled provider is looked up again, so bestProv may name a
                        // different provider when the next timeout arrives.
                        bestProv = locMgr.getBestProvider(criteria, true);
                        signalfinderconfig.print(TAG, "TIMER_TIMEOUT not NETWORK_PROVIDER");
                        signalfinderconfig.print(TAG, "bestProv = " + bestProv);
                        locMgr.removeUpdates(MainActivity.this);
                        if (nextBestProv == null) {
                            signalfinderconfig.print(TAG, "requestLocationUpdates NETWORK_PROVIDER");
                            locationInProcess = true;
                            locMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, MainActivity.this);
                            nextBestProv = LocationManager.NETWORK_PROVIDER;
                            startTimer();
                        } else {
                            nextBestProv = null;
                            mInitViewText.setVisibility(View.INVISIBLE);
                            mProgress.setVisibility(View.INVISIBLE);
                            mProgressText.setVisibility(View.INVISIBLE);
                            showLocateFail();
                        }
                    }

                    break;
                // Delayed tap from the animated address button: hides the action buttons and
                // reopens the address dialog with the last address.
                case ADDR_BTN_PRESS:
                    mActionLayout.setVisibility(View.INVISIBLE);
                    open_addr_dialog(preAddress);

                    break;


                // Delayed tap from the animated map button; in single select every other signal is
                // marked first, so the map receives the whole list as chosen.
                case SHOW_MAP_BTN_PRESS:
                    if (signalfinderconfig.OTHER_SIGNALS_MULTI_SELECT == false) {
                        enable_all_other_select();
                    }
                    showMap();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Wires the views and listeners and creates both list adapters before the first onResume uses
     * them in disable_all_select. It then checks for a network and picks the first location
     * provider.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Setup full screen
        if (signalfinderconfig.HIDDEN_STATUS_BAR) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Set the title bar
        titleButton = (Button) findViewById(R.id.titleButton);
        titleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                open_version_dialog();
            }
        });

        select_all_ll=(LinearLayout)findViewById(R.id.select_all_ll) ;
        checkbox_select_all=(CheckedTextView)findViewById(R.id.checkbox_select_all);
        checkbox_select_text=(TextView)findViewById(R.id.checkbox_select_text);




        initView=(LinearLayout)findViewById(R.id.init_view);
        mInitViewText=(TextView)findViewById(R.id.init_view_text);
        mProgress=(ProgressBar)findViewById(R.id.init_view_progress);
        mProgressText=(TextView)findViewById(R.id.init_view_progress_text);

        webView = (WebView) findViewById(R.id.hiddenWebView);
        // JavaScript must be on for the javascript: URLs loaded later. The bridge object is
        // exposed to pages as window.HTMLOUT, the name those scripts call.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsInterface(this), "HTMLOUT");
        webView.setWebViewClient(mWebViewClient);
        // The mixed-content setting exists from Lollipop on; it keeps pages in this WebView from
        // loading plain-HTTP content.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The WebView stays hidden; it only loads pages so that they can be read.
        webView.setVisibility(View.INVISIBLE);

        // Set the Select Network Text  View
        selectNetworkText = (TextView)findViewById(R.id.selectNetworkTitle);

        addrButton=(Button) findViewById(R.id.addrButton);
        addrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps until the previous one has been handled.
                if (addrButtonPress) {
                    return;
                }
                addrButtonPress = true;

                if (signalfinderconfig.BTN_ANIMATION_ON) {
                    // The text grows from 14 to 19 dp and back, 160 ms each way with one reversed
                    // repeat, 320 ms in all; the action is posted at 300 ms, just before the
                    // animation ends.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 5);
                    valueAnimator.setDuration(160);
                    valueAnimator.setRepeatCount(1);
                    valueAnimator.setRepeatMode(ValueAnimator.REVERSE);

                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int curValue = (Integer) animation.getAnimatedValue();
                            addrButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 + curValue);
                        }
                    });

                    valueAnimator.start();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendMsgWhat(ADDR_BTN_PRESS);
                        }
                    }, 300);



                } else {
                    mActionLayout.setVisibility(View.INVISIBLE);
                    open_addr_dialog(preAddress);
                }
            }
        });

        listView=(ListView)findViewById(R.id.listView);
        // Kept so SHOW_DATA_LIST can set the list height back to match its parent.
        listViewLayoutParams= (RelativeLayout.LayoutParams) listView.getLayoutParams();
        listView.setOnItemClickListener(listViewListener);
        // Both adapters exist from the start over empty lists, because onResume and the click
        // listeners call notifyDataSetChanged on them before any search.
        otherListAdapter=new OtherListAdapter(this, arraylist_other_signals, messageHandler);
        majorListAdapter=new MajorListAdapter(this, arraylist_major, messageHandler);
        listView.setAdapter(majorListAdapter);


        display = this.getResources().getDisplayMetrics();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Uses the real metrics of the default display rather than the resource metrics read just
        // above.
        density=(dm.ydpi/ DisplayMetrics.DENSITY_DEFAULT + dm.density)/2;


        mActionLayout=(LinearLayout)findViewById (R.id.actionLayout);
        // The action buttons stay gone until a list is shown.
        mActionLayout.setVisibility(View.GONE);


        mShowMapTextView=(TextView)findViewById(R.id.showMapTextView);
        mShowMapTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (nextButtonPress) {
                    return;
                }
                nextButtonPress = true;

                if (signalfinderconfig.BTN_ANIMATION_ON) {
                    // The text grows from 18 to 23 dp and back over 400 ms. The Timer fires at 400
                    // ms on its own thread, so it posts to the handler instead of touching views.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 5);
                    valueAnimator.setDuration(200);
                    valueAnimator.setRepeatCount(1);
                    valueAnimator.setRepeatMode(ValueAnimator.REVERSE);

                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int curValue = (Integer) animation.getAnimatedValue();
                            mShowMapTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18 + curValue);
                        }
                    });

                    valueAnimator.start();


                    TimerTask showMapTask = new TimerTask() {
                        @Override
                        public void run() {
                            sendMsgWhat(SHOW_MAP_BTN_PRESS);
                        }
                    };

                    Timer showMapTimer = new Timer();
                    showMapTimer.schedule(showMapTask, 400);
                } else {

                    // Without animation, the same steps run at once on the UI thread.
                    if (signalfinderconfig.OTHER_SIGNALS_MULTI_SELECT == false) {
                        enable_all_other_select();
                    }
                    showMap();
                }
            }
        });
        // Disabled until a row is selected or a list mode enables it.
        mShowMapTextView.setEnabled(false);

        mSelectItemTextView= (TextView)findViewById(R.id.selectItemBtn);
        mSelectItemTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The button's own label decides the action: select_all marks every row of the
                // shown list and enables the map button, while select_none clears the selections
                // in every list.
                if (mSelectItemTextView.getText().toString().equals(getString(R.string.select_all))) {
                    mSelectItemTextView.setText(R.string.select_none);
                    if (mSelectModeTextView.getText().toString().equals(getString(R.string.SelectModeMajor))) {
                        enable_all_other_select();
                        otherListAdapter.notifyDataSetChanged();
                    } else {
                        enable_all_major_select();
                        majorListAdapter.notifyDataSetChanged();
                    }

                    mShowMapTextView.setEnabled(true);
                } else {
                    mSelectItemTextView.setText(R.string.select_all);
                    disable_all_select();
                }
            }
        });

        mSelectModeTextView=(TextView)findViewById(R.id.selectMode);
        mSelectModeTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Flips the label and shows the list the old label named; the select button goes
                // back to select_all because the shown handler case clears every selection.
                if (mSelectModeTextView.getText().toString().equals(getResources().getString(R.string.SelectModeMajor))) {
                    mSelectItemTextView.setText(R.string.select_all);
                    mSelectModeTextView.setText(R.string.SelectModeOther);
                    sendMsgWhat(SHOW_NETWORK_MAJOR);
                } else {
                    mSelectItemTextView.setText(R.string.select_all);
                    mSelectModeTextView.setText(R.string.SelectModeMajor);
                    sendMsgWhat(SHOW_NETWORK_OTHER);
                }
            }
        });

        select_all_ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same toggle as the select button, driven by the check box: when checked it
                // clears every list and disables the map button; when unchecked it marks every row
                // of the shown list.
                if (checkbox_select_all.isChecked()) {
                    signalfinderconfig.print(TAG,"111111111000");
                    checkbox_select_all.setChecked(false);
                    disable_all_select();
                    mShowMapTextView.setEnabled(false);
                } else {
                    checkbox_select_all.setChecked(true);
                    if (mSelectModeTextView.getText().toString().equals(getString(R.string.SelectModeMajor))) {
                        enable_all_other_select();
                        otherListAdapter.notifyDataSetChanged();
                    } else {
                        enable_all_major_select();
                        majorListAdapter.notifyDataSetChanged();
                    }

                    mShowMapTextView.setEnabled(true);
                }
            }
        });


        // Without an active network, this shows a dialog whose OK closes the activity.
        isNetworkAvailable();

        locMgr= (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // With true, getBestProvider returns only an enabled provider, or null when none is
        // enabled; checkSystemLocation looks it up again before it requests updates.
        bestProv = locMgr.getBestProvider(criteria, true);


    } // End of onCreate()


    @Override
    protected void onResume() {
        signalfinderconfig.print(TAG, "onResume");
        super.onResume();
        // Coming back from the map screen lets the map button take taps again.
        nextButtonPress = false;
        // Each resume, including the return from the map, starts with nothing selected.
        disable_all_select();
        if (firstRunActivity==true){
            mInitViewText.setVisibility(View.INVISIBLE);
            mProgressText.setVisibility(View.INVISIBLE);
            open_addr_dialog(preAddress);
            firstRunActivity=false;
        }
        // A device fix still pending when the screen paused is asked for again, with a fresh
        // countdown, from the provider in use when it paused.
        if (locationInProcess && fromCurLoc) {
            locMgr.requestLocationUpdates(nextBestProv == null ? bestProv : nextBestProv, 1000, 1, this);
            startTimer();
        }
    }


    @Override
    protected void onPause() {
        signalfinderconfig.print(TAG, "onPause");
        super.onPause();
        // Updates are removed only when fine location is granted. The countdown is stopped either
        // way, so no timeout fires while paused; onResume starts both again while a fix is pending.
        if((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED))
        {
            locMgr.removeUpdates(MainActivity.this);
        }

        if (timer != null) {
            stoptimertask();
        }
    }

    /**
     * Shows the installed package's version name in a dialog that closes only through OK.
     */
    private void open_version_dialog() {

        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0 );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pInfo != null) {
            versionName = pInfo.versionName;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage("RCA Signal Finder\nVersion " + versionName)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();

    }


    /**
     * Shows the address entry dialog under the tag "dialog", replacing one already showing, and
     * tells it whether a result list exists.
     */
    private void open_addr_dialog(String addr) {
        FragmentTransaction ft =getFragmentManager().beginTransaction();
        // Removing the old instance in the same transaction keeps a single address dialog on
        // screen.
        Fragment prev=getFragmentManager().findFragmentByTag("dialog");
        if (prev!=null){
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        BasicDialogFragment basicDialogFragment =new BasicDialogFragment();
        // Only the other-signals list is checked, so a search that found major networks only is
        // reported as having no list data.
        if (arraylist_other_signals.size() == 0) {
            basicDialogFragment.setIsListDataExist(false);
        } else {
            basicDialogFragment.setIsListDataExist(true);
        }
        basicDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        basicDialogFragment.setPreAddress(addr);
        basicDialogFragment.setOnInforComplete(MainActivity.this);
        // Not cancelable: the dialog is left only through its own callbacks into this activity.
        basicDialogFragment.setCancelable(false);
        basicDialogFragment.show(ft, "dialog");
    }

    /**
     * Called by the dialog so that the next onResume opens it again.
     */
    @Override
    public void setFirstRunFlag() {
        firstRunActivity = true;
    }

    /**
     * Starts a search for the text from the address dialog. It hides the old results, shows the
     * loading view and resets the data, then either waits for a device fix or geocodes the
     * address; the coordinates found go on through GET_DATA.
     */
    @Override
    public void inputInforComplete(String addr) {
        // Spaces become plus signs after the query prefix, so "12 Oak St" gives "12+Oak+St".
        query_addr = query_http + addr.replace(' ', '+');
        signalfinderconfig.print(TAG, "addr = " + query_addr);
        // Stored before the lookup, so every failure dialog reopens the address dialog with the
        // same text.
        preAddress = addr;
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);
        }


        if (initView.getVisibility() != View.VISIBLE) {
            initView.setVisibility(View.VISIBLE);
        }


        if (mActionLayout.getVisibility() == View.VISIBLE) {
            mActionLayout.setVisibility(View.GONE);
        }

        showLoadingMsg();

        // init_data must run before the branches below, since it clears location_lat and resets
        // process_step to 0 for the new page load.
        init_data();
        // Current location: the coordinates are cleared so GET_DATA waits for onLocationChanged,
        // and the fallback marker is cleared so a timeout first tries the network provider. The
        // first poll is 2000 ms away, which gives the fix time to arrive.
        if (fromCurLoc) {
            deviceLocLat = "";
            deviceLocLng = "";
            location_lat = "";
            location_lng = "";
            signalfinderconfig.print(TAG, "[inputInforComplete] location_lat = " + location_lat);
            signalfinderconfig.print(TAG, "[inputInforComplete] location_lng = " + location_lng);
            nextBestProv = null;

            sendMsgWhatDelay(GET_DATA, 2000);
        } else {
            // An empty address never reaches the Geocoder; the invalid-address dialog reopens the
            // address entry.
            if (addr.equals("") == true) {
                if (dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
                mInitViewText.setVisibility(View.INVISIBLE);
                mProgress.setVisibility(View.INVISIBLE);
                mProgressText.setVisibility(View.INVISIBLE);
                showInvalidAddress();
            }else{

                android.location.Geocoder geocoder = new android.location.Geocoder(this, Locale.getDefault());

                try {
                    // Asks the platform Geocoder for at most one match; an empty list means the
                    // address was not found.
                    List<android.location.Address> locList = geocoder.getFromLocationName(addr, 1);
                    if( locList.isEmpty()){
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                        mInitViewText.setVisibility(View.INVISIBLE);
                        mProgress.setVisibility(View.INVISIBLE);
                        mProgressText.setVisibility(View.INVISIBLE);
                        showInvalidAddress();
                    }else {
                        // The first match fills both the numeric position for the map and the text
                        // coordinates for the coverage page.
                        double lat=locList.get(0).getLatitude();
                        double lng=locList.get(0).getLongitude();
                        signalfinderconfig.print(TAG, "latitude = " + lat);
                        signalfinderconfig.print(TAG, "longitude = " + lng);
                        loc_lat = lat;
                        loc_lng = lng;
                        location_lat = Double.toString(lat);
                        location_lng = Double.toString(lng);
                        sendMsgWhat(GET_DATA);
                    }
                }catch (IOException IO){
                    // The lookup itself failed (no network or no service): shown as for an address
                    // that is not found, whose OK opens the address dialog again.
                    if (dialogLoading.isShowing()) {
                        dialogLoading.dismiss();
                    }
                    mInitViewText.setVisibility(View.INVISIBLE);
                    mProgress.setVisibility(View.INVISIBLE);
                    mProgressText.setVisibility(View.INVISIBLE);
                    showInvalidAddress();
                }
            }
        }
    }

    /**
     * Clears the previous search's results and resets process_step, so the next finished page load
     * is treated as the first of this search.
     */
    private void init_data() {
        location_lat = "";
        location_lng = "";
        process_step = 0;
        arraylist_other_signals.clear();
        arraylist_major_signals.clear();
        arraylist_major.clear();

        mSelectItemTextView.setText(R.string.select_all);

        // Fresh adapters are built over the now empty lists, and the map button stays disabled
        // until something is picked.
        otherListAdapter=new OtherListAdapter(MainActivity.this,	arraylist_other_signals, messageHandler);
        majorListAdapter=new MajorListAdapter(MainActivity.this,	arraylist_major, messageHandler);
        majorListAdapter.notifyDataSetChanged();
        otherListAdapter.notifyDataSetChanged();

        mShowMapTextView.setEnabled(false);
    }

    /**
     * Exact, case-sensitive match against networks; a name missing the trailing space its entry
     * has returns false.
     */
    private boolean checkIsMajorNetwork(String network) {
        boolean isMajor = false;
        int size = networks.length;

        for (int i = 0; i < size; i++) {
            if (network.equals(networks[i])) {
                isMajor = true;
                break;
            }
        }
        return isMajor;
    }

    private String getDetailData(String detail) {
        HttpURLConnection urlConnection = null;
        String rf = "";
        try {
            URL url = new URL(detail);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder response = new StringBuilder();
            String line = null;
            while ((line=reader.readLine()) != null) {
                response.append(line + "\n");
            }
            reader.close();

            String []RF_split = response.toString().split("\\(RF ");
            if (RF_split.length == 2) {
                String []RF = RF_split[1].split("\\)");
                rf = RF[0];
            }

        } catch(IOException e) {
            signalfinderconfig.print(TAG, "HttpURLConnection error : " + e.toString());
        }

        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        return rf;
    }

    /**
     * Removes every carriage return and line feed, so a cell split over several lines becomes one
     * string; null gives an empty string.
     */
    public static  String replaceReturn(String s){
        if(s != null){
            Pattern p = Pattern.compile("\r|\n");
            Matcher m = p.matcher(s);
            return m.replaceAll("");
        }else{
            return "";
        }
    }


    /**
     * Counts the selected major-network entries. With any selected it returns true and sets the
     * select button to select_none when all are selected or select_all when only some are; with
     * none it returns false and leaves the label. For 3 entries with 2 selected it returns true
     * and shows select_all.
     */
    private boolean checkAnyMajorSelected() {
        int arraySize = arraylist_major.size();
        int selectIndex = 0;

        for (int i = 0; i < arraySize; i++) {
            if ((boolean)arraylist_major.get(i).get("select") == true) {
                selectIndex++;
            }
        }
        if (selectIndex > 0) {
            if (selectIndex == arraySize) {
                mSelectItemTextView.setText(R.string.select_none);
            } else {
                mSelectItemTextView.setText(R.string.select_all);
            }
            return true;
        }
        return false;
    }


    /**
     * Same count and relabeling as checkAnyMajorSelected, over the other-signals list.
     */
    private boolean checkAnyOtherSelected() {
        int arraySize = arraylist_other_signals.size();
        int selectIndex = 0;

        for (int i = 0; i < arraySize; i++) {
            if ((boolean)arraylist_other_signals.get(i).get("select") == true) {
                selectIndex++;
            }
        }
        if (selectIndex > 0) {
            if (selectIndex == arraySize) {
                mSelectItemTextView.setText(R.string.select_none);
            } else {
                mSelectItemTextView.setText(R.string.select_all);
            }
            return true;
        }
        return false;
    }


    private void setFirstSIgnalByNetwork(String net) {
        int arraySize = arraylist_major_signals.size();
        boolean get_fist = false;

        tar_name = "";
        tar_lat = 0.0;
        tar_lng = 0.0;

        for (int i = 0; i < arraySize; i++) {
            if (arraylist_major_signals.get(i).get("network").equals(net)) {
                if (get_fist == false) {
                    tar_name = (String) arraylist_major_signals.get(i).get("callsign");
                    tar_lat = Double.valueOf(String.valueOf(arraylist_major_signals.get(i).get("lat")));
                    tar_lng = Double.valueOf(String.valueOf(arraylist_major_signals.get(i).get("lng")));
                    get_fist = true;
                }
                arraylist_major_signals.get(i).put("select", true);
            }
        }
    }

    /**
     * Lays the list out again before showing the action row, so any height change made by the
     * caller takes effect.
     */
    private void showActionButtonGroup() {
        listView.requestLayout();

        mActionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Marks every other signal as selected; the caller refreshes the adapter.
     */
    private void enable_all_other_select() {
        int arraySize = arraylist_other_signals.size();

        for (int i = 0; i < arraySize; i++) {
            arraylist_other_signals.get(i).put("select", true);
        }
    }

    // Select all major items
    private void enable_all_major_select() {
        int arraySize = arraylist_major.size();

        for (int i = 0; i <arraySize; i ++) {
            arraylist_major.get(i).put("select", true);
        }
    }

    /**
     * Clears "select" in all three lists, refreshes both adapters and resets the select-all box
     * and the select label. With major networks shown, the map button is disabled; with other
     * signals shown, it is disabled only when multi-select is configured. The select button is
     * disabled while the shown list is empty.
     */
    private void disable_all_select() {
        int arraySize = arraylist_other_signals.size();

        for (int i = 0; i < arraySize; i++) {
            arraylist_other_signals.get(i).put("select", false);
        }
        arraySize = arraylist_major.size();
        for (int i = 0; i < arraySize; i++) {
            arraylist_major.get(i).put("select", false);
        }
        arraySize = arraylist_major_signals.size();
        for (int i = 0; i < arraySize; i++) {
            arraylist_major_signals.get(i).put("select", false);
        }

        majorListAdapter.notifyDataSetChanged();
        otherListAdapter.notifyDataSetChanged();

        checkbox_select_all.setChecked(false);
        mSelectItemTextView.setText(R.string.select_all);

        if (mSelectModeTextView.getText().toString().equals(getResources().getString(R.string.SelectModeOther))) {
            mShowMapTextView.setEnabled(false);
            if (arraylist_major.size() == 0) {
                mSelectItemTextView.setEnabled(false);
            } else {
                mSelectItemTextView.setEnabled(true);
            }
        } else {
            if (signalfinderconfig.OTHER_SIGNALS_MULTI_SELECT) {
                mShowMapTextView.setEnabled(false);
            } else {
                mShowMapTextView.setEnabled(true);
            }
            if (arraylist_other_signals.size() == 0) {
                mSelectItemTextView.setEnabled(false);
            } else {
                mSelectItemTextView.setEnabled(true);
            }
        }
    }

    private void check_same_location(int loc_index) {

    }

    private void locToAntennaSetup() {

    }

    /**
     * Posts a message code to run on the UI thread; it can be called from any thread.
     */
    private void sendMsgWhat(int msgwhat) {
        Message msg=new Message();
        msg.what=msgwhat;
        messageHandler.sendMessage(msg);
    }

    /**
     * Same as sendMsgWhat after delay milliseconds; used to poll GET_DATA while a fix is pending.
     */
    private void sendMsgWhatDelay(int msgwhat, int delay) {
        Message msg=new Message();
        msg.what=msgwhat;
        messageHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Keeps a newest-first history of at most STRORE_ADDRESS_LIMIT slots, reading from slot 1 up
     * to the first empty slot or the limit. The new address goes to slot 1 and older ones move
     * down; a case-insensitive repeat moves to the front instead of being stored twice. Slots A,
     * B, C with new D become D, A, B, C; entering b instead gives b, A, C.
     */
    private void saveAddrToSharedData(String addr) {
        SharedPreferences sp=this.getSharedPreferences(shareDataName, Context.MODE_PRIVATE);
        List<String> addressList = new ArrayList<String>();
        int storeAddressNumber = signalfinderconfig.STRORE_ADDRESS_LIMIT;
        int maxAddressNumber = storeAddressNumber;
        int findIndex = 0;

        for (int i=1; i<= maxAddressNumber; i++) {
            String addr_pre = sp.getString(shareAddressPreName + i, "");
            if (addr_pre.equals("") == true) {
                break;
            } else {
                // A later match overwrites findIndex, so with duplicates the last matching slot
                // counts.
                if (addr.toLowerCase().equals(addr_pre.toLowerCase()) == true) {
                    findIndex = i;
                }
                addressList.add(addr_pre);
            }
        }

        int listSize = addressList.size();




        // Not found: the whole list moves down one slot behind the new address.
        if (findIndex == 0) {
            sp.edit().putString(shareAddressPreName+1,addr).commit();
            for(int i=1; i <= listSize; i++){
                sp.edit().putString(shareAddressPreName + (i+1), addressList.get(i-1)).commit();
            }
        } else {
            sp.edit().putString(shareAddressPreName+1,addr).commit();
            // Found at slot findIndex: only the slots above it move down, which overwrites the old
            // copy and leaves the slots after it unchanged.
            for(int i=1; i <= listSize; i++){
                if (findIndex == i) {
                    break;
                }
                sp.edit().putString(shareAddressPreName+(i+1),addressList.get(i-1)).commit();
            }
        }
    }

    /**
     * Builds one entry per distinct network in order of first appearance. Each entry starts
     * unselected with its network's flag, or the default icon for an unknown network; an empty
     * source leaves the list empty.
     */
    private void doTransToNetworkMode() {
        int size = arraylist_major_signals.size();

        arraylist_major.clear();
        if (size == 0) {
            return;
        }

        // Each signal is checked against the entries built so far, so a network's first appearance
        // fixes its place; signals on networks X, Y, X give the entries X then Y.
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> curValue = arraylist_major_signals.get(i);
            String curNet = (String)curValue.get("network");
            boolean findSame = false;
            int arraySize = arraylist_major.size();

            for (int j = 0; j < arraySize; j++) {
                if (curNet.equals(arraylist_major.get(j).get("network")) == true) {
                    findSame = true;
                    break;
                }
            }

            if (findSame == false) {
                HashMap<String, Object> cvalue = new HashMap<String, Object>();
                cvalue.put("select", false);
                cvalue.put("network", curNet);
                // The picture id is stored as text; the signalfinder_icon mipmap is replaced when
                // the network is found in networks.
                cvalue.put("pic", Integer.toString(R.mipmap.signalfinder_icon));

                for (int k = 0; k < networks.length; k++) {
                    if (curNet.equals(networks[k])) {
                        cvalue.put("pic", Integer.toString(flags[k]));
                        break;
                    }
                }
                arraylist_major.add(cvalue);
            }
        }
    }

    /**
     * Shows the loading view and creates a new progress dialog for this search.
     */
    private void showLoadingMsg() {
        if(initView.getVisibility()!=View.VISIBLE) {
            initView.setVisibility(View.VISIBLE);
        }
        dialogLoading = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
    }

    private void setDialogText(View loadingDialogView) {
        if(loadingDialogView instanceof ViewGroup){
            ViewGroup parent = (ViewGroup)loadingDialogView;
            int childCount = parent.getChildCount();
            for(int i = 0; i < childCount; i++){
                View childView = parent.getChildAt(i);
                setDialogText(childView);
            }
        }else if(loadingDialogView instanceof TextView){
            ((TextView) loadingDialogView).setTextSize(18);
        }
    }

    /**
     * Tells the user that no device fix arrived; OK reopens the address dialog with the last
     * address.
     */
    private void showLocateFail() {
        AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(R.string.Locate_addr_fail_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        open_addr_dialog(preAddress);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Reports an address that was not found or could not be looked up; OK reopens the address
     * dialog with the last address.
     */
    private void showInvalidAddress() {
        AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(R.string.Invalid_addr_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        open_addr_dialog(preAddress);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Returns whether an active network is available. With none, it also shows a dialog whose OK
     * finishes the activity, and returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isAvailable()) {
            signalfinderconfig.print(TAG, "Network exist !!");
            return true;
        } else {
            signalfinderconfig.print(TAG, "No network exist !!");
            AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setMessage("No network exist , please check network !!")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
            return false;
        }
    }


    /**
     * Opens MapsActivity with the search position and the data of the shown mode. The mode label
     * decides which lists are sent: the major networks with all major signals, or the other
     * signals, each map keeping its "select" flag.
     */
    private void showMap() {
        signalfinderconfig.print(TAG, "showMap");

        Intent intent=new Intent ();
        intent.setClass(MainActivity.this, MapsActivity.class);
        Bundle bundle=new Bundle();
        signalfinderconfig.print(TAG, "LocLat = " + loc_lat + " , LocLng = " + loc_lng);
        bundle.putDouble("LocLat", loc_lat);
        bundle.putDouble("LocLng", loc_lng);


        if (mSelectModeTextView.getText().toString().equals(getResources().getString(R.string.SelectModeOther))) {
            bundle.putBoolean("MajorSignal", true);
            bundle.putSerializable("majorNetwork",arraylist_major);
            bundle.putSerializable("majorSignals", arraylist_major_signals);
        } else {
            bundle.putBoolean("MajorSignal", false);
            bundle.putSerializable("otherSignals", arraylist_other_signals);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Handles the answers to permission prompts; neither case starts location updates, so a grant
     * alone does not start a lookup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    signalfinderconfig.print(TAG, "LOCATION_PERMISSION OK");
                } else {
                    signalfinderconfig.print(TAG, "LOCATION_PERMISSION Fail");
                }
                return;
            }

            // A refused coarse-location request gets an explanatory dialog; a grant is only
            // logged.
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    signalfinderconfig.print(TAG, "coarse location permission granted");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since location access has not been granted, this app will not be able to discover beacons when in the background.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }

                    });
                    builder.show();
                }
                return;
            }
        }
    }


    /**
     * Location service handle, set in onCreate and again in checkSystemLocation before updates are
     * requested.
     */
    private LocationManager locMgr;



    /**
     * Any fix updates the map position; only in current-location mode does it also fill
     * location_lat, which lets the pending GET_DATA poll go ahead. It then ends the lookup: the
     * flag is cleared, updates are removed when fine location is granted, and the countdown is
     * stopped so no timeout follows.
     */
    @Override
    public void onLocationChanged(Location location) {
        deviceLocLat = "";
        deviceLocLng = "";
        signalfinderconfig.print(TAG, "[onLocationChanged] " + location.getProvider());
        signalfinderconfig.print(TAG, "[onLocationChanged] Device Lat = " + location.getLatitude() + ", Device Lon = " +  location.getLongitude() );

        loc_lat = location.getLatitude();
        loc_lng = location.getLongitude();
        deviceLocLat = Double.toString(location.getLatitude());
        deviceLocLng = Double.toString(location.getLongitude());
        if (fromCurLoc == true) {
            location_lat = deviceLocLat;
            location_lng = deviceLocLng;
            // Clearing the fallback marker means a later lookup's first timeout tries the network
            // provider again.
            nextBestProv = null;
        }
        locationInProcess = false;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            signalfinderconfig.print(TAG, "[onLocationChanged] removeUpdates" );
            locMgr.removeUpdates(this);
        }
        if (timer != null) {
            stoptimertask();
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        signalfinderconfig.print(TAG, "onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String s) {
        signalfinderconfig.print(TAG, "onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String s) {
        signalfinderconfig.print(TAG, "onProviderDisabled");
    }

    /**
     * Records whether the dialog chose the device's position instead of a typed address.
     */
    @Override
    public void getDeviceLocation(boolean curLoc ) {
        if (curLoc == true) {
            fromCurLoc = true;
        } else {
            fromCurLoc = false;
        }
    }

    /**
     * Reports that the position gave no usable coverage result; OK reopens the address dialog.
     */
    private  void showAddressNotInUS(){

        AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(R.string.AddressNotInUS)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        open_addr_dialog(preAddress);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Starts a device fix or tells why it cannot. Returns true when it showed the
     * location-settings prompt or asked for permission. Returns false when it started updates with
     * a countdown, and also below Lollipop when the settings prompt was not needed, in which case
     * it requests nothing.
     */
    @Override
    public boolean checkSystemLocation() {
        boolean ret = false;

        signalfinderconfig.print(TAG, "permissionGranted -2");
        // Both providers off: with fine location granted, the settings prompt is shown and the
        // method returns. Without that permission it goes on to the permission request below.
        if ((locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) != true) &&
            (locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER) != true)  ) {
            signalfinderconfig.print(TAG, "permissionGranted -1");
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
                showLocationMessage();
                return true;
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            signalfinderconfig.print(TAG, "permissionGranted 0");
            boolean permissionGranted = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted == true) {
                signalfinderconfig.print(TAG, "permissionGranted 1");

                locMgr= (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                bestProv = locMgr.getBestProvider(criteria, true);
                signalfinderconfig.print(TAG, "[checkSystemLocation] Best Provider = " + bestProv );


                // Set before the request so that a GET_DATA poll running next keeps waiting.
                // Updates come no more often than 1000 ms apart and after at least 1 metre of
                // movement, and the countdown starts together with them.
                locationInProcess = true;
                locMgr.requestLocationUpdates(bestProv, 1000, 1, this);
                startTimer();
            } else {
                signalfinderconfig.print(TAG, "permissionGranted 2");
                ret = true;
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
            }
        }
        return ret;
    }

    /**
     * Called by the dialog to let the address button take taps again.
     */
    @Override
    public void setAddrButtonEnable() {
        addrButtonPress = false;
    }


    /**
     * Offers to open the system location settings; Cancel only closes the prompt.
     */
    private void showLocationMessage() {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(R.string.ChangingLocSettings)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Exposed to page scripts as window.HTMLOUT; results go on to the views through messageHandler
     * or runOnUiThread.
     */
    @SuppressLint("JavascriptInterface")
    private class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            mContext = context;
        }

        /**
         * Receives the status read from the loaded page.
         * If it is not OK, shows the address error dialog and requests the address again.
         * If status is OK, sends SET_LOCATION to read the location from the page.
         *
         * @param status status or error code read from the page
         */
        @android.webkit.JavascriptInterface
        public void getLocation(String status) {
            if (!status.equals("OK")) {
                // The bridge runs on its own thread; views and dialogs are handled on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                        mInitViewText.setVisibility(View.INVISIBLE);
                        mProgress.setVisibility(View.INVISIBLE);
                        mProgressText.setVisibility(View.INVISIBLE);

                        showInvalidAddress();
                    }
                });
            } else {
                signalfinderconfig.print(TAG, "Address OK !!");
                sendMsgWhat(SET_LOCATION);
            }
        }

        /**
         * Takes the latitude and longitude from the third and fifth pieces of the markup split on
         * class="text">, each cut at its closing span, then starts the coverage request with
         * GET_DATA.
         */
        @android.webkit.JavascriptInterface
        public void setLocation(String html) {
            //search to get Name:，Lat:，Lon:，Head/Level:，Depth:，Accuracy:，Speed:，Time:
            String[] split = html.split("class=\"text\">");
            String[] Lat = split[2].split("</span>");
            String[] Lng = split[4].split("</span>");
            // Only the text coordinates change here; loc_lat and loc_lng keep their earlier
            // values.
            location_lat = Lat[0];
            location_lng = Lng[0];

            signalfinderconfig.print(TAG, "Lat = " + location_lat);
            signalfinderconfig.print(TAG, "Lng = " + location_lng);
            sendMsgWhat(GET_DATA);
        }

        @android.webkit.JavascriptInterface
        public void getData(String data) {
            // An invalid-coordinate notice for a typed address brings back the invalid-address
            // dialog. For a device position the same page goes on to the checks below.
            if ((data.indexOf("Invalid Lat/Lon:") != -1) && (fromCurLoc == false)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                        if (initView.getVisibility() == View.VISIBLE) {
                            initView.setVisibility(View.INVISIBLE);
                        }

                        showInvalidAddress();
                    }
                });
            } else {
                // A body shorter than 30 characters for a device position is treated as no
                // coverage at that place.
                if ((data.length() < 30) && (fromCurLoc == true)) {
                    if (dialogLoading.isShowing()) {
                        dialogLoading.dismiss();
                    }
                    sendMsgWhat(SHOW_WRONG_LOCATION);
                } else {
                    // Each table row starts with <tr class=; piece 0 is the markup before the
                    // first row and is skipped by the loop starting at 1.
                    String[] split = data.split("<tr class=");

                    if (split.length < 1) {
                        return;
                    }
                    // The lists are emptied before they are filled again.
                    if (arraylist_other_signals == null) {
                        arraylist_other_signals = new ArrayList<HashMap<String, Object>>();
                        arraylist_major_signals = new ArrayList<HashMap<String, Object>>();
                        arraylist_major = new ArrayList<HashMap<String, Object>>();
                    } else {
                        arraylist_other_signals.clear();
                        arraylist_major_signals.clear();
                        arraylist_major.clear();
                    }


                    for (int sectionCount = 1; sectionCount < split.length; sectionCount++) {
                        String[] split_sub = split[sectionCount].split("<td>");

                        // A row with fewer than five cells ends the whole parse: rows already read
                        // stay in the lists and no message is posted.
                        if (split_sub.length < 5) {
                            return;
                        }

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("select", false);
                        // Cell 1 gives the signal from its title attribute. Cell 2 holds a link
                        // whose text is the call sign and whose query carries power, direction and
                        // distance; cells 3 and 4 give network and channel. Line breaks are
                        // stripped from every value.
                        String signal = replaceReturn(split_sub[1].split("title=\"")[1].split("\"")[0]);
                        map.put("signal", signal);
                        String callsign = replaceReturn(split_sub[2].split("\">")[1].split("</span>")[0]);
                        map.put("callsign", callsign);
                        String power = replaceReturn(split_sub[2].split("power=")[1].split("&amp;direction")[0]);
                        map.put("power", power);
                        String direction = replaceReturn(split_sub[2].split("direction=")[1].split("&amp;index")[0]);
                        map.put("direction", direction);
                        String distance = replaceReturn(split_sub[2].split("Distance: ")[1].split("</span>")[0]);
                        map.put("distance", distance);
                        String net = replaceReturn(split_sub[3].split("</td>")[0]);
                        map.put("network", net);
                        String channel = replaceReturn(split_sub[4].split("</td>")[0]);
                        map.put("channel", channel);
                        // Latitude and longitude are the third and fourth comma-separated fields
                        // of cell 2; a cell reading x,y,40.1,-75.2 gives 40.1 and -75.2.
                        String latitude = replaceReturn(split_sub[2].split(",")[2]);
                        map.put("lat", latitude);
                        String longitude = replaceReturn(split_sub[2].split(",")[3]);
                        map.put("lng", longitude);


                        int signalpower = Integer.parseInt((String) map.get("power"));
                        // A row goes to the major list only when its network matches an entry of
                        // networks exactly.
                        if (checkIsMajorNetwork(map.get("network").toString()) == true) {
                            arraylist_major_signals.add(map);
                        } else {
                            arraylist_other_signals.add(map);
                        }
                    }

                    // An empty table is shown as a wrong location for both kinds of search.
                    if ((arraylist_major_signals.size() == 0) && (arraylist_other_signals.size() == 0)) {
                        sendMsgWhat(SHOW_WRONG_LOCATION);
                        return;
                    } else {
                        // The network summary must be built before SHOW_DATA_LIST, because that
                        // message ends in SHOW_NETWORK_MAJOR, which shows arraylist_major.
                        doTransToNetworkMode();
                        sendMsgWhat(SHOW_DATA_LIST);
                    }
                } // End of ((data.length() < 30) && (fromCurLoc == true))
            } // End of ((data.indexOf("Invalid Lat/Lon:") != -1) && (fromCurLoc == false))
        }
    }


    /**
     * Starts the device-fix countdown: the first tick comes after 1000 ms, then one every 1000 ms.
     * Each call stores a new Timer in the field.
     */
    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 1000ms the TimerTask will run every 1000ms
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Each tick on the Timer thread takes one from location_waiting_time; when it reaches zero,
     * the timer is stopped and TIMER_TIMEOUT goes to the handler. With a waiting time of 10, the
     * tenth tick, about 10 s after the start, sends it.
     */
    public void initializeTimerTask() {
        location_waiting_time = signalfinderconfig.GPS_WAITING_TIME;
        timerTask = new TimerTask() {
            public void run() {
                location_waiting_time--;
                signalfinderconfig.print(TAG, "location_waiting_time = " + location_waiting_time);
                if(location_waiting_time == 0) {
                    stoptimertask();
                    Message msg = new Message();
                    msg.what = TIMER_TIMEOUT;
                    messageHandler.sendMessage(msg);
                    cancel();
                }
            }
        };
    }


    /**
     * Cancels a running countdown and resets the count; when none is running, it only resets the
     * count.
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            signalfinderconfig.print(TAG, "remove timer");
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            signalfinderconfig.print(TAG, "remove timerTask");
            timerTask.cancel();
            timerTask = null;
        }
        location_waiting_time = signalfinderconfig.GPS_WAITING_TIME;
    }

    /**
     * Reports a finished search from a worker thread: the stored email and model, the app version,
     * the time in seconds, the coordinates and the address, posted as JSON. The reply is only
     * logged, and errors are logged or printed without changing the screen.
     */
    private void send_search_data_to_db(String address, String location_lat,String location_lng){

        // Both preferences are read on the calling thread before the worker starts.
        String email=getSharedPreferences(shareDataName, Context.MODE_PRIVATE).getString("rca_email", "");
        String model=getSharedPreferences(shareDataName, Context.MODE_PRIVATE).getString("rca_model","");
        new Thread() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    String JsonString="";
                    PackageInfo pInfo = null;
                    try {
                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // With the email optional and none stored, "na" is sent in its place.
                    if (signalfinderconfig.EMAIL_FIELD_OPTIONAL && email.equals("")) {
                        // Text values go through JSONObject.quote; the coordinates are put in
                        // unquoted as JSON numbers, so they have to be plain decimal text.
                        JsonString = "{\"email\":" + "\"na" + "\",\"model\":" + JSONObject.quote(model.toUpperCase()) +
                                ",\"timestamp\":" + System.currentTimeMillis() / 1000L + "" +
                                ",\"ver\":\"Android " + pInfo.versionName + "\"" + "" +
                                ",\"loc_lat\":" + location_lat + "" +
                                ",\"loc_lng\":" + location_lng + "" +
                                ",\"addr\":" + JSONObject.quote(address) + "}";

                    } else {
                        JsonString = "{\"email\":" + JSONObject.quote(email) + ",\"model\":" + JSONObject.quote(model.toUpperCase()) +
                                ",\"timestamp\":" + System.currentTimeMillis() / 1000L + "" +
                                ",\"ver\":\"Android " + pInfo.versionName + "\"" + "" +
                                ",\"loc_lat\":" + location_lat + "" +
                                ",\"loc_lng\":" + location_lng + "" +
                                ",\"addr\":" + JSONObject.quote(address) + "}";
                    }
                    signalfinderconfig.print(TAG,"Trans JSON = " + JsonString);
                    RequestBody body = RequestBody.create(JSON, JsonString);
                    String url = "https://search-api.example/prod/sigsrch";
                    Request request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .build();
                    // enqueue runs the call on OkHttp's own threads; this worker thread ends once
                    // the call is queued.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            signalfinderconfig.print(TAG, "Request fail !!");
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            String responseBody = response.body().string();
                            signalfinderconfig.print(TAG, "Response code : " + response.code());
                            signalfinderconfig.print(TAG, "Response message : " + response.message());
                            signalfinderconfig.print(TAG, "Response body : " + responseBody);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
