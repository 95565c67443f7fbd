/*
 * A map screen that shows the user's position, a set of radio stations passed in through the
 * intent extras, and a compass-driven pointing wedge. onCreate reads the extras and wires the
 * buttons and sensors. onMapReady picks the stations and builds one marker option per station.
 * Each camera-idle zoom change makes resetMarks regroup those options into shared markers with
 * coloured paths. Sensor readings rotate the compass image and periodically redraw a wedge along
 * the heading, which opens the info window of the station it points at. The info window's button
 * pages through the stations behind a grouped marker.
 */
package com.fenvetia.signalfinder;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fenvetia.signalfinder.config.signalfinderconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MapsActivity extends FragmentActivity implements
        GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback,
        SensorEventListener{

    private static final String TAG = "MapsActivity";

    private TextView total_signals_text;

    /**
     * Inflated once in onMapReady and reused for every info window; getInfoContents refills it for
     * whichever marker is being drawn.
     */
    private ViewGroup infoWindow;
    private TextView infoTitle;
    private TextView infoSnippet;
    private OnInfoWindowElemTouchListener infoButtonListener;

    private Button backBtn;
    private RadioGroup radioGroup;

    private Button satBtn;
    private Button mapBtn;
    private Button hybridBtn;

    private Button legalBtn;
    private Button homeBtn;

    private Button zoom_control_inc;
    private Button zoom_control_dec;

    private LinearLayout legal_RL;

    private GoogleMap mMap;

    /**
     * True when the extras carry a network list and a station list; false when they carry only a
     * station list. setupTargetLoction branches on this flag.
     */
    private boolean majorSignal = false;
    private double loc_lat = 0.0;
    private double loc_lng = 0.0;

    private String  tar_name = "";
    private double  tar_lat = 0.0;
    private double  tar_lng = 0.0;

    private boolean legalBtnPress = false;


    /**
     * Station maps read through keys such as lat, lng, callsign, network, signal, power, distance
     * and select; "select" is read back as a Boolean.
     */
    ArrayList<HashMap<String, String>> list_signals = null;
    /**
     * Network maps with "network" and a Boolean "select"; null when majorSignal is false.
     */
    ArrayList<HashMap<String, String>> list_network = null;
    /**
     * The stations actually placed on the map, rebuilt by setupTargetLoction; the info-window text
     * is matched back to these entries.
     */
    ArrayList<HashMap<String, String>> list_selected = null;

    /**
     * Bearings from the user to each selected station, filled and read only when
     * List_Degree_Pointer_New_Mothed is false.
     */
    ArrayList<Double> list_degree = new ArrayList<Double>();
    /**
     * The marker whose info window processMarker opened last; used to tell a repeat of the same
     * marker from a new one.
     */
    Marker lastOpenned = null;
    Polyline polyline = null;
    private long preUpdateTime = 0;

    /**
     * Full newline-separated station list of the marker whose window is open; static, so it is
     * shared by every instance of this activity.
     */
    private static String clickedInfoWindowMsg = "";
    private ImageView infoSignalImage1;
    private ImageView infoSignalImage2;
    private ImageView infoSignalImage3;
    private ImageView infoSignalImage4;

    Sensor asensor = null;
    Sensor msensor = null;
    Sensor rvsensor = null;
    SensorManager manager = null;
    float[] accelerometerValues = new float[3];
    float[] magneticFieldValues = new float[3];
    float[] values = new float[3];
    float[] rotate = new float[9];

    Polyline polyLineOrientation1 = null;
    Polyline polyLineOrientation2 = null;
    Polyline polyLineOrientation3 = null;
    Polygon  polygonOrientation = null;
    double   distance = 0.0;

    /**
     * Page of the open info window: 0 shows the summary, 1..n shows line n of clickedInfoWindowMsg
     * alone.
     */
    private static int    clickInfoWindowIndex = 0;
    private static boolean clickDifferMarker = false;
    /**
     * Rotation last applied to the compass image, so the next animation starts where the previous
     * one ended.
     */
    private float currentDegree = 0f;
    /**
     * Zoom seen by the last camera-idle event; it starts at 0 so the first idle event always
     * differs and triggers resetMarks.
     */
    private float current_zoom = 0;

    /**
     * One option per selected station, built once in onMapReady; resetMarks regroups it on every
     * zoom change.
     */
    private ArrayList<MarkerOptions> markerOptionsListall = new ArrayList<>();
    private ArrayList<MarkerOptions> markerOptionsListInView = new ArrayList<>();
    /**
     * One single-entry map per grouped marker, from its position to its full station text;
     * processMarker looks the text up by marker position.
     */
    private ArrayList<HashMap<LatLng,String>> list_marker_context = null;

    /**
     * Station markers currently on the map, excluding the user's own marker; cleared and refilled
     * by resetMarks.
     */
    private ArrayList<Marker>       all_valid_markers_list = new ArrayList<>();
    private Marker pre_hit_marker = null;

    /**
     * Strength labels in the same order as signal_picture and signal_pathColor, so a label's index
     * picks its icon and path colour; the last entry is the fallback.
     */
    String[] signal_strength = {"Strong Signal", "Moderate Signal", "Weak Signal", "No Signal"};

    int[] signal_picture = {R.drawable.ico_strength1, R.drawable.ico_strength2, R.drawable.ico_strength3, R.drawable.ico_strength4};
    int[] signal_pathColor = {R.color.colorTxPathStrongSignal, R.color.colorTxPathModerateSignal,
            R.color.colorTxPathWeakSignal, R.color.colorTxPathNoSignal};

    //For debug
    private boolean VirtualPointerTest = false;
    private boolean ClickMarkerLocationCenter = false;
    /**
     * When true, heading hits are found by checkIsInRange picking the closest marker; when false,
     * list_degree and getHitMarker are used instead.
     */
    private boolean List_Degree_Pointer_New_Mothed = true;
    /**
     * Marker nearest to the heading from the last successful checkIsInRange; it is not cleared
     * when nothing is in range.
     */
    private Marker current_hit_marker   = null;
    /**
     * Marker opened by a user tap; a map tap clears it, and while it is set the style-2 heading
     * logic leaves windows alone.
     */
    private Marker user_press_marker    = null;
    /**
     * Upper bound on the strongest stations listed in the style-2 summary.
     */
    private int    display_max_signal   = 4;

    private ArrayList<HashMap<String, String>> best_signals = new ArrayList<HashMap<String, String>>();

    /**
     * Reads the extras, wires every button, then requests the map asynchronously and looks up the
     * accelerometer and magnetic sensors. Sensor listening starts in onResume, and onMapReady
     * finishes the setup once the map exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        setup_config();
        if(signalfinderconfig.HIDDEN_STATUS_BAR) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Any failure while reading the extras, including missing extras, is only logged, so the
        // location stays 0,0 and the lists keep their earlier values.
        Bundle bundle = this.getIntent().getExtras();
        try {
            majorSignal = bundle.getBoolean("MajorSignal");
            loc_lat = bundle.getDouble("LocLat");
            loc_lng = bundle.getDouble("LocLng");
            signalfinderconfig.print(TAG, "LocLat = " + loc_lat);
            signalfinderconfig.print(TAG, "LocLng = " + loc_lng);
            if (majorSignal) {
                list_network = (ArrayList<HashMap<String, String>>) bundle.getSerializable("majorNetwork");
                list_signals = (ArrayList<HashMap<String, String>>) bundle.getSerializable("majorSignals");
            } else {
                list_network = null;
                list_signals = (ArrayList<HashMap<String, String>>) bundle.getSerializable("otherSignals");
            }
        } catch(Exception e) {
            signalfinderconfig.print(TAG, "position error = " + e);
        }

        backBtn = (Button) findViewById(R.id.backButton);
        backBtn.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        } );

        total_signals_text = (TextView) this.findViewById(R.id.total_signals_text);

        radioGroup = (RadioGroup) findViewById(R.id.maps_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The map type is chosen from the label text of the checked button, so the labels
                // must read exactly Map, Hybrid or Sat. mMap stays null until onMapReady.
                int selectId = radioGroup.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton)findViewById(selectId);
                String str_name = rb.getText().toString();
                if(str_name.equals("Map")) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else if(str_name.equals("Hybrid")){
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else if(str_name.equals("Sat")){
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
            }});

        zoom_control_inc = (Button) findViewById(R.id.zoom_control_inc_btn);
        zoom_control_dec = (Button) findViewById(R.id.zoom_control_dec_btn);

        if(signalfinderconfig.ZOOM_CONTROL_PADDING_LEFT) {
            zoom_control_inc.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Zoom steps are clamped to 2..21 starting from current_zoom, e.g. 20.4
                    // becomes 21 rather than 21.4, and 2.5 goes down to 2.
                    if(current_zoom >= 21) return;
                    float zoomlevel = current_zoom + 1;
                    if(zoomlevel >= 21){
                        zoomlevel = 21;
                    }
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(zoomlevel));
                }
            } );

            zoom_control_dec.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if(current_zoom <= 2) return;
                    float zoomlevel = current_zoom - 1;
                    if(zoomlevel <= 2){
                        zoomlevel = 2;
                    }
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(zoomlevel));
                }
            } );
        } else {
            zoom_control_inc.setVisibility(View.INVISIBLE);
            zoom_control_dec.setVisibility(View.INVISIBLE);
        }

        homeBtn = (Button)  findViewById(R.id.homeBtn);
        if(signalfinderconfig.SHOW_YOUR_LOCATION_BUTTON) {
            homeBtn.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if(mMap != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(loc_lat, loc_lng)) );
                    }
                }
            } );
        } else {
            homeBtn.setVisibility(View.INVISIBLE);
        }

        legal_RL = (LinearLayout) findViewById(R.id.legal_RL);
        legalBtn = (Button)  findViewById(R.id.legalBtn);
        if(signalfinderconfig.SHOW_SIGNAL_LEGEND) {
            legalBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // legalBtnPress blocks new presses until the 400 ms reset below, which matches
                    // the animation length: 200 ms out plus one 200 ms reverse repeat.
                    if(legalBtnPress) {
                        return;
                    }
                    legalBtnPress = true;

                    if(signalfinderconfig.BTN_ANIMATION_ON) {
                        final Button button = (Button)view.findViewById(view.getId());
                        final float size = button.getTextSize();
                        // The text grows by up to 20 px and shrinks back, while the legend toggles
                        // 50 ms after the press.
                        ValueAnimator anim = ValueAnimator.ofInt(0,20);
                        anim.setDuration(200);
                        anim.setRepeatCount(1);
                        anim.setRepeatMode(ValueAnimator.REVERSE);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation){
                                int cur_value=(int)animation.getAnimatedValue();
                                button.setTextSize(TypedValue.COMPLEX_UNIT_PX,size+cur_value);
                            }
                        });
                        anim.start();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(legal_RL.getVisibility() == View.VISIBLE)
                                    legal_RL.setVisibility(View.INVISIBLE);
                                else
                                    legal_RL.setVisibility(View.VISIBLE);
                            }
                        }, 50);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                legalBtnPress = false;
                            }
                        }, 400);

                    } else {
                        if(legal_RL.getVisibility() == View.VISIBLE)
                            legal_RL.setVisibility(View.INVISIBLE);
                        else
                            legal_RL.setVisibility(View.VISIBLE);
                    }
                }
            } );
        } else {
            legalBtn.setVisibility(View.INVISIBLE);
        }

        // getMapAsync calls onMapReady once the map is ready, and everything that needs mMap is
        // set up there.
        SupportMapFragment mapFragment =
                ( (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map) );
        mapFragment.getMapAsync(this);

        image = (ImageView) this.findViewById(R.id.imageViewCompass);
        // Get an instance of the SensorManager
        manager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Only these two sensors are registered in onResume; onSensorChanged combines their latest
        // readings.
        asensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        msensor = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * Unregisters every sensor this activity listens to, so no readings arrive while it is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        manager.unregisterListener(this);
    }

    /**
     * Registers both sensors at game rate; readings are ignored until onMapReady has set mMap.
     */
    @Override
    protected void onResume() {
        super.onResume();
        manager.registerListener(this, asensor, SensorManager.SENSOR_DELAY_GAME);
        manager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Sets up listeners, the info-window adapter and the initial camera, then chooses the stations
     * and builds their marker options. Station markers are not added here: resetMarks adds them
     * when the first camera-idle event reports a zoom other than current_zoom's starting 0.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                user_press_marker = null;
            }
        });

        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
            }
        });

        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                // Markers are regrouped only when the zoom changes, because grouping depends on
                // screen distances; a pan alone keeps the current groups.
                CameraPosition position = mMap.getCameraPosition();
                float zoomlevel = position.zoom;
                if(current_zoom != zoomlevel){
                    current_zoom = zoomlevel;
                    resetMarks();
                }
            }
        });

        final MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
        // MapWrapperLayout initialization
        mapWrapperLayout.init(mMap, getPixelsFromDp(this, 0));

        infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.infowindow, null);
        infoSignalImage1 = (ImageView) infoWindow.findViewById(R.id.info_window_signal_image1);
        infoSignalImage2 = (ImageView) infoWindow.findViewById(R.id.info_window_signal_image2);
        infoSignalImage3 = (ImageView) infoWindow.findViewById(R.id.info_window_signal_image3);
        infoSignalImage4 = (ImageView) infoWindow.findViewById(R.id.info_window_signal_image4);

        infoTitle = (TextView)infoWindow.findViewById(R.id.info_window_title);
        infoSnippet = (TextView)infoWindow.findViewById(R.id.info_window_subtitle1);

        infoButton = (Button) infoWindow.findViewById(R.id.info_window_btn);
        // The button inside the info window is a drawn image rather than a live view, so touches
        // reach it through this listener, which calls onClickConfirmed after a confirmed press.
        infoButtonListener = new OnInfoWindowElemTouchListener(infoButton,
                getResources().getDrawable(R.drawable.info_window_btn),
                getResources().getDrawable(R.drawable.info_window_btn_down)
                ) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                String context = "Not Found";

                marker.setSnippet(context);
                // Both branches advance the page, so each confirmed click shows the next line and
                // wraps back to the summary after the last. For example, with 3 lines: summary,
                // (1/3), (2/3), (3/3), summary.
                if(clickDifferMarker){
                    clickInfoWindowIndex++;
                    clickDifferMarker = false;
                } else {
                    clickInfoWindowIndex++;
                }
                context = getDisplayInfo(true);
                marker.setSnippet(context);
                // Showing the window again makes the map call getInfoContents and redraw it with
                // the new snippet.
                marker.showInfoWindow();
            }
        };
        infoButton.setOnTouchListener(infoButtonListener);

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            // Returning null keeps the map's default window frame and puts getInfoContents inside
            // it.
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                infoTitle.setText(marker.getTitle());
                infoSnippet.setText(marker.getSnippet());
                infoButtonListener.setMarker(marker);
                mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow); // We must call this to set the current marker and infoWindow references to the MapWrapperLayout

                return infoWindow;
            }
        });

        // Must run before the loop below, because it fills list_selected and sets the target
        // fields that loop reads.
        setupTargetLoction();
        LatLng latlng = new LatLng(loc_lat, loc_lng);
        LatLng coord = new LatLng(tar_lat, tar_lng);
        mMap.addMarker(new MarkerOptions()
                .position(latlng)
                .title("You are here !!")
                .alpha(0.8f)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

        // Get bounds for polyline
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The bounds span 2.46 degrees of longitude east of the user; fitting them with 10 px
        // padding sets the zoom, and the second move re-centres on the user at that zoom.
        builder.include(latlng);

        double temp_lng = loc_lng;
        temp_lng = temp_lng + 2.46;

        signalfinderconfig.print("MapsActivity", "loc_lng = " + loc_lng + " ,temp_lng = " + temp_lng);
        LatLng latlng1 = new LatLng(loc_lat, temp_lng);
        builder.include( latlng1 );
        signalfinderconfig.print("MapsActivity", "New bounds 0 !!");


        // Bounds for polyline
        LatLngBounds bounds = builder.build();
        // Padding (in pixels)
        int padding = 10;
        CameraUpdate u = CameraUpdateFactory.newLatLngBounds(bounds, padding);

        // newLatLngBounds with padding throws IllegalStateException when the map has not been laid
        // out yet, so the same two moves are retried once the map has loaded.
        try{
            mMap.moveCamera(u);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
        }catch(IllegalStateException e){
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback(){
                @Override
                public void onMapLoaded(){
                    // Get bounds for polyline
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include( new LatLng(loc_lat, loc_lng));
                    double temp_lng = loc_lng;
                    temp_lng = temp_lng + 2.46;
                    builder.include( new LatLng(loc_lat, temp_lng));

                    signalfinderconfig.print("MapsActivity", "New bounds 1 !!");

                    // Bounds for polyline
                    LatLngBounds bounds = builder.build();

                    // Padding (in pixels)
                    int padding = 10;
                    CameraUpdate u = CameraUpdateFactory.newLatLngBounds(bounds, padding);

                    mMap.moveCamera(u);
                    mMap.moveCamera(CameraUpdateFactory.newLatLng (new LatLng(loc_lat, loc_lng)));
                }
            });
        }

        // Rotation and tilt gestures are off, so the map stays north-up and the heading wedge
        // lines up with true bearings.
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        if(signalfinderconfig.ZOOM_CONTROL_PADDING_LEFT) {
            mMap.getUiSettings().setZoomControlsEnabled(false);
        } else {
            mMap.getUiSettings().setZoomControlsEnabled(true);
        }

        if(signalfinderconfig.SHOW_LOCATION_BUTTON) {
            // Without a location permission only the my-location layer is left off; the stations
            // below are still shown.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            }
        }

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The label uses the singular for 0 or 1, e.g. "1 station" and "0 station", and the plural
        // from 2 up.
        int sig_length = list_selected.size();
        if(sig_length <= 1){
            total_signals_text.setText( sig_length + " station");
        } else {
            total_signals_text.setText( sig_length + " stations");
        }

        for (int i=0; i<sig_length; i++){
            HashMap<String,String> item = list_selected.get(i);
            // A missing lat or lng becomes the text "null" through String.valueOf, and
            // Double.valueOf then throws NumberFormatException.
            Double lat = Double.valueOf(String.valueOf(item.get("lat")));
            Double lng = Double.valueOf(String.valueOf(item.get("lng")));
            String callsign = String.valueOf(item.get("callsign"));
            LatLng ll = new LatLng(lat, lng);

            String signal = String.valueOf(item.get("signal"));
            // Title carries the strength label, which resetMarks uses to colour the path; the
            // snippet joins callsign, network and distance.
            String signal_s = callsign + " ( " + item.get("network") + ")[" +item.get("distance") + "]";

            int signal_normal_color = R.drawable.txpin2;
            if(tar_name.equals(callsign) && tar_lat == lat && tar_lng == lng){
                markerOptionsListall.add( new MarkerOptions()
                                .position(ll)
                                .title(signal)
                                .snippet(signal_s)
                                .icon(BitmapDescriptorFactory.fromResource(signal_normal_color))
                );
            } else {
                markerOptionsListall.add( new MarkerOptions()
                                .position(ll)
                                .title(signal)
                                .snippet(signal_s)
                                .icon(BitmapDescriptorFactory.fromResource(signal_normal_color))
                );
            }
        }

        mMap.setOnMarkerClickListener(this);

        // The wedge starts at the configured range and is later resized to the distance of the
        // last processed marker.
        distance = signalfinderconfig.DEFAULT_DISPLAY_RANGE_METER;
        ensure_first_time = true;
    }

    /**
     * Returning true consumes the tap, so the map does not move the camera or open the window
     * itself. A second tap on the pressed marker closes its window; any other tap records the
     * marker and hands it to processMarker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        // a second press on the same marker closes its info window
        if( user_press_marker != null ){
            if (user_press_marker.equals(marker)) {
                user_press_marker.hideInfoWindow();
                user_press_marker = null;            //clean the point
            } else {                 //refresh the show
                user_press_marker = marker;
                processMarker(marker, true);
            }
            return true;
        } else {
            user_press_marker = marker;
            processMarker(marker, true);
            return true;
        }
    }

    /**
     * Opens the info window of a marker and makes it the target: it stores the marker's position
     * and distance for the heading wedge. display_once is passed on to getDisplayInfo.
     */
    private boolean processMarker(Marker marker, boolean display_once){
        // The user's own marker is matched by exact coordinates and never becomes a target.
        if(loc_lat == marker.getPosition().latitude && loc_lng == marker.getPosition().longitude) {

            if(ClickMarkerLocationCenter){
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(loc_lat, loc_lng)));
                marker.showInfoWindow();
            }
            return true;
        }

        // When called from onMarkerClick, user_press_marker already equals the marker, so a repeat
        // of lastOpenned clears the press and still rebuilds the snippet. A heading hit on the
        // already open marker with no press skips the rebuild, which keeps the page the user was
        // on.
        boolean doUpdate = true;
        if (lastOpenned != null) {
            // Close the info window
            lastOpenned.hideInfoWindow();

            if (lastOpenned.equals(marker)) {
                clickDifferMarker = false;
                if(user_press_marker == null) {
                    doUpdate = false;
                } else {
                    user_press_marker = null;
                    doUpdate = true;
                }
            } else {
                clickDifferMarker = true;
            }
        }

        if (doUpdate) {
            int size = list_marker_context.size();
            for(int i = 0; i < size; ++i){
                HashMap<LatLng,String> item = list_marker_context.get(i);
                // LatLng compares by value, so the marker's position finds the text that
                // resetMarks stored for its group; the page resets to the summary.
                String context = item.get(marker.getPosition());
                if(context != null) {
                    clickInfoWindowIndex = 0; //show the summary first
                    clickedInfoWindowMsg = context;
                    context = getDisplayInfo(display_once);
                    marker.setSnippet(context);
                }
            }
        }

        // Get bounds for polyline
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        double lat1 = marker.getPosition().latitude;
        double lng1 = marker.getPosition().longitude;
        builder.include( new LatLng(loc_lat, loc_lng));

        double temp_lng = loc_lng;
        temp_lng = temp_lng + 2.46;
        builder.include( new LatLng(loc_lat, temp_lng));
        signalfinderconfig.print("MapsActivity", "New bounds 2 !!");

        // Bounds for polyline
        LatLngBounds bounds = builder.build();

        // The bounds are only used here, fitting the same 2.46-degree span used in onMapReady.
        if(ClickMarkerLocationCenter) {
            // Padding (in pixels)
            int padding = 10;
            CameraUpdate u = CameraUpdateFactory.newLatLngBounds(bounds, padding);

            mMap.moveCamera(u);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(loc_lat, loc_lng)));
        }

        marker.showInfoWindow();
        lastOpenned = marker;

        // Target lat-lng
        tar_lat = marker.getPosition().latitude;
        tar_lng = marker.getPosition().longitude;

        // Distance takes longitude before latitude, and its result in whole meters becomes the
        // length of the heading wedge.
        distance = Distance(loc_lng, loc_lat, marker.getPosition().longitude, marker.getPosition().latitude);

        return true;
    }

    /**
     * Rotates the compass image on every reading, but redraws the heading wedge and checks for
     * hits only after the debounce counters allow it. The wedge is a polygon from the user's
     * position, show_range degrees either side of the heading, as long as distance.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mMap == null) {
            return; // Check that the map has been initialised
        }

        if(event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotate, event.values);
            SensorManager.getOrientation(rotate, values);
            values[0] = (float)Math.toDegrees(values[0]);
        }

        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            //update the value of gravity sensor
            signalfinderconfig.print(TAG,  "TYPE_GRAVITY");
            accelerometerValues = event.values.clone();
        }

        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values.clone();
        }

        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticFieldValues = event.values.clone();
        }

        // Uses the latest accelerometer and magnetic readings kept in the fields, whichever sensor
        // fired, so one reading of each is needed before the result is meaningful.
        SensorManager.getRotationMatrix(rotate, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(rotate, values);

        // Azimuth in degrees is in -180..180; adding 360 to values at or below zero maps it into
        // (0, 360], e.g. -90 becomes 270 and 0 becomes 360.
        current_value = (float) Math.toDegrees(values[0]);
        if(current_value <= 0){
            current_value += 360;
        }

        // create a rotation animation (reverse turn degree degrees)
        RotateAnimation ra = new RotateAnimation(currentDegree,
                -current_value,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        // how long the animation will take place
        ra.setDuration(210);
        // keep the rotated state after the animation ends
        ra.setFillAfter(true);
        // Start the animation
        image.startAnimation(ra);
        // The image turns by minus the heading so it keeps pointing north as the phone turns.
        currentDegree = -current_value;

        // With ASUM_COUNT at 0, as setup_config sets it, this never returns early.
        if(v_count < ASUM_COUNT) {
            v_count++;
            return;
        }

        // The wedge is redrawn on the 25th reading within 1 degree of pre_value since the last
        // redraw, or on the 21st reading in a row that differs by more. Both counters then reset,
        // and pre_value takes the new heading.
        if(Math.abs(current_value - pre_value) <= 1){
            ensure_count++;
            ensure_count_big = 0;
            if(ensure_count <= 24){
                return;
            }
            ensure_count     = 0;
            ensure_count_big = 0;
            pre_value = current_value;
        } else {
            ensure_count_big++;
            if(ensure_count_big <= 20){
                return;
            }
            ensure_count     = 0;
            ensure_count_big = 0;
            pre_value = current_value;
        }

        v_count = 0;

        // The previous wedge must be removed before a new one is added, or each redraw would leave
        // another shape on the map.
        if(polyLineOrientation1 != null)
            polyLineOrientation1.remove();

        if(polyLineOrientation2 != null)
            polyLineOrientation2.remove();

        if(polyLineOrientation3 != null)
            polyLineOrientation3.remove();

        if(polygonOrientation != null)
            polygonOrientation.remove();

        //convert lat to the real distance
        double dist_lat_value = 0.0;
        double dist_lng_value = 0.0;
        if(signalfinderconfig.MARKER_HIT_AUTO_SHOW_INFOWINDOW) {
            // Meters become degree offsets: about 111000 m per degree of latitude, and that times
            // cos(latitude) per degree of longitude. For example, 1000 m at heading 90 and
            // latitude 60 gives about 0 degrees north and 1000/(0.5*111000) ≈ 0.018 degrees east.
            dist_lat_value = distance * Math.cos(current_value * Math.PI / 180) / 111000;
            dist_lng_value = distance * Math.sin(current_value * Math.PI / 180)  /
                    ( Math.cos(loc_lat * Math.PI / 180) * 111000 );
        }

        // The two edges lie show_range (6) degrees either side of the heading, so the wedge is 12
        // degrees wide.
        double dist_lat_value1 = distance * Math.cos( (current_value - show_range) * Math.PI / 180) / 111000;
        double dist_lng_value1 = distance * Math.sin( (current_value - show_range) * Math.PI / 180) /
                ( Math.cos(loc_lat * Math.PI / 180) * 111000 );

        double dist_lat_value2 = distance * Math.cos( (current_value + show_range) * Math.PI / 180) / 111000;
        double dist_lng_value2 = distance * Math.sin( (current_value + show_range) * Math.PI / 180) /
                ( Math.cos(loc_lat * Math.PI / 180) * 111000 );

        LatLng start_point = new LatLng(loc_lat, loc_lng);

        LatLng end_point1  = null;
        if(signalfinderconfig.MARKER_HIT_AUTO_SHOW_INFOWINDOW) {
            end_point1 = new LatLng(loc_lat + dist_lat_value, loc_lng + dist_lng_value);
        } else {
            end_point1 = new LatLng(loc_lat, loc_lng);
        }

        LatLng end_point2 = new LatLng(loc_lat + dist_lat_value1, loc_lng + dist_lng_value1);
        LatLng end_point3 = new LatLng(loc_lat + dist_lat_value2, loc_lng + dist_lng_value2);

        // Points go start, left edge, optional centre tip, right edge, so the outline stays a
        // simple fan shape.
        PolygonOptions options = new PolygonOptions();
        options.add(start_point);
        options.add(end_point2);

        if(signalfinderconfig.MARKER_HIT_AUTO_SHOW_INFOWINDOW) {
            options.add(end_point1);
        }

        options.add(end_point3);
        options.strokeWidth(4);
        // zIndex 100 draws the wedge above the station paths, which keep the default zIndex.
        options.zIndex(100);

        double fix_degree = 0;

        // current_value is always above 0, so it is passed unchanged; a match turns the wedge to
        // the match colour.
        if(checkIsInRange(current_value < fix_degree ? current_value + 360 : current_value)){
            options.strokeColor(getResources().getColor(R.color.colorSignalRangeMatch));
            options.fillColor(getResources().getColor(R.color.colorSignalRangeMatch));

            if(signalfinderconfig.MARKER_HIT_AUTO_SHOW_INFOWINDOW) {
                if(List_Degree_Pointer_New_Mothed) {
                    // checkIsInRange has just set current_hit_marker to the nearest marker in
                    // range, so this opens that marker's window the same way a tap would, but with
                    // display_once false.
                    processMarker(current_hit_marker, false);
                    pre_hit_marker = current_hit_marker;
                } else {
                    Marker hit_marker = getHitMarker(end_point1);
                    if (hit_marker != null) {                   //find the signal marker
                        switch (signalfinderconfig.INFOWINDOW_DISPALY_STYLE) {
                            case signalfinderconfig.INFOWINDOW_DISPALY_STYLE_1:
                                // Style 1 behaves like a tap, so it replaces a marker the user
                                // pressed. Style 2 opens the hit marker only when nothing is
                                // pressed.
                                onMarkerClick(hit_marker);
                                pre_hit_marker = hit_marker;
                                break;

                            case signalfinderconfig.INFOWINDOW_DISPALY_STYLE_2:
                                if (user_press_marker == null) {
                                    onMarkerClick(hit_marker);
                                }
                                pre_hit_marker = hit_marker;
                                break;
                        }
                    }
                }

            }
        } else {
            options.strokeColor(getResources().getColor(R.color.colorSignalRange));
            options.fillColor(getResources().getColor(R.color.colorSignalRange));

            if(signalfinderconfig.MARKER_HIT_AUTO_SHOW_INFOWINDOW) {
                // current_hit_marker still holds the last marker hit, so style 2 can close the
                // window the heading opened once the wedge moves away.
                if (current_hit_marker != null) {
                    switch (signalfinderconfig.INFOWINDOW_DISPALY_STYLE) {
                        case signalfinderconfig.INFOWINDOW_DISPALY_STYLE_2:
                            if (user_press_marker == null) {
                                // When the heading leaves every marker and the user has not
                                // pressed one, style 2 closes the window the heading opened.
                                current_hit_marker.hideInfoWindow();
                                lastOpenned = null;
                            }
                            break;
                    }
                }
            }
        }

        // The new wedge is kept so the next redraw can remove it.
        polygonOrientation = mMap.addPolygon(options);
    }

    /**
     * Returns the first marker in all_valid_markers_list whose bearing from the user is within
     * show_range of the bearing to latlng, or null if none is.
     */
    private Marker getHitMarker(LatLng latlng){
        int size = all_valid_markers_list.size();
        for(int i = 0; i < size; i++){
            Marker marker = all_valid_markers_list.get(i);
            float marker_degree = (float) gps2d(loc_lat, loc_lng, marker.getPosition().latitude, marker.getPosition().longitude);
            float current_degree =  (float) gps2d(loc_lat, loc_lng, latlng.latitude, latlng.longitude);
            if(checkIsInMarkerRange(marker_degree, current_degree)) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Near north the bearing wraps. For a marker below show_range, e.g. 3, a heading like 355
     * matches because |360−355−3| = 2. Bearings more than show_range from north use a plain
     * absolute difference.
     */
    private boolean checkIsInMarkerRange(float marker_degree, float current_degree) {

        if( (marker_degree < show_range) || (360 - marker_degree < show_range) ){
            if(marker_degree < show_range) {
                if ((current_degree - marker_degree < show_range) ||
                        (Math.abs(360 - current_degree - marker_degree) < show_range)  )
                    return true;
            }
        } else {
            if (Math.abs(current_degree - marker_degree) <= show_range)
                return true;
        }
        return false;
    }

    /**
     * Returns the bearing from point a to point b in degrees, clockwise from north in [0, 360).
     * For example, due north gives 0, due east about 90, due south 180 and due west 270.
     */
    private double gps2d(double lat_a, double lng_a,
                         double lat_b, double lng_b) {
        double d = 0;
        lat_a = lat_a * Math.PI / 180;
        lng_a = lng_a * Math.PI / 180;
        lat_b = lat_b * Math.PI / 180;
        lng_b = lng_b * Math.PI / 180;
        // d is the cosine of the angle between the two points as seen from the earth's centre, and
        // the next line turns it into that angle's sine.
        d = Math.sin(lat_a) * Math.sin(lat_b)
                + Math.cos(lat_a) * Math.cos(lat_b) * Math.cos(lng_b - lng_a);
        // Identical points give 0 here and 0/0 on the next line, so NaN, and NaN fails every range
        // comparison that uses the result.
        d = Math.sqrt(1 - d * d);
        // asin only returns -90..90, so this covers the northern half; the step below mirrors it
        // when b lies south of a.
        d = Math.cos(lat_b) * Math.sin(lng_b - lng_a) / d;
        d = Math.asin(d) * 180 / Math.PI;
        // For a target to the south, 180 − d gives the south-east bearing, e.g. d = 45 gives 135.
        // −180 − d gives the south-west one, e.g. d = −45 gives −135, which the wrap below turns
        // into 225.
        if(lat_a > lat_b){
            if(lng_a > lng_b) {
                d = -180 - d;
            } else {
                d = 180 - d;
            }
        }
        if(d < 0){
            d = d + 360;
        }
        return d;
    }

    /**
     * Reports whether any marker's bearing is within show_range of the heading. With the default
     * method it also leaves the closest such marker in current_hit_marker. The parameter shadows
     * the static current_value.
     */
    private boolean checkIsInRange(float current_value) {
        boolean find = false;
        if(List_Degree_Pointer_New_Mothed) {
            // pick the marker whose bearing is closest to the current heading
            double select_degree = -1;
            // select_degree −1 means nothing found yet; the strict > keeps the earlier marker on
            // ties.
            int size = all_valid_markers_list.size();
            for (int i = 0; i < size; i++) {
                Marker marker = all_valid_markers_list.get(i);

                double marker_degree = (float) gps2d(loc_lat, loc_lng, marker.getPosition().latitude, marker.getPosition().longitude);
                // Bearings within show_range of north need wrap-around handling; all others use a
                // plain absolute difference.
                if( (marker_degree < show_range) || (360 - marker_degree < show_range) ){
                    if(marker_degree < show_range) {
                        double distance_value = current_value - marker_degree;
                        if (Math.abs(distance_value) <= show_range) {
                            if(select_degree == -1) {
                                select_degree = Math.abs(distance_value);
                                current_hit_marker = marker;
                                find = true;
                            } else if(select_degree > Math.abs(distance_value)) {
                                select_degree = Math.abs(distance_value);
                                current_hit_marker = marker;
                                find = true;
                            }
                        } else {
                            // A marker just east of north seen from a heading just west of it:
                            // marker 2 and heading 357 give 3 + 2 = 5, under 6, so it counts with
                            // gap 5.
                            double reverse_value = 360 - current_value;
                            if (Math.abs(reverse_value + marker_degree) < show_range) {
                                if(select_degree == -1) {
                                    select_degree = Math.abs(reverse_value + marker_degree);
                                    current_hit_marker = marker;
                                    find = true;
                                } else if(select_degree > Math.abs(reverse_value + marker_degree)) {
                                    select_degree = Math.abs(reverse_value + marker_degree);
                                    current_hit_marker = marker;
                                    find = true;
                                }
                            }
                        }
                    } else {
                        // A marker just west of north. A heading up to the marker uses marker −
                        // heading, or wraps through 0, e.g. marker 358 and heading 1 give
                        // 360−358+1 = 3. A heading past the marker uses heading − marker.
                        boolean in_range = false;
                        double distance_value = 0;
                        if (current_value <= marker_degree) {
                            if (marker_degree - current_value <= show_range) {
                                distance_value = marker_degree - current_value;
                                in_range = true;
                            } else if (Math.abs(360 - marker_degree + current_value) <= show_range) {
                                distance_value = Math.abs(360 - marker_degree + current_value);
                                in_range = true;
                            }
                        } else if (current_value - marker_degree <= show_range) {
                            distance_value = Math.abs(current_value - marker_degree);
                            in_range = true;
                        }

                        if (in_range) {
                            if(select_degree == -1) {
                                select_degree = distance_value;
                                current_hit_marker = marker;
                                find = true;
                            } else if(select_degree > distance_value) {
                                select_degree = distance_value;
                                current_hit_marker = marker;
                                find = true;
                            }
                        }
                    }
                } else {
                    if (Math.abs(current_value - marker_degree) <= show_range) {
                        if (select_degree == -1) {
                            select_degree = Math.abs(current_value - marker_degree);
                            current_hit_marker = marker;
                            find = true;
                        } else if (select_degree > Math.abs(current_value - marker_degree)) {
                            select_degree = Math.abs(current_value - marker_degree);
                            current_hit_marker = marker;
                            find = true;
                        }
                    }
                }
            }
        } else {
            // The list_degree method returns on the first bearing in range and does not set
            // current_hit_marker.
            int degree_size = list_degree.size();
            for (int i = 0; i < degree_size; ++i) {
                double marker_degree = list_degree.get(i).doubleValue();
                if ((marker_degree < show_range) || (360 - marker_degree < show_range)) {

                    if (marker_degree < show_range) {
                        if ((current_value - marker_degree < show_range) ||
                                (Math.abs(360 - current_value - marker_degree) < show_range))
                            return true;
                    }
                } else {
                    if (Math.abs(current_value - marker_degree) <= show_range)
                        return true;
                }
            }
        }

        return find;

    }


    /**
     * Called when the accuracy of the registered sensor has changed.
     *
     * @param sensor
     * @param accuracy The new accuracy of this sensor
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        signalfinderconfig.print(TAG, "onAccuracyChanged");
    }

    /**
     * Haversine distance in meters on a sphere with the WGS-84 equatorial radius; the longitude of
     * each point comes before its latitude.
     */
    public double Distance(double long1, double lat1, double long2, double lat2)
    { //m as the unit
        double a, b, R;
        R = 6378137;
        lat1 = lat1 * Math.PI / 180.0;
        lat2 = lat2 * Math.PI / 180.0;
        a = lat1 - lat2;
        b = long1 * Math.PI / 180.0 - long2 * Math.PI / 180.0;
        double d;
        double sa2, sb2;
        sa2 = Math.sin(a / 2.0);
        sb2 = Math.sin(b / 2.0);
        d = 2
                * R
                * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1)
                *Math.cos(lat2) *sb2 *sb2));
        // Math.round returns a long, so dividing by 10000 is integer division and keeps whole
        // meters only, e.g. 1234.567 m gives 12345670 / 10000 = 1234.
        return (Math.round(d * 10000) / 10000);
    }

    /**
     * Counts stations whose "select" entry is Boolean true; a missing entry throws
     * NullPointerException when unboxed.
     */
    private int getSelectedDataCount(){
        int count = 0;
        int size = list_signals.size();
        for (int i=0; i<size; i++){
            HashMap item = list_signals.get(i);
            boolean val = (Boolean) item.get("select");
            if(true == val){
                count++;
            }
        }
        return count;
    }

    /**
     * Fills list_selected from the intent lists and takes the first selected station as the
     * target, filling list_degree only for the list_degree method.
     */
    private void setupTargetLoction(){

        if(list_selected == null){
            list_selected = new ArrayList<HashMap<String, String>>();
        } else {
            list_selected.clear();
        }

        if(!List_Degree_Pointer_New_Mothed) {
            if (list_degree == null) {
                list_degree = new ArrayList<Double>();
            } else {
                list_degree.clear();
            }
        }

        // In network mode, every station of each selected network is included and flagged
        // selected. A station whose network name matches several selected entries is added once
        // per match.
        if(majorSignal){

            signalfinderconfig.print(TAG,  "majorSignal = true");
            int major_size = list_network.size();
            boolean find_first = false;
            for(int i = 0; i < major_size; i++){
                HashMap item = list_network.get(i);
                String  name = (String)item.get("network");
                boolean val = (Boolean)item.get("select");
                if(true == val){

                    int sig_length = list_signals.size();
                    for (int j=0; j<sig_length; j++) {
                        HashMap sig_item = list_signals.get(j);
                        if (name.equals(sig_item.get("network"))) {
                            sig_item.put("select", false);
                            // Only the first station found sets tar_name, tar_lat and tar_lng;
                            // onMapReady compares each station against these.
                            if(!find_first) {
                                tar_lat = Double.valueOf(String.valueOf(sig_item.get("lat")));
                                tar_lng = Double.valueOf(String.valueOf(sig_item.get("lng")));
                                tar_name = String.valueOf(sig_item.get("callsign"));
                                find_first = true;
                            }

                            sig_item.put("select", true);   //directly update data
                            list_selected.add(sig_item);

                            double lat = Double.valueOf(String.valueOf(sig_item.get("lat")));
                            double lng = Double.valueOf(String.valueOf(sig_item.get("lng")));
                            double temp_degree = gps2d(loc_lat, loc_lng, lat, lng);
                            if(!List_Degree_Pointer_New_Mothed)
                                list_degree.add(temp_degree);
                        }
                    }
                }
            }
        } else {
            signalfinderconfig.print(TAG,  "majorSignal = false");
            int sig_length = list_signals.size();
            boolean find_first = false;
            // The four maps are used only when VirtualPointerTest is on, and then become synthetic
            // stations 0.4 degrees north and south and 0.5 degrees east and west of the user.
            HashMap test_one = new HashMap<>();
            HashMap test_two = new HashMap<>();
            HashMap test_three = new HashMap<>();
            HashMap test_four = new HashMap<>();
            for(int i = 0; i < sig_length; i++){
                HashMap sig_item = list_signals.get(i);
                if (true == (Boolean) sig_item.get("select")) {
                    if (!find_first) {
                        tar_lat = Double.valueOf(String.valueOf(sig_item.get("lat")));
                        tar_lng = Double.valueOf(String.valueOf(sig_item.get("lng")));
                        tar_name = String.valueOf(sig_item.get("callsign"));
                        signalfinderconfig.print(TAG,  "target lat = " + tar_lat + " , target lng = " + tar_lng);
                        find_first = true;

                        if (VirtualPointerTest) {
                            test_one.put("lat", sig_item.get("lat"));
                            test_one.put("lng", sig_item.get("lng"));
                            test_one.put("select", true);
                            test_one.put("callsign", "TestE");
                            test_one.put("power", -10);
                            test_one.put("network", "NetE");

                            test_two.put("lat", sig_item.get("lat"));
                            test_two.put("lng", sig_item.get("lng"));
                            test_two.put("select", true);
                            test_two.put("callsign", "TestW");
                            test_two.put("power", -10);
                            test_two.put("network", "NetW");

                            test_three.put("lat", sig_item.get("lat"));
                            test_three.put("lng", sig_item.get("lng"));
                            test_three.put("select", true);
                            test_three.put("callsign", "TestS");
                            test_three.put("power", -10);
                            test_three.put("network", "NetS");

                            test_four.put("lat", sig_item.get("lat"));
                            test_four.put("lng", sig_item.get("lng"));
                            test_four.put("select", true);
                            test_four.put("callsign", "TestN");
                            test_four.put("power", -10);
                            test_four.put("network", "NetN");
                        }
                    }

                    list_selected.add(sig_item);

                    double lat = Double.valueOf(String.valueOf(sig_item.get("lat")));
                    double lng = Double.valueOf(String.valueOf(sig_item.get("lng")));
                    double temp_degree = gps2d(loc_lat, loc_lng, lat, lng);
                    if(!List_Degree_Pointer_New_Mothed)
                        list_degree.add(temp_degree);
                }
            }

            if (VirtualPointerTest) {
                double test_lat_new = 0.4;
                test_four.put("lat", Double.toString(loc_lat + test_lat_new));
                test_four.put("lng", Double.toString(loc_lng));
                list_selected.add(test_four);
                if(!List_Degree_Pointer_New_Mothed)
                    list_degree.add(gps2d(loc_lat, loc_lng, loc_lat + test_lat_new, loc_lng));

                test_three.put("lat", Double.toString(loc_lat - test_lat_new));
                test_three.put("lng", Double.toString(loc_lng));
                list_selected.add(test_three);
                if(!List_Degree_Pointer_New_Mothed)
                    list_degree.add(gps2d(loc_lat, loc_lng, loc_lat - test_lat_new, loc_lng));


                double test_lng_new = 0.5;
                test_one.put("lat", Double.toString(loc_lat));
                test_one.put("lng", Double.toString(loc_lng + test_lng_new));
                list_selected.add(test_one);
                if(!List_Degree_Pointer_New_Mothed)
                    list_degree.add(gps2d(loc_lat, loc_lng, loc_lat, loc_lng + test_lng_new));

                test_two.put("lat", Double.toString(loc_lat));
                test_two.put("lng", Double.toString(loc_lng - test_lng_new));
                list_selected.add(test_two);
                if(!List_Degree_Pointer_New_Mothed)
                    list_degree.add(gps2d(loc_lat, loc_lng, loc_lat, loc_lng - test_lng_new));

            }

        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28.
     */
    public static int getPixelsFromDp(Context context, float dp)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int)(dp * displayMetrics.density + 0.5f);
    }

    /**
     * Rebuilds the map contents after a zoom change: it groups nearby options, clears the map,
     * re-adds the user marker, then adds one marker and one path per group. It also refreshes
     * list_marker_context and all_valid_markers_list to match.
     */
    private void resetMarks(){
        Projection projection = mMap.getProjection();

        LatLng me = new LatLng(loc_lat, loc_lng);

        // Both branches add the option, so the in-view list always ends up equal to the full list.
        markerOptionsListInView.clear();
        Iterator<MarkerOptions> iterator = markerOptionsListall.iterator();
        while(iterator.hasNext()){
            MarkerOptions tempOption = iterator.next();
            //1. select part of markers , for the visible range,
            Point screenPosition = projection.toScreenLocation(tempOption.getPosition());
            if(screenPosition.x >= 0 && screenPosition.y >= 0 && screenPosition.x <= getResources().getDisplayMetrics().widthPixels && screenPosition.y <= getResources().getDisplayMetrics().heightPixels) {
                markerOptionsListInView.add(tempOption);
            } else {
                markerOptionsListInView.add(tempOption);
            }
        }

        // Greedy grouping: each option joins the first group whose bounds contain its position,
        // otherwise it starts a new group. The result therefore depends on the order of
        // markerOptionsListall.
        ArrayList<MyMarker> markerList = new ArrayList<>();
        iterator = markerOptionsListInView.iterator();
        while(iterator.hasNext()){
            MarkerOptions option = iterator.next();
            boolean flag =false;
            if(markerList.size() == 0){
                markerList.add(new MyMarker(this, option, projection, 80));
            } else {
                int size = markerList.size();
                int i=0;
                for(i=0;i<size;i++){
                    MyMarker marker = markerList.get(i);
                    if( marker.getBounds().contains(option.getPosition()) ){
                        marker.addMarker(option);
                        flag = true;
                        break;
                    }
                }
                if(!flag){
                    markerList.add(new MyMarker(this, option, projection, 80));
                }
            }
        }

        // The final position and icon of each group must be set before its options are added to
        // the map below.
        Iterator<MyMarker> myIterator = markerList.iterator();
        while(myIterator.hasNext()){
            myIterator.next().setpositionAndIcon();
        }
        //2. clear the current Marks
        mMap.clear();
        //3. add your position

        mMap.addMarker(new MarkerOptions()
                .position(me)
                .title("You are here !!")
                .alpha(0.8f)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

        //4. add back part of the markers
        if(list_marker_context == null ){
            list_marker_context = new ArrayList<HashMap<LatLng, String>>();
        } else {
            list_marker_context.clear();
        }
        // clear() just removed every marker, path and the wedge, so these lists are refilled to
        // hold only what is re-added now.
        all_valid_markers_list.clear();

        myIterator = markerList.iterator();
        while(myIterator.hasNext()){
            MyMarker marker = myIterator.next();
            String message = getFirstInfor( marker.getFirstInfor(), marker.getOptions().getPosition()); //make sure calling firstly
            marker.getOptions().snippet(message);
            Marker curMarker = mMap.addMarker(marker.getOptions());
            all_valid_markers_list.add(curMarker);
            LatLng end_latlng = marker.getOptions().getPosition();

            PolylineOptions options = (new PolylineOptions())
                    .add(me, end_latlng);

            //Obtaining color according to the signal strength
            int num = signal_strength.length;
            // The path defaults to the last colour and changes when the group's title equals one
            // of the strength labels.
            options.color(getResources().getColor(signal_pathColor[num-1]));
            for (int k=0; k<num; k++) {
                if (marker.getOptions().getTitle().equals(signal_strength[k])) {
                    options.color(getResources().getColor(signal_pathColor[k]));
                    break;
                }
            }

            polyline = mMap.addPolyline(options);

            polyline.setWidth(10);
        }

    }

    /**
     * Stores the full station list of a marker and returns its short snippet
     * @return Context
     */
    private String getFirstInfor(String message, LatLng position) {

        // Splits the text on newlines; 4 or more lines become a count, e.g. 5 lines give "5
        // Stations", and fewer are shown as they are.
        String context;
        String[] msg = message.split("\n");
        int msg_length = msg.length;
        if(msg_length >= 4) {
            context = msg_length + " Stations";
        } else {
            context = message;
        }

        // The full text is stored by position so processMarker can later rebuild the window with
        // all stations.
        HashMap<LatLng, String> item = new HashMap<LatLng, String>();
        item.put(position, message);
        list_marker_context.add(item);

        return context;
    }

    /**
     * Builds the snippet for the current page of clickedInfoWindowMsg: page 0 is the summary and
     * page n is line n with one strength icon. A page past the end resets to 0 and recurses once
     * to return the summary.
     */
    private String getDisplayInfo_style_1(){
        String current_msg = clickedInfoWindowMsg;
        String display_msg = "";


        String[] msg = current_msg.split("\n");
        int msg_length = msg.length;

        if(clickInfoWindowIndex == 0) {
            infoSignalImage1.setVisibility(View.GONE);
            infoSignalImage2.setVisibility(View.GONE);
            infoSignalImage3.setVisibility(View.GONE);
            infoSignalImage4.setVisibility(View.GONE);
            if(msg_length < 4) {
                display_msg = clickedInfoWindowMsg;
            } else {
                display_msg = msg_length + " Stations";
            }

        } else if(clickInfoWindowIndex <= msg_length) {
            infoSignalImage1.setVisibility(View.GONE);
            infoSignalImage2.setVisibility(View.GONE);
            infoSignalImage3.setVisibility(View.GONE);
            infoSignalImage4.setVisibility(View.GONE);

            int num = signal_strength.length;
            // A line that matches no station in list_selected keeps this fallback picture for the
            // last strength.
            infoSignalImage1.setImageResource(signal_picture[num-1]);

            int size = list_selected.size();

            String current_strength = "";
            for (int i = 0; i < size; i++) {
                HashMap<String, String> item = list_selected.get(i);
                String context = item.get("callsign") + " ( " + item.get("network") + ")";
                // Lines are matched against callsign + " ( " + network + ")" built the same way
                // from list_selected; the first match gives the strength.
                if(msg[clickInfoWindowIndex - 1].equals(context)){
                    String sig_value = item.get("signal");
                    current_strength = sig_value;
                    break;
                }
            }

            for(int i = 0; i < num; i++){
                if(current_strength.equals(signal_strength[i])){
                    infoSignalImage1.setImageResource(signal_picture[i]);
                    break;
                }
            }

            infoSignalImage1.setVisibility(View.VISIBLE);
            display_msg = "(" + clickInfoWindowIndex + "/" + msg_length + ")" + msg[clickInfoWindowIndex - 1];
        } else {
            clickInfoWindowIndex = 0; //restart
            display_msg = getDisplayInfo_style_1();
        }

        return display_msg;
    }

    /**
     * Page 0 lists up to display_max_signal of the strongest stations behind the marker, each with
     * its own icon, when there are fewer than 20 lines; from 20 lines it shows only the count.
     * Pages 1..n and the wrap work as in style 1.
     */
    private String getDisplayInfo_style_2(){
        String current_msg = clickedInfoWindowMsg;
        String display_msg = "";


        String[] msg = current_msg.split("\n");
        int msg_length = msg.length;

        ImageView[] strength_images = new ImageView[4];
        strength_images[0] = infoSignalImage1;
        strength_images[1] = infoSignalImage2;
        strength_images[2] = infoSignalImage3;
        strength_images[3] = infoSignalImage4;

        // best_signals is shared state and must be emptied before each rebuild.
        best_signals.clear();

        if(clickInfoWindowIndex == 0) {
            infoSignalImage1.setVisibility(View.GONE);
            infoSignalImage2.setVisibility(View.GONE);
            infoSignalImage3.setVisibility(View.GONE);
            infoSignalImage4.setVisibility(View.GONE);

            int num = signal_strength.length;
            if(msg_length < 20) {
                int size = list_selected.size();
                for(int i = 0; i < msg_length; i++){
                    //1. select one signal station
                    for(int k = 0; k < size; k++) {
                        HashMap<String, String> item = list_selected.get(k);
                        String context = item.get("callsign") + " ( " + item.get("network") + ")";
                        if (!msg[i].equals(context)) {
                            continue;
                        } else {
                            // Keeps the strongest stations. Once the list is full, a newcomer
                            // replaces the weakest entry only if its power is strictly higher. For
                            // example, with -50, -70, -60, -80 held, -55 replaces -80.
                            if(best_signals.size() < display_max_signal) {
                                best_signals.add(item);
                            } else {
                                // power must parse as an int, or Integer.parseInt throws
                                // NumberFormatException.
                                int cur_power = Integer.parseInt(item.get("power"));

                                int index = getLastWeakSignalPower(best_signals);
                                HashMap<String, String> temp_item = best_signals.get(index);
                                int low_power = Integer.parseInt(temp_item.get("power"));
                                if(cur_power > low_power) {
                                    best_signals.remove(temp_item);
                                    best_signals.add(item);
                                }
                            }
                            break;
                        }
                    }
                }
                // Sorted strongest first, so -50, -70, -60, -55 becomes -50, -55, -60, -70.
                sortBestSignals();

                String current_strength = "";
                int shown_size = best_signals.size();
                // strength_images has four slots, so at most four lines are shown even if
                // display_max_signal is raised.
                if(shown_size > 4) shown_size = 4;

                //update infoSignalImage
                for (int p = 0; p < shown_size; p++) {
                    HashMap<String, String> item = best_signals.get(p);
                    String sig_value = item.get("signal");
                    current_strength = sig_value;

                    for (int q = 0; q < num; q++) {
                        if (current_strength.equals(signal_strength[q])) {
                            // The icon goes to the slot with the same index as the line, so line p
                            // and icon p describe the same station.
                            if(p < display_max_signal) {
                                strength_images[p].setImageResource(signal_picture[q]);
                                strength_images[p].setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }

                    String context = item.get("callsign") + " ( " + item.get("network") + ")";
                    display_msg = display_msg + context;
                    if(p < shown_size - 1) {
                        display_msg = display_msg + "\n";
                    }
                }
            } else if(msg_length >= 20){
                display_msg = msg_length + " Stations";
            }

        } else if(clickInfoWindowIndex <= msg_length) {
            infoSignalImage1.setVisibility(View.GONE);
            infoSignalImage2.setVisibility(View.GONE);
            infoSignalImage3.setVisibility(View.GONE);
            infoSignalImage4.setVisibility(View.GONE);

            int num = signal_strength.length;
            infoSignalImage1.setImageResource(signal_picture[num-1]);

            int size = list_selected.size();

            String current_strength = "";
            for (int i = 0; i < size; i++) {
                HashMap<String, String> item = list_selected.get(i);
                String context = item.get("callsign") + " ( " + item.get("network") + ")";
                if(msg[clickInfoWindowIndex - 1].equals(context)){
                    String sig_value = item.get("signal");
                    current_strength = sig_value;
                    break;
                }
            }

            for(int i = 0; i < num; i++){
                if(current_strength.equals(signal_strength[i])){
                    infoSignalImage1.setImageResource(signal_picture[i]);
                    break;
                }
            }

            infoSignalImage1.setVisibility(View.VISIBLE);
            // The page number is shown as (n/total) before the line, e.g. (2/3).
            display_msg = "(" + clickInfoWindowIndex + "/" + msg_length + ")" + msg[clickInfoWindowIndex - 1];
        } else {
            clickInfoWindowIndex = 0; //restart
            display_msg = getDisplayInfo_style_2();
        }

        return display_msg;
    }

    /**
     * Returns the index of the lowest power, keeping the first on ties; the list must not be
     * empty, because entry 0 is read unconditionally.
     */
    private int getLastWeakSignalPower(ArrayList<HashMap<String,String>> list_item){
        int size = list_item.size();
        int index = 0;
        HashMap<String, String> item = list_item.get(index);
        int last_power = Integer.parseInt(item.get("power"));
        for(int i = 1; i < size; i++) {
            HashMap<String, String> temp_item = list_item.get(i);
            int cur_power = Integer.parseInt(temp_item.get("power"));
            if(cur_power < last_power) {
                index = i;
                last_power = cur_power;
            }
        }
        return index;
    }

    /**
     * Compares each slot with every later one and swaps in any stronger entry. For example, -70,
     * -50, -60 becomes -50, -70, -60 and then -50, -60, -70.
     */
    private void sortBestSignals(){
        // descending by power, swapping whenever a stronger entry is found
        int best_size = best_signals.size();
        for(int i = 0; i < best_size - 1; i++) {
            HashMap<String, String> temp_item = best_signals.get(i);
            int cur_power = Integer.parseInt(temp_item.get("power"));
            for(int p = i + 1; p < best_size; p++){
                HashMap<String, String> temp_item0 = best_signals.get(p);
                int temp_power0 = Integer.parseInt(temp_item0.get("power"));
                if(temp_power0 > cur_power) {
                    best_signals.set(i, temp_item0);
                    best_signals.set(p, temp_item);
                    temp_item = best_signals.get(i);
                    cur_power = Integer.parseInt(temp_item.get("power"));
                }
            }
        }
        return;
    }


    /**
     * Both branches return style 2, so display_once does not change the text.
     */
    private String getDisplayInfo(boolean display_once){
        if(display_once) {
            return getDisplayInfo_style_2();
        } else {
            return getDisplayInfo_style_2();
        }
    }

    /**
     * Runs in onCreate before any sensor reading, setting the warm-up count that onSensorChanged
     * checks first.
     */
    private void setup_config(){
        ASUM_COUNT = 0;
    }

    private Button infoButton;
    private ImageView image;

    private int ASUM_COUNT = 0;
    /**
     * This field and the debounce fields below are static, so they are shared by every instance
     * and keep their values when the activity is recreated in the same process.
     */
    private static int v_count = 0;

    // To prevent Degree change noise, only if the value change big enough out of range
    private static int a_count = 0;
    private static int m_count = 0;
    private static float a_total = 0;
    private static int m_total = 0;
    /**
     * Counts readings within 1 degree of pre_value since the last redraw; onSensorChanged redraws
     * once it passes 24.
     */
    private static int ensure_count = 0;
    private static boolean ensure_first_time = false;
    private static float v_total_big = 0;
    /**
     * Heading at the last wedge redraw, the reference for the 1-degree test.
     */
    private static float pre_value = 0;
    /**
     * Latest heading in degrees, in (0, 360], written on every sensor reading.
     */
    private static float current_value = 0;
    private static int ensure_count_big = 0;
    private static float v_total = 0;

    /**
     * Half-width in degrees of the heading wedge and of every bearing match.
     */
    private static float show_range = 6;

    /**
     * Turns raw touches on the info-window button into clicks. A press shows the pressed
     * background, and a runnable posted after the tap timeout confirms the click once. Each
     * background change calls showInfoWindow so the drawn window updates.
     */
    public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
        private final View view;
        private final Drawable bgDrawableNormal;
        private final Drawable bgDrawablePressed;
        /**
         * Runs performClickRunnable on the thread that created the listener, which is the UI
         * thread where onMapReady builds it.
         */
        private final Handler handler = new Handler();

        private Marker marker;
        /**
         * True from startPress until endPress; endPress returns true only when it clears this, so
         * each press yields at most one click.
         */
        private boolean pressed = false;

        public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
            this.view = view;
            this.bgDrawableNormal = bgDrawableNormal;
            this.bgDrawablePressed = bgDrawablePressed;
        }

        public void setMarker(Marker marker) {
            this.marker = marker;
        }

        @Override
        public boolean onTouch(View vv, MotionEvent event) {
            // Touches outside the button's width and height end the press without a click.
            if (0 <= event.getX() && event.getX() <= view.getWidth() && 0 <= event.getY() && event.getY() <= view.getHeight()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startPress();
                        // The runnable posted here fires after the tap timeout and confirms the
                        // click while the press is still active. A runnable posted on ACTION_UP
                        // afterwards finds the press already ended and does nothing.
                        handler.postDelayed(performClickRunnable, ViewConfiguration.getTapTimeout());
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        endPress();
                        break;

                    case MotionEvent.ACTION_UP:
                        handler.postDelayed(performClickRunnable, ViewConfiguration.getTapTimeout());
                        break;
                }
            } else {
                // cancel pressed state
                endPress();
            }

            // specify `false` in order to continue processing this event (setting new marker's info window)
            return false;
        }

        /**
         * endPress both resets the visual state and reports whether a press was active, so the
         * click is confirmed at most once per press.
         */
        private final Runnable performClickRunnable = new Runnable() {
            @Override
            public void run() {
                if(endPress()) {
                    onClickConfirmed(view, marker);
                }
            }
        };


        /**
         * Removing pending runnables keeps a callback left over from an earlier press from ending
         * this one.
         */
        private void startPress() {
            if(!pressed) {
                pressed = true;
                handler.removeCallbacks(performClickRunnable);
                view.setBackgroundDrawable(bgDrawablePressed);
                if(marker != null) marker.showInfoWindow();
            }
        }

        private boolean endPress() {
            if(pressed) {
                this.pressed = false;
                handler.removeCallbacks(performClickRunnable);
                view.setBackgroundDrawable(bgDrawableNormal);
                if(marker != null) marker.showInfoWindow();
                return true;
            } else return false;
        }

        /**
         * Called after a confirmed click with the marker whose window was last drawn, as set
         * through setMarker.
         */
        protected abstract void onClickConfirmed(View v, Marker marker);
    }
}
