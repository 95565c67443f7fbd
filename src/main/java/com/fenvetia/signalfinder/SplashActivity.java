/*
 * Splash screen that shows the app version in two labels and, after three seconds, picks the next
 * screen. If the login page is enabled it opens login. Otherwise the first launch opens the
 * tutorial and later launches open the prepare screen. A first-launch flag in private shared
 * preferences is cleared on that first pass, so the tutorial opens automatically only once.
 */
package com.fenvetia.signalfinder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvetia.signalfinder.config.signalfinderconfig;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {
    /**
     * Preference file and key for the first-launch flag. A missing key reads as true.
     */
    private final String shareDataName = "RCA_SHARED_DATA";
    private final String share_id_first_login = "rca_first_login";

    TextView versionTextTop;
    TextView versionTextBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if( signalfinderconfig.HIDDEN_STATUS_BAR ) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if( signalfinderconfig.HIDDEN_STATUS_BAR ) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        versionTextTop = (TextView)findViewById(R.id.versionTextTop);
        versionTextBottom = (TextView)findViewById(R.id.versionTextBottom);

        PackageInfo packageInfo = null;
        try {
            // If the lookup fails, packageInfo stays null and both labels keep their layout text.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if( packageInfo != null ) {
            versionTextTop.setText("Version " + packageInfo.versionName);
            versionTextBottom.setText("Version " + packageInfo.versionName);
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Timer runs this task on its own background thread, not the UI thread.
                Intent intent = new Intent();

                if( signalfinderconfig.AVAILABLE_LOGIN_PAGE ) {
                    intent.setClass(SplashActivity.this, LoginActivity.class);
                } else {
                    boolean firstLogin = getSharedPreferences(shareDataName, MODE_PRIVATE).getBoolean(share_id_first_login, true);
                    if( firstLogin ) {
                        SharedPreferences privates = getSharedPreferences(shareDataName, MODE_PRIVATE);
                        // The flag is cleared before the tutorial opens. commit writes
                        // synchronously, so the value is stored before the next screen starts.
                        privates.edit().putBoolean(share_id_first_login, false).commit();

                        intent.setClass(SplashActivity.this, TutorialActivity.class);
                    } else {
                        intent.setClass(SplashActivity.this, PrepareActivity.class);
                    }
                }

                startActivity(intent);

                // Finishing means Back from the next screen does not return to the splash.
                finish();
            }
        };

        Timer timer = new Timer();
        // The delay is in milliseconds: 3 * 1000 is three seconds.
        timer.schedule(task,3*1000);		//Wait 3 seconds
    }
}
