/*
 * Builds the inner view of Google Maps marker info windows from the Activity passed in: it
 * inflates R.layout.infowindow, copies the marker's title and snippet into two text views, and
 * gives the button a listener that only logs through signalfinderconfig.print.
 */
package com.fenvetia.signalfinder;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.fenvetia.signalfinder.config.signalfinderconfig;

public class mapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final static String TAG = "mapInfoWindowAdapter";
    private Activity context;

    public mapInfoWindowAdapter(Activity context){
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes Google Maps keep its default window frame and ask getInfoContents
        // for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Inflated with no parent, so the layout root's own layout parameters are not applied.
        View view = context.getLayoutInflater().inflate(R.layout.infowindow,null);

        TextView tvTitle = (TextView)view.findViewById(R.id.info_window_title);
        TextView tvSubTitle = (TextView)view.findViewById(R.id.info_window_subtitle1);
        Button btnAction = (Button)view.findViewById(R.id.info_window_btn);

        // View Set
        tvTitle.setText(marker.getTitle());
        tvSubTitle.setText(marker.getSnippet());

        btnAction.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {

                        signalfinderconfig.print(TAG, "[getInfoContents] onClick !!");

                    }
                }
        );
        return view;
    }
}
