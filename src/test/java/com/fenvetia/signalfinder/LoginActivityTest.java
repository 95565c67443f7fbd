/*
 * Drives the login screen: each test fills the email and model fields, presses login, then reads
 * what follows, such as the next screen, the saved preferences, the body a server helper reports
 * as received, or the message of the dialog that rejects the input. The model check depends on a
 * list fetched in the background, so outcomes are awaited with time limits. Static config flags a
 * test changes are put back in finally.
 */
package com.fenvetia.signalfinder;

import static com.fenvetia.signalfinder.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetia.signalfinder.config.signalfinderconfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Opens the same private preferences file the app writes, so tests can seed a stored model or
     * read back what login saved.
     */
    private static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("RCA_SHARED_DATA", Context.MODE_PRIVATE);
    }

    /**
     * Returns right after the click, before any background work ends, so callers wait for the
     * outcome themselves.
     */
    private static LoginActivity login(String email, String model) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginMail)).setText(email);
        ((EditText) activity.findViewById(R.id.loginModel)).setText(model);
        activity.findViewById(R.id.loginBtn).performClick();
        return activity;
    }

    /**
     * The login dialog's message once it shows one, waiting for the model-list fetch.
     */
    private static String message() throws InterruptedException {
        // Polls every 50 ms of real time for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(R.id.message);
            // Since && binds tighter than ||, this returns once a dialog is showing a visible
            // message, or at the deadline with whatever message view exists, null when no dialog
            // was built.
            if (dialog != null && dialog.isShowing() && message.isShown() || System.currentTimeMillis() > end) {
                return message == null ? null : message.getText().toString();
            }
            waitReal(50);
        }
    }

    @Test
    public void aListedModelIsPostedStoredAndOpensTheTutorial() throws Exception {
        // The model is typed in lower case; it is stored as typed, but the posted JSON carries it
        // upper-cased.
        LoginActivity activity = login("jane.doe@example.com", "sf200");
        assertEquals(TutorialActivity.class.getName(), nextStarted(activity, 5000).getComponent().getClassName());
        assertEquals("sf200", stored().getString("rca_model", ""));
        assertEquals("jane.doe@example.com", stored().getString("rca_email", ""));
        String kept = keptByServer("https://3bsy4o454d.execute-api.us-west-2.amazonaws.com/prod/subsid", "jane.doe@example.com");
        assertTrue(kept, kept.contains("{\"email\":\"jane.doe@example.com\",\"model\":\"SF200\""));
    }

    @Test
    public void aStoredModelSkipsTheLogin() throws Exception {
        stored().edit().putString("rca_model", "SF100").commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The prepare screen is expected straight from setup, and the login activity finishes
        // itself.
        assertEquals(PrepareActivity.class.getName(), nextStarted(activity, 0).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginChecksTheFieldsAndTheModelList() throws Exception {
        // Both fields empty gives the empty-model error, so the model is checked before the email.
        LoginActivity activity = login("", "");
        assertEquals(activity.getString(R.string.loginErrorModelEmpty), message());
        login("jane@", "SF100");
        assertEquals(activity.getString(R.string.loginErrorMailFormat), message());

        // A prefix of a listed model fails, while a longer model starting with a listed one
        // matches in any case; an empty email is accepted and stored as an empty string.
        login("", "SF2");
        assertEquals("an unlisted model, even the start of a listed one, does not match",
                activity.getString(R.string.loginErrorModelDismatch), message());
        activity = login("", "Sf300-B");
        assertNotNull("a longer model that starts with a listed one matches", nextStarted(activity, 5000));
        assertEquals("", stored().getString("rca_email", "x"));
    }

    @Test
    public void fourCharacterModeSkipsListLinesShorterThanFour() throws Exception {
        // The flag is static, so finally resets it before later tests run.
        signalfinderconfig.COMPARE_FIRST_FOUR_CHARACTER = true;
        try {
            LoginActivity activity = login("", "ABCD");
            assertEquals(activity.getString(R.string.loginErrorModelDismatch), message());
        } finally {
            signalfinderconfig.COMPARE_FIRST_FOUR_CHARACTER = false;
        }
    }

    @Test
    public void aDeviceWithoutMobileRadioOpensTheLoginOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network info, setup shows a toast padded by a space on each side.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(" Not Connected ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailFormat() {
        // Accepted: a one-letter local part, an underscore, a hyphenated domain, a two-letter top
        // level. Rejected: no top level, a space, a one-letter top level, nothing before the @.
        for (String good : new String[]{"jane.doe@example.com", "jd@mail.example.org", "jd_1@example.co", "j@example.com", "jd@my-mail.example.info"}) {
            assertTrue(good, LoginActivity.isValidEmail(good));
        }
        for (String bad : new String[]{"jane@example", "jane doe@example.com", "jane@example.c", "@example.com"}) {
            assertFalse(bad, LoginActivity.isValidEmail(bad));
        }
    }
}
