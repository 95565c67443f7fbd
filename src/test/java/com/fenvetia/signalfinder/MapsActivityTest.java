/*
 * Exercises the map screen, started with the user at 34, -118 and three stations. Stations close
 * together on screen are drawn as one grouped marker, a line in the group's signal color joins the
 * user to each group, and zooming in splits groups apart. Tests read the map's markers, lines,
 * polygons and listeners by reflection, tap the info window through the wrapper layout that
 * forwards touches, feed accelerometer and magnetic readings to turn the compass, and call the
 * bearing and heading-range methods directly.
 */
package com.fenvetia.signalfinder;

import static com.fenvetia.signalfinder.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.RotateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvetia.signalfinder.config.signalfinderconfig;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * The user at (34, -118); KAAA and KBBB to the north, close together; KCCC to the east.
     */
    private static MapsActivity start() {
        // Each row gives signal, callsign, power, lat, lng and network; the final idle lets work
        // posted during setup run before tests read the map.
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, mapsIntent(34.0, -118.0,
                new String[]{"Strong Signal", "KAAA", "60", "34.3", "-118.0", "ABC "},
                new String[]{"Moderate Signal", "KBBB", "40", "34.4", "-118.0", "ABC "},
                new String[]{"Weak Signal", "KCCC", "20", "34.0", "-117.0", "ABC "})).setup().get();
        idle();
        return activity;
    }

    private static GoogleMap map(MapsActivity activity) {
        // The map's markers, polylines, polygons, mapType and click listener are all read as
        // fields by reflection.
        return ReflectionHelpers.getField(activity, "mMap");
    }

    private static List<Marker> markers(MapsActivity activity) {
        return ReflectionHelpers.getField(map(activity), "markers");
    }

    /**
     * Returns the first marker with this title, or null; station markers are titled by signal
     * strength.
     */
    private static Marker markerTitled(MapsActivity activity, String title) {
        for (Marker marker : markers(activity)) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    private static int lineColor(Polyline line) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(line, "options"), "color");
    }

    private static String infoText(MapsActivity activity, int id) {
        View window = ReflectionHelpers.getField(activity, "infoWindow");
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /**
     * Calls the map's marker-click listener directly in place of a real tap, then idles so its
     * effects run.
     */
    private static void tapMarker(MapsActivity activity, Marker marker) {
        GoogleMap.OnMarkerClickListener listener = ReflectionHelpers.getField(map(activity), "onMarkerClickListener");
        listener.onMarkerClick(marker);
        idle();
    }

    /**
     * A finger on the info window's button, where the map draws the window above the marker.
     */
    private static void tapInfoWindowButton(MapsActivity activity, Marker marker) {
        View window = ReflectionHelpers.getField(activity, "infoWindow");
        View button = window.findViewById(R.id.info_window_btn);
        Point point = map(activity).getProjection().toScreenLocation(marker.getPosition());
        // The window is drawn centred above the marker with its bottom at the marker point, so its
        // left edge is point.x - width/2 and its top point.y - height; adding the button's offset
        // and half its size gives the button centre on screen. MapWrapperLayout shifts the event
        // back by the same amounts, landing it on the button inside the window.
        float x = point.x - window.getWidth() / 2f + button.getLeft() + button.getWidth() / 2f;
        float y = point.y - window.getHeight() + button.getTop() + button.getHeight() / 2f;
        View wrapper = activity.findViewById(R.id.map_relative_layout);
        long now = SystemClock.uptimeMillis();
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The up comes 50 ms after the down, and idling past the tap timeout lets the click fire.
        idleFor(ViewConfiguration.getTapTimeout() + 50);
    }

    @Test
    public void mapShowsTheUserTheStationGroupsTheirLinesAndRegroupsOnZoom() {
        MapsActivity activity = start();
        assertNotNull(markerTitled(activity, "You are here !!"));
        // Three markers: the user, the KAAA and KBBB group to the north, and KCCC to the east; so
        // two lines, one in the strong color and one in the weak. The count text counts stations,
        // not markers.
        assertEquals(3, markers(activity).size());
        assertEquals("3 stations", ((TextView) activity.findViewById(R.id.total_signals_text)).getText().toString());
        List<Polyline> lines = ReflectionHelpers.getField(map(activity), "polylines");
        assertEquals(2, lines.size());
        List<Integer> colors = Arrays.asList(lineColor(lines.get(0)), lineColor(lines.get(1)));
        assertTrue(colors.contains(activity.getResources().getColor(R.color.colorTxPathStrongSignal)));
        assertTrue(colors.contains(activity.getResources().getColor(R.color.colorTxPathWeakSignal)));

        // Three zoom steps place KAAA and KBBB far enough apart on screen to split, giving four
        // markers and three lines; one step back regroups them.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.zoom_control_inc_btn).performClick();
            idle();
        }
        assertEquals(4, markers(activity).size());
        assertEquals(3, ((List<?>) ReflectionHelpers.getField(map(activity), "polylines")).size());
        activity.findViewById(R.id.zoom_control_dec_btn).performClick();
        idle();
        assertEquals(3, markers(activity).size());
    }

    @Test
    public void withTheLocationButtonOnButNoPermissionTheStationsStillShow() {
        // With this static flag on and no location permission, stations must still be drawn;
        // finally turns it off again.
        signalfinderconfig.SHOW_LOCATION_BUTTON = true;
        try {
            MapsActivity activity = start();
            assertEquals(3, markers(activity).size());
            assertEquals("3 stations", ((TextView) activity.findViewById(R.id.total_signals_text)).getText().toString());
        } finally {
            signalfinderconfig.SHOW_LOCATION_BUTTON = false;
        }
    }

    @Test
    public void mapTypeLegendAndBackButtons() {
        MapsActivity activity = start();
        RadioGroup types = activity.findViewById(R.id.maps_group);
        int[] expected = {GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_NORMAL};
        // Radio children 1, 2 and 0 pick hybrid, satellite and normal in turn, each checked
        // against the map's type.
        int[] order = {1, 2, 0};
        for (int i = 0; i < 3; i++) {
            ((RadioButton) types.getChildAt(order[i])).performClick();
            assertEquals(expected[i], (int) ReflectionHelpers.getField(map(activity), "mapType"));
        }

        View legend = activity.findViewById(R.id.legal_RL);
        assertNotEquals(View.VISIBLE, legend.getVisibility());
        activity.findViewById(R.id.legalBtn).performClick();
        // The legend animates, so 450 ms is idled after each tap; hiding leaves it INVISIBLE, not
        // GONE.
        idleFor(450);
        assertEquals(View.VISIBLE, legend.getVisibility());
        activity.findViewById(R.id.legalBtn).performClick();
        idleFor(450);
        assertEquals(View.INVISIBLE, legend.getVisibility());

        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void markerTapShowsTheStrongestStationsAndTheButtonStepsAndWraps() {
        MapsActivity activity = start();
        Marker north = markerTitled(activity, "Strong Signal");
        tapMarker(activity, north);

        assertTrue(north.isInfoWindowShown());
        assertEquals("Strong Signal", infoText(activity, R.id.info_window_title));
        // The group's window lists both stations, one per line; a second signal image shows for
        // the second station and the third stays gone.
        assertEquals("KAAA ( ABC )\nKBBB ( ABC )", infoText(activity, R.id.info_window_subtitle1));
        View window = ReflectionHelpers.getField(activity, "infoWindow");
        assertEquals(View.VISIBLE, window.findViewById(R.id.info_window_signal_image2).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.info_window_signal_image3).getVisibility());

        // Each button tap shows the next station with an (n/total) prefix; after the last, the
        // next tap goes back to the full list.
        tapInfoWindowButton(activity, north);
        assertEquals("(1/2)KAAA ( ABC )", infoText(activity, R.id.info_window_subtitle1));
        tapInfoWindowButton(activity, north);
        assertEquals("(2/2)KBBB ( ABC )", infoText(activity, R.id.info_window_subtitle1));
        tapInfoWindowButton(activity, north);
        assertEquals("KAAA ( ABC )\nKBBB ( ABC )", infoText(activity, R.id.info_window_subtitle1));

        // Tapping the marker whose window is open closes it.
        tapMarker(activity, north);
        assertFalse(north.isInfoWindowShown());
    }

    @Test
    public void compassTurnsWithTheSensorsAndTheHeadingSectorHitsAStation() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are added before start so the activity finds them when it registers its
        // listeners.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetic);
        MapsActivity activity = start();

        // Lying flat with its top to the east: magnetic north is along the device's -x axis.
        face(sensors, accelerometer, magnetic, new float[]{-20, 0, -40});
        // Flat with north along -x puts the top to the east, heading 90, so the compass image
        // turns to -90; the heading sector then hits KCCC, filled in the match color with that
        // marker's window opened.
        RotateAnimation turn = (RotateAnimation) activity.findViewById(R.id.imageViewCompass).getAnimation();
        assertEquals(-90, (float) ReflectionHelpers.getField(turn, "mToDegrees"), 0.5);
        List<Polygon> sectors = ReflectionHelpers.getField(map(activity), "polygons");
        assertEquals(1, sectors.size());
        Object sector = ReflectionHelpers.getField(sectors.get(0), "options");
        assertEquals(activity.getResources().getColor(R.color.colorSignalRangeMatch), (int) ReflectionHelpers.getField(sector, "fillColor"));
        assertTrue(markerTitled(activity, "Weak Signal").isInfoWindowShown());

        // Top to the south: no station lies there.
        face(sensors, accelerometer, magnetic, new float[]{0, -20, -40});
        // With the field along -y the top points south, heading 180, where no station lies, so the
        // sector is back in the plain range color.
        sectors = ReflectionHelpers.getField(map(activity), "polygons");
        sector = ReflectionHelpers.getField(sectors.get(0), "options");
        assertEquals(activity.getResources().getColor(R.color.colorSignalRange), (int) ReflectionHelpers.getField(sector, "fillColor"));
    }

    private static void face(SensorManager sensors, Sensor accelerometer, Sensor magnetic, float[] field) {
        // Gravity straight along +z means flat and face up; thirty pairs of identical readings let
        // any smoothing settle on one heading before idling.
        for (int i = 0; i < 30; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnetic).setValues(field).build());
        }
        idle();
    }

    @Test
    public void bearingsAndTheSixDegreeRangeWrapAroundNorth() {
        MapsActivity activity = start();
        ClassParameter<Double> from1 = ClassParameter.from(double.class, 34.0);
        ClassParameter<Double> from2 = ClassParameter.from(double.class, -118.0);
        // Initial great-circle bearings from 34, -118: one degree north is 0 and one south 180,
        // but one degree east is 89.7 and one west 270.3, since at this latitude the great circle
        // starts slightly poleward; 33, -119 gives 220.1.
        double[][] targets = {{35, -118, 0}, {34, -117, 89.7}, {33, -118, 180}, {34, -119, 270.3}, {33, -119, 220.1}};
        for (double[] t : targets) {
            double bearing = ReflectionHelpers.callInstanceMethod(activity, "gps2d", from1, from2,
                    ClassParameter.from(double.class, t[0]), ClassParameter.from(double.class, t[1]));
            assertEquals(t[2], bearing, 0.1);
        }

        // Markers built from options alone: north at bearing 0, eastByNorth at about 9.3 and west
        // at 270.3.
        Marker north = new Marker(null, new MarkerOptions().position(new LatLng(35, -118)));
        Marker eastByNorth = new Marker(null, new MarkerOptions().position(new LatLng(35, -117.8)));
        Marker west = new Marker(null, new MarkerOptions().position(new LatLng(34, -119)));
        ReflectionHelpers.setField(activity, "all_valid_markers_list", new ArrayList<>(Arrays.asList(west, eastByNorth, north)));
        // Heading 358 reaches north across the 0/360 wrap; heading 5 is expected to hit
        // eastByNorth, 4.3 degrees off, though north is 5 off, and eastByNorth is the earlier of
        // the two in the list; 274 reaches west 3.7 off; 100 reaches nothing.
        Object[][] headings = {{358f, north}, {5f, eastByNorth}, {274f, west}, {100f, null}};
        for (Object[] h : headings) {
            // Cleared before each heading so a hit left by the previous heading is not read back.
            ReflectionHelpers.setField(activity, "current_hit_marker", null);
            boolean hit = ReflectionHelpers.callInstanceMethod(activity, "checkIsInRange",
                    ClassParameter.from(float.class, h[0]));
            assertEquals("heading " + h[0], h[1] != null, hit);
            assertSame("heading " + h[0], h[1], ReflectionHelpers.getField(activity, "current_hit_marker"));
        }
    }

    @Test
    public void myMarkerGroupsByScreenDistanceAndSitsAtTheMean() {
        MapsActivity activity = start();
        Projection projection = map(activity).getProjection();
        MarkerOptions a = new MarkerOptions().position(new LatLng(34.3, -118.0)).snippet("KAAA ( ABC )[20 mi]");
        MarkerOptions b = new MarkerOptions().position(new LatLng(34.4, -118.0)).snippet("KBBB ( ABC )[25 mi]");
        // 80 is the grouping distance; the bounds take in a station 0.1 degree north but not one a
        // degree east.
        MyMarker group = new MyMarker(activity, a, projection, 80);
        assertTrue(group.getBounds().contains(b.getPosition()));
        assertFalse(group.getBounds().contains(new LatLng(34.0, -117.0)));

        group.addMarker(b);
        // After the second station is added, the group sits at the mean latitude (34.3 + 34.4) / 2
        // = 34.35, and the first info line joins both snippets without their bracketed distances.
        group.setpositionAndIcon();
        assertEquals(34.35, group.getOptions().getPosition().latitude, 1e-9);
        assertEquals("KAAA ( ABC )\nKBBB ( ABC )", group.getFirstInfor());
    }

    @Test
    public void infoWindowAdapterShowsTheMarkersTitleAndSnippet() {
        MapsActivity activity = start();
        Marker marker = new Marker(null, new MarkerOptions().title("Strong Signal").snippet("KAAA ( ABC )"));
        mapInfoWindowAdapter adapter = new mapInfoWindowAdapter(activity);
        // getInfoWindow gives null, so the map keeps its own frame and asks getInfoContents for
        // the inside, which shows the marker's title and snippet.
        assertNull(adapter.getInfoWindow(marker));
        View view = adapter.getInfoContents(marker);
        assertEquals("Strong Signal", ((TextView) view.findViewById(R.id.info_window_title)).getText().toString());
        assertEquals("KAAA ( ABC )", ((TextView) view.findViewById(R.id.info_window_subtitle1)).getText().toString());
    }
}
