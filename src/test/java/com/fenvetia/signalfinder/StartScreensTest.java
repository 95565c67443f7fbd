/*
 * Drives the start screens under Robolectric and checks which activity each one starts next, by
 * the class name of the started intent. Splash timers run on real threads, so those tests poll
 * through nextStarted for up to five seconds, while clicks are checked at once. The tests also
 * read shared preferences, drawable ids and a static config flag.
 */
package com.fenvetia.signalfinder;

import static com.fenvetia.signalfinder.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvetia.signalfinder.config.signalfinderconfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * A null intent, which nextStarted returns when nothing starts in time, throws
     * NullPointerException here and so fails the test.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void splashShowsTheVersionThenOpensTheTutorialOnceAndLaterThePrepareScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.versionTextTop)).getText().toString());
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.versionTextBottom)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        assertEquals(TutorialActivity.class.getName(), screen(nextStarted(splash, 5000)));
        // The splash is finished off the main thread after the next screen starts, so this polls
        // up to 20 times 50 ms.
        for (int i = 0; i < 20 && !splash.isFinishing(); i++) {
            waitReal(50);
        }
        assertTrue("the timer thread finishes the splash after starting the next screen", splash.isFinishing());
        // Clearing rca_first_login is why the second splash below, which shares these preferences
        // within the test, opens PrepareActivity instead of the tutorial.
        assertFalse(splash.getSharedPreferences("RCA_SHARED_DATA", Context.MODE_PRIVATE).getBoolean("rca_first_login", true));

        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(PrepareActivity.class.getName(), screen(nextStarted(later, 5000)));
    }

    @Test
    public void splashOpensTheLoginPageWhenItIsOn() throws Exception {
        // The flag is static and outlives this test, so the finally block sets it back to false
        // for later tests.
        signalfinderconfig.AVAILABLE_LOGIN_PAGE = true;
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(LoginActivity.class.getName(), screen(nextStarted(splash, 5000)));
            assertTrue(splash.getSharedPreferences("RCA_SHARED_DATA", Context.MODE_PRIVATE).getBoolean("rca_first_login", true));
        } finally {
            signalfinderconfig.AVAILABLE_LOGIN_PAGE = false;
        }
    }

    @Test
    public void prepareButtonsOpenTheTutorialAndTheMainScreen() throws Exception {
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class).setup().get();
        prepare.findViewById(R.id.tutorial_btn).performClick();
        assertEquals(TutorialActivity.class.getName(), screen(nextStarted(prepare, 0)));
        assertTrue(prepare.isFinishing());

        prepare = Robolectric.buildActivity(PrepareActivity.class).setup().get();
        prepare.findViewById(R.id.signalFinder_btn).performClick();
        assertEquals(MainActivity.class.getName(), screen(nextStarted(prepare, 0)));
    }

    private static void swipe(TutorialActivity tutorial, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        tutorial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        tutorial.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 400, 0));
    }

    private static int background(TutorialActivity tutorial) {
        // The resource id that the tutorial_main background was created from identifies the
        // current tutorial image.
        return shadowOf(tutorial.findViewById(R.id.tutorial_main).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tutorialSwipesStepThroughTheImagesAndTheLastOneFinishes() throws Exception {
        // The hint blinks forever: frames come only as the clock moves, as on a device.
        ShadowChoreographer.setPaused(true);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        View finish = tutorial.findViewById(R.id.tutorial_finsih_btn);
        assertEquals(R.drawable.tutorial1, background(tutorial));
        swipe(tutorial, 300, 241);
        // A 59 px swipe is too short, while the 80 px swipes below, from 300 to 220, each step one
        // image forward.
        assertEquals("a swipe of 59 px does nothing", R.drawable.tutorial1, background(tutorial));

        // Twelve swipes are more than the nine steps from tutorial1 to tutorial10, so this also
        // checks that a swipe on the last image keeps it there.
        for (int i = 0; i < 12; i++) {
            swipe(tutorial, 300, 220);
        }
        assertEquals(R.drawable.tutorial10, background(tutorial));
        assertEquals(View.VISIBLE, finish.getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.tutorial_next_hint).getVisibility());

        // Swiping right steps back and hides the finish button; the forward swipe after it returns
        // to the last image before the click.
        swipe(tutorial, 220, 300);
        assertEquals(R.drawable.tutorial9, background(tutorial));
        assertEquals(View.GONE, finish.getVisibility());
        swipe(tutorial, 300, 220);

        finish.performClick();
        assertEquals(MainActivity.class.getName(), screen(nextStarted(tutorial, 0)));
    }
}
