/*
 * Shows a run of tutorial images. By default each image becomes the background of the layout, and
 * onTouchEvent swaps images on horizontal swipes. A blinking next hint shows until the last image,
 * where a blinking finish button replaces it; the button opens the main screen. current_image_id
 * indexes image_ids and stays between 0 and image_count - 1. Two boolean flags, both false here,
 * choose between this and a ViewPager of eight inflated pages, and between setting the image from
 * its resource and decoding it at reduced size.
 */
package com.fenvetia.signalfinder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetia.signalfinder.config.signalfinderconfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TutorialActivity extends AppCompatActivity {
    private static final String TAG = "TutorialActivity";

    private ImageView image;
    private Button finsih_btn;
    private TextView tutorial_next_hint;
    private RelativeLayout layout;
    private ViewPager viewPager;
    /**
     * Pages of the ViewPager path, in display order.
     */
    ArrayList arrayView = new ArrayList();

    // use PageView to display Tutorial
    private boolean usePageView = false;

    // 动态加载图片
    private boolean pictureDynamicLoding = false;

    /**
     * Index into image_ids of the image now on screen.
     */
    private int current_image_id = 0;
    /**
     * Must equal the length of image_ids (10), because indexes up to image_count - 1 are read from
     * it.
     */
    private int image_count = 10;
    private int image_ids[] = { R.drawable.tutorial1,
            R.drawable.tutorial2,
            R.drawable.tutorial3,
            R.drawable.tutorial4,
            R.drawable.tutorial5,
            R.drawable.tutorial6,
            R.drawable.tutorial7,
            R.drawable.tutorial8,
            R.drawable.tutorial9,
            R.drawable.tutorial10,
    };

    // control Tutorial Image moving
    private float x1 = 0;
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;
    private float mx = 0;
    private float my = 0;
    /**
     * Minimum horizontal travel, in pixels, for a touch to count as a swipe.
     */
    private float motion_range = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // Tutorial images are set as this layout's background, not on the ImageView.
        layout = (RelativeLayout) findViewById(R.id.tutorial_main);

        // 是否采用PageView方式
        if( usePageView ) {
            // This local inflater hides the layout field inside this block only.
            LayoutInflater layout = LayoutInflater.from(this);

            View layoutView1 = layout.inflate(R.layout.tutorial_page_1, null);
            arrayView.add(layoutView1);

            View layoutView2 = layout.inflate(R.layout.tutorial_page_2, null);
            arrayView.add(layoutView2);

            View layoutView3 = layout.inflate(R.layout.tutorial_page_3, null);
            arrayView.add(layoutView3);

            View layoutView4 = layout.inflate(R.layout.tutorial_page_4, null);
            arrayView.add(layoutView4);

            View layoutView5 = layout.inflate(R.layout.tutorial_page_5, null);
            arrayView.add(layoutView5);

            View layoutView6 = layout.inflate(R.layout.tutorial_page_6, null);
            arrayView.add(layoutView6);

            View layoutView7 = layout.inflate(R.layout.tutorial_page_7, null);
            arrayView.add(layoutView7);

            View layoutView8 = layout.inflate(R.layout.tutorial_page_8, null);
            arrayView.add(layoutView8);

            finsih_btn = (Button) findViewById(R.id.tutorial_finsih_btn);
            finsih_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signalfinderconfig.print(TAG, "onClick");
                    gotoMainActivity();
                }
            });

            tutorial_next_hint = (TextView) findViewById(R.id.tutorial_next_hint);

            // Titles are matched to pages by index, so this list must be as long as arrayView.
            ArrayList<String> titleArray = new ArrayList<String>();
            titleArray.add("Page1");
            titleArray.add("Page2");
            titleArray.add("Page3");
            titleArray.add("Page4");
            titleArray.add("Page5");
            titleArray.add("Page6");
            titleArray.add("Page7");
            titleArray.add("Page8");

            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return arrayView.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position,
                        Object object) {
                    ((ViewPager) container).removeView((View) arrayView.get(position));
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return titleArray.get(position);
                }

                // Adds the prebuilt page and returns that same view as its key, so
                // isViewFromObject can match by identity.
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ((ViewPager) container).addView((View) arrayView.get(position));
                    return arrayView.get(position);
                }

                @Override
                public boolean isViewFromObject(View viewarg0, Object objectarg1) {
                    return viewarg0 == objectarg1;
                }
            };
            viewPager.setAdapter(pagerAdapter);

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                    signalfinderconfig.print(TAG, "onPageSelected");
                }

                @Override
                public void onPageScrolled(int page, float arg1, int arg2) {
                    signalfinderconfig.print(TAG, "onPageScrolled index = " + page);

                    // 判断已经滑动到最后一页
                    if( page == 7 ) {
                        // Index 7 is the last of the eight pages, so the finish button is visible
                        // only there.
                        finsih_btn.setVisibility(View.VISIBLE);
                    } else {
                        finsih_btn.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        } else {
            // share one image

            image = (ImageView) findViewById(R.id.tutorial_image);
            if( pictureDynamicLoding ) {
                // 动态加载
                dynamicLodingPicture(image_ids[0]);

                // The decoded picture is already on the layout background, so the ImageView stays
                // hidden.
                image.setVisibility(View.GONE); // 图片不显示
            } else {
                // Sets the first image straight from its resource, at full size.
                layout.setBackgroundResource(image_ids[0]);

                image.setVisibility(View.GONE);
            }

            finsih_btn = (Button) findViewById(R.id.tutorial_finsih_btn);
            finsih_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoMainActivity();
                }
            });

            tutorial_next_hint = (TextView)findViewById(R.id.tutorial_next_hint);

            // Alpha runs from 1 to 0 over 1000 ms and then back, repeating without end, so the
            // hint fades out and in once every two seconds.
            AnimationSet aset = new AnimationSet(true);
            AlphaAnimation alpha = new AlphaAnimation(1f, 0.f);
            alpha.setDuration(1000);
            alpha.setRepeatMode(Animation.REVERSE);
            alpha.setRepeatCount(Animation.INFINITE);
            aset.addAnimation(alpha);
            tutorial_next_hint.startAnimation(aset);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Records where the press started. Only the horizontal distance to the release point
            // decides the direction.
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            // Pressing at x 300 and releasing at x 200 gives 100, which is over 60, so this moves
            // to the next image. Travel of 60 pixels or less in either direction does nothing.
            if (x1 - x2 > motion_range) {
                // Next
                if( current_image_id < (image_count - 1) ) {
                    current_image_id++;

                    if( pictureDynamicLoding ) {
                        dynamicLodingPicture(image_ids[current_image_id]);
                    } else {
                        layout.setBackgroundResource(image_ids[current_image_id]);
                    }
                }

                // 如果为最后一页
                if( current_image_id == (image_count - 1) ) {
                    // On the last image the blinking hint stops and the finish button starts
                    // blinking in its place. A further swipe forward leaves the index at 9 and
                    // only restarts this animation.
                    tutorial_next_hint.clearAnimation();
                    tutorial_next_hint.setVisibility(View.GONE);

                    finsih_btn.setVisibility(View.VISIBLE);

                    AnimationSet aset = new AnimationSet(true);
                    AlphaAnimation alpha = new AlphaAnimation(1f, 0.f);
                    alpha.setDuration(1000);
                    alpha.setRepeatMode(Animation.REVERSE);
                    alpha.setRepeatCount(Animation.INFINITE);
                    aset.addAnimation(alpha);
                    finsih_btn.startAnimation(aset);
                }
            } else if (x2 - x1 > motion_range) {
                // Previous
                if( current_image_id > 0 ) {
                    // The index never goes below 0, so a backward swipe on the first image changes
                    // nothing except restarting the hint.
                    current_image_id--;

                    if( pictureDynamicLoding ) {
                        dynamicLodingPicture(image_ids[current_image_id]);
                    } else {
                        layout.setBackgroundResource(image_ids[current_image_id]);
                    }
                }

                // 如果当前页面不是最后一页
                if( current_image_id < (image_count - 1) ) {
                    // Every image before the last shows the hint instead of the finish button.
                    // This runs on each backward swipe, so it also undoes the last-image state.
                    finsih_btn.clearAnimation();
                    finsih_btn.setVisibility(View.GONE);

                    tutorial_next_hint.setVisibility(View.VISIBLE);

                    AnimationSet aset = new AnimationSet(true);
                    AlphaAnimation alpha = new AlphaAnimation(1f, 0.f);
                    alpha.setDuration(1000);
                    alpha.setRepeatMode(Animation.REVERSE);
                    alpha.setRepeatCount(Animation.INFINITE);
                    aset.addAnimation(alpha);
                    tutorial_next_hint.startAnimation(aset);
                }
            }
        }
        // The event goes on to the default handling after the swipe check.
        return super.onTouchEvent(event);
    }

    private void gotoMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);

        // Finishing means Back from the main screen does not reopen the tutorial.
        finish();
    }

    private void open_version_dialog() {
        // "0.0" is shown when the package info can't be read.
        String versionName = "0.0";
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if( packageInfo != null ) {
            versionName = packageInfo.versionName;
        }

        String msg = "RCA Signal Finder\nVersion " + versionName;

        AlertDialog alertDialog = new AlertDialog
                .Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The OK button only closes the dialog. Because the dialog is not cancelable,
                    // this button is the only way to close it.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void dynamicLodingPicture(int resID) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inSampleSize 2 halves both dimensions: a 1080x1920 image decodes to 540x960, a quarter
        // of the pixels.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inSampleSize = 2;

        // 获取资源图片
        InputStream is = getResources().openRawResource(resID);
        Bitmap bitmapTmp = BitmapFactory.decodeStream(is, null, opts);
        try {
            // The stream is closed right after decoding. A failure to close is only logged.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Drawable drawable = new BitmapDrawable(getResources(), bitmapTmp);
        // View.setBackground exists only from API 16 (Jelly Bean). Older versions use
        // setBackgroundDrawable.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
            layout.setBackgroundDrawable(drawable);
        } else {
            layout.setBackground(drawable);
        }
    }
}
