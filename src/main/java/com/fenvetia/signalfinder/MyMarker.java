/*
 * Groups nearby map markers into one cluster marker and draws its icon. The four-argument
 * constructor turns the first marker's screen point into a square LatLngBounds, so a caller can
 * test later markers against getBounds and pass them to addMarker. Once the members are gathered,
 * setpositionAndIcon puts the cluster at their mean position and renders getView's layout to a
 * bitmap through getViewBitmap. That same getView call also rebuilds firstInfor, which
 * getFirstInfor then returns.
 */
package com.fenvetia.signalfinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MyMarker {
    private static final String TAG = "MyMarker";
    /**
     * Holds the text before "[" of each member's snippet, one member per line. It is rebuilt on
     * every getView call and stays empty until the first one.
     */
    private String firstInfor = "";

    private Context context;
    private MarkerOptions options;
    //include all marker
    private LatLngBounds bounds;
    //cluster the following points
    private ArrayList<MarkerOptions> includeMarkers;

    //constructor
    public MyMarker(Context context) {
        // Only the context is set here. options, bounds and includeMarkers stay null, so
        // setpositionAndIcon, addMarker and getView need an object built with the four-argument
        // constructor.
        this.context = context;
    }

    public MyMarker(Context context, MarkerOptions options, Projection
            projection, int mincluster_pixel) {
        this.context = context;
        this.options = new MarkerOptions();
        // The square is built in screen pixels. A point at (200, 300) with mincluster_pixel 50
        // gives first (150, 350) and second (250, 250). Screen y grows downward, so first maps to
        // the south-west corner and second to the north-east corner, which is the order
        // LatLngBounds takes.
        Point gridPoint = projection.toScreenLocation(options.getPosition());
        Point first = new Point(gridPoint.x - mincluster_pixel, gridPoint.y +
                mincluster_pixel);
        Point second = new Point(gridPoint.x + mincluster_pixel, gridPoint.y -
                mincluster_pixel);
        bounds = new LatLngBounds(projection.fromScreenLocation(first), projection
                .fromScreenLocation(second));
        // Builds a separate MarkerOptions with a centred anchor for the cluster itself. The
        // caller's options object is only stored as the first member.
        this.options.anchor(0.5f, 0.5f).title(options.getTitle())
                .position(options.getPosition()).icon(options.getIcon
                        ()).snippet(options.getSnippet());
        includeMarkers = new ArrayList<MarkerOptions>();
        includeMarkers.add(options);
    }

    /**
     * @return marker points' region
     */
    public LatLngBounds getBounds() {
        return this.bounds;
    }

    public MarkerOptions getOptions() {
        return this.options;
    }

    public void setOptions(MarkerOptions options) {
        this.options = options;
    }

    /**
     * @param options add a point to cluster
     */
    public void addMarker(MarkerOptions options) {
        // Nothing is checked against bounds or for duplicates here. A point added twice counts
        // twice in the mean position and in the text.
        this.includeMarkers.add(options);
    }

    // set position and icon
    public void setpositionAndIcon() {
        // One member keeps its exact position. Otherwise latitude and longitude are averaged
        // separately: members at (10, 20) and (20, 40) give (15, 30). Both branches rebuild the
        // icon, which also refreshes firstInfor.
        int nummarkers = this.includeMarkers.size();
        if (nummarkers == 1) {
            this.options.position(new LatLng(includeMarkers.get(0)
                    .getPosition().latitude, includeMarkers.get(0)
                    .getPosition().longitude));
            this.options.icon(BitmapDescriptorFactory
                    .fromBitmap(getViewBitmap(getView(nummarkers))));
        } else {
            double latSum = 0.0;
            double lngSum = 0.0;
            for (MarkerOptions marker : includeMarkers) {
                latSum += marker.getPosition().latitude;
                lngSum += marker.getPosition().longitude;
            }
            this.options.position(new LatLng(latSum / nummarkers,
                    lngSum / nummarkers));
            this.options.icon(BitmapDescriptorFactory
                    .fromBitmap(getViewBitmap(getView(nummarkers))));
        }
    }

    // return the all infors
    public ArrayList<MarkerOptions> getInforArray() {

        return this.includeMarkers;
    }

    public String getFirstInfor() {
        return this.firstInfor;
    }

    // original drawing
    public View getView(int nummarkers) {
        //layout inflater use to use mymarker.xml
        View view = LayoutInflater.from(context).inflate(R.layout.mymarker,
                null);
        TextView numText = (TextView) view.findViewById(R.id.myMarkerText);
        ImageView imageView = (ImageView) view.findViewById(R.id.myMarkerImage);
        String title;
        int markerSums = includeMarkers.size();
        // Reset first, so repeated calls don't append to the text from the previous call.
        this.firstInfor = "";
        //collect the text before "[" of every snippet, one per line
        for (int i = 0; i < markerSums; i++){
            title = this.includeMarkers.get(i).getSnippet();
            this.firstInfor += title.split("\\[")[0];
            if(i < markerSums - 1)
                this.firstInfor += "\n";
        }
        //show the text between "[" and "]" of the first snippet
        title = this.includeMarkers.get(0).getSnippet();
        // The first snippet must contain "[", or index 1 is out of range and this throws. If the
        // snippet has no "]", everything after "[" is shown.
        String temp = title.split("\\[")[1];
        numText.setText(temp.split("\\]")[0]);
        numText.setGravity(Gravity.CENTER);
        imageView.setBackgroundResource(R.drawable.txpin2);
        return view;
    }

    // transform view to bitmap
    public static Bitmap getViewBitmap(View addViewContent) {
        Bitmap myMarkerBitmap = null;
        if (addViewContent != null) {
            try {
                // UNSPECIFIED lets the detached view take its natural size, and layout gives it
                // those bounds. Without both steps the view has zero size and there is nothing to
                // cache.
                addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                        0, View.MeasureSpec.UNSPECIFIED));
                addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
                        addViewContent.getMeasuredHeight());
                addViewContent.buildDrawingCache();
                myMarkerBitmap = addViewContent.getDrawingCache();
            } catch (Exception e) {
            }
        }
        // Returns null when the view is null or when any step above threw.
        return myMarkerBitmap;
    }
}
