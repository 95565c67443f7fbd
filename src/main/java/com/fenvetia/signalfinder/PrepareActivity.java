/*
 * Screen with two buttons whose click listeners both call nextPage. nextPage opens the tutorial or
 * the main screen depending on the pressed button's text, then closes this screen. The status bar
 * is hidden when the config flag asks for it.
 */
package com.fenvetia.signalfinder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvetia.signalfinder.config.signalfinderconfig;

public class PrepareActivity extends AppCompatActivity {
    private static final String TAG = "PrepareActivity";

    private ImageView image;
    private Button tutorialBtn;
    private Button signalFinderBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare);

        if( signalfinderconfig.HIDDEN_STATUS_BAR ) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        image = (ImageView) findViewById(R.id.prepare_image);

        tutorialBtn = (Button)findViewById(R.id.tutorial_btn);
        tutorialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage(v);
            }
        });
        signalFinderBtn = (Button)findViewById(R.id.signalFinder_btn);
        signalFinderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage(v);
            }
        });
    }

    private void nextPage(View v) {
        // View.findViewById returns the view itself when its own id matches, so this is the
        // clicked button.
        Button mbtn = (Button) v.findViewById(v.getId());
        String showText = mbtn.getText().toString();

        signalfinderconfig.print(TAG, "text = " + showText);

        Intent intent = new Intent();
        // The match is by displayed text, so each button must show exactly one of these two string
        // resources. Any other text logs a message and keeps this screen open.
        if( showText.equals(getString(R.string.prepare_tutorial_btn_text)) ) {
            intent.setClass(this, TutorialActivity.class);
        } else if( showText.equals(getString(R.string.prepare_signal_finder_btn_text)) ) {
            intent.setClass(this, MainActivity.class);
        } else {
            signalfinderconfig.print(TAG, "Do nothing ...");
            return;
        }

        startActivity(intent);

        // Finishing here means Back leaves the app instead of returning to this choice.
        finish();
    }
}
