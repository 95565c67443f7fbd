/*
 * Gates entry to the app on a valid device model and, depending on configuration, an email
 * address. onCreate skips the form when preferences already hold a login; otherwise the button
 * runs startLogin, which calls checkDataValid. With model_data_local the model is checked
 * synchronously against a bundled array. Otherwise a worker thread downloads a model list and
 * posts it to handler, which matches it on the UI thread and then either navigates or, with
 * LOGIN_DATA_TO_S3_DB, posts the entry to a server and lets save_db_done_handler navigate on
 * success. One lazily built Dialog serves for both progress and errors.
 */
package com.fenvetia.signalfinder;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class LoginActivity extends AppCompatActivity {

    private final static String TAG = "LoginActivity";
    EditText loginMail, loginModel;
    Spinner spinModel;
    Button loginBtn;
    CheckBox loginCheck;
    /**
     * Accepts a local part of word characters with an optional second part after zero or more
     * dots, then "@", then one to five labels of word characters or hyphens each ending in a dot,
     * then at least two ASCII letters; matches() requires the whole string to fit, so leading or
     * trailing spaces fail.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile( "^\\w+(\\.*\\w+)?@([\\w-]+\\.){1,5}[a-zA-Z]{2,}$");

    /**
     * Preference file and keys that persist a completed login; onCreate reads the same keys to
     * decide whether the form is shown at all.
     */
    private final String shareDataName = "RCA_SHARED_DATA";
    private final String share_id_email = "rca_email";
    private final String share_id_model = "rca_model";
    /**
     * Plain-text model list fetched when model_data_local is false; handler splits it into lines
     * and skips the first one.
     */
    private final String RCA_MODEL_URL =
            "https://s3-us-west-2.amazonaws.com/gvwaiot/voxxant/models.txt";
    /**
     * Endpoint that save_login_data_to_s3_db posts the login JSON to.
     */
    private final String LOGIN_DATA_SEND_URL =
            "https://3bsy4o454d.execute-api.us-west-2.amazonaws.com/prod/subsid";
    ArrayAdapter<CharSequence> model_adapter =null;
    private String display_message = "";
    /**
     * Behaviour switches, all initialised false here. usingSpinnerForModel and usingCheckStatus
     * add the spinner and the checkbox that gates the button. pass_to_mainActivity bypasses
     * validation. loginLoopBack reports success instead of navigating. without_save_share_data
     * stops the entry being stored. check_without_email skips every email check. model_data_local
     * picks the bundled list over the download.
     */
    private boolean usingSpinnerForModel = false;
    private boolean usingCheckStatus = false;
    private boolean pass_to_mainActivity = false;
    private boolean loginLoopBack = false;
    private boolean without_save_share_data = false;
    private boolean check_without_email = false;
    private boolean model_data_local = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if(signalfinderconfig.HIDDEN_STATUS_BAR)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // An unwritten key reads as "", so "" means nothing is stored; with EMAIL_FIELD_OPTIONAL a
        // stored model alone skips the form, otherwise both values are needed, and the return
        // after gotoNextActivity keeps the rest of onCreate from running, since finish() does not
        // end the method.
        String rcaEmail = getSharedPreferences(shareDataName, MODE_PRIVATE)
                .getString(share_id_email, "");
        String rcaModel = getSharedPreferences(shareDataName, MODE_PRIVATE)
                .getString(share_id_model, "");
        /*
         *   Disable ths login activity if user already filled it
         */
        if(signalfinderconfig.EMAIL_FIELD_OPTIONAL)
         { if(!rcaModel.equals("")){gotoNextActivity();return;}  }
        else
         { if(!rcaEmail.equals("") && !rcaModel.equals("")){gotoNextActivity();return;}   }

        loginMail = (EditText) findViewById(R.id.loginMail);
        loginModel = (EditText) findViewById(R.id.loginModel);

        // The spinner is filled from the same R.array.models_array used for local matching, but
        // its listener does nothing, so startLogin still reads the model from the loginModel text
        // field.
        if (usingSpinnerForModel) {
            spinModel = (Spinner) findViewById(R.id.spinModel);
            model_adapter = ArrayAdapter.createFromResource(this, R.array.models_array, R.layout.dropdown_model_item);
            model_adapter.setDropDownViewResource(R.layout.dropdown_model_styly);
            spinModel.setAdapter(model_adapter);
            spinModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }

        loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });

        // With the checkbox in use the button starts disabled and follows the checked state, so
        // startLogin cannot run until the box is ticked.
        if (usingCheckStatus) {
            loginCheck = (CheckBox) findViewById(R.id.loginCheck);
            loginCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        loginBtn.setEnabled(true);
                    } else {
                        loginBtn.setEnabled(false);
                    }
                }
            });
            loginBtn.setEnabled(false);
        }
        // Offline only produces a Toast; the form stays usable, since a local model match needs no
        // network.
        checkInternetConnection();
    }

    /***************************************************************************************
     * Check valid of input parameter
     * if ok goto the next activity even network is not avaliable
     *
     */
    private void startLogin() {
        String email, model;
        boolean validFlag = false;
        email = loginMail.getText().toString();
        model = loginModel.getText().toString();

        // True only on the synchronous paths, the bypass or a local model match; on the download
        // path checkDataValid returns false and navigation happens later in handler, so false here
        // is not necessarily a rejection.
        validFlag = checkDataValid(email, model);

        if (pass_to_mainActivity) {
            gotoNextActivity();
        }


        // Without loop-back a valid entry leaves the screen; with loop-back only a local match
        // shows a success Toast and the user stays on the form.
        if (!loginLoopBack) {

            if (validFlag) {
                gotoNextActivity();
            }

        } else {
            if (model_data_local) {
                if (validFlag) {
                    Toast.makeText(LoginActivity.this, "Login Success !!", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /***************************************************************************************
     * Goto the prepare activity if defined NEED_PREPARE_PAGE
     * otherwise goto the main activity
     ***************************************************************************************/
    private void gotoNextActivity()
    {
        // NEED_PREPARE_PAGE picks PrepareActivity over MainActivity; finish() removes the login
        // screen from the back stack, so Back from the next screen does not return here.
        Intent in_intent = new Intent();
        if (signalfinderconfig.NEED_PREPARE_PAGE) {
            in_intent.setClass(LoginActivity.this, PrepareActivity.class);
        } else {
            in_intent.setClass(LoginActivity.this, MainActivity.class);
        }
        startActivity(in_intent);
        finish();
    }

    /***************************************************************************************
     * Goto the Turtoial activity if defined AVALIABLE_TURTOIAL_PAGE
     *
     ***************************************************************************************/
    private void gotoTurtoialActivity()
    {
        // Unlike gotoNextActivity this always opens TutorialActivity; callers choose it when
        // AVALIABLE_TURTOIAL_PAGE is set, after storing the login.
        Intent in_intent = new Intent();
        in_intent.setClass(LoginActivity.this, TutorialActivity.class);
        startActivity(in_intent);
        finish();
    }

    /***************************************************************************************
     *
     *                     [in]:   String email, String model
     *                     [out]:  boolean
     *
     * Empty email      -> error unless EMAIL_FIELD_OPTIONAL
     * Bad email format -> error (an empty email skips this check if EMAIL_FIELD_OPTIONAL)
     * Empty model      -> error
     *
     * model_data_local:     model is matched against R.array.models_array,
     *                       a mismatch shows an error
     * not model_data_local: model list is fetched from the host and checked in handler,
     *                       the method returns false
     ***************************************************************************************/
    private boolean checkDataValid(String email, String model)
    {
        // Becomes true only in the local branch after a match; every other path returns false
        // early or leaves it false.
        boolean result = false;

        if (pass_to_mainActivity) {
            return true;
        }

        // Both email checks are skipped when check_without_email is set, so any text, including
        // none, passes.
        if(!(signalfinderconfig.EMAIL_FIELD_OPTIONAL) && !check_without_email)
         {
             if (email.equals("")) {
                 displayMessage(getString(R.string.loginErrorMailEmpty));
                 return false;
             }
         }

        // With EMAIL_FIELD_OPTIONAL an empty email skips the format test and goes on to the model,
        // while a non-empty one must match EMAIL_PATTERN; without the option an empty email has
        // already failed above, and the format test runs on everything else.
        if(signalfinderconfig.EMAIL_FIELD_OPTIONAL)
         {
              if(!email.equals(""))//mail recorded so check it's format, otherwise skip the check
              {
                   if(!check_without_email)
                    {
                        if(!isValidEmail(email))
                        {
                            displayMessage(getString(R.string.loginErrorMailFormat));
                            return false;
                        }
                    }
              }
         }
        else //email format check and not allow empty value
        {
            if(!check_without_email)
            {
                if (!isValidEmail(email)) {
                    displayMessage(getString(R.string.loginErrorMailFormat));
                    return false;
                }
            }
        }

        if (model.equals("")) {
            displayMessage(getString(R.string.loginErrorModelEmpty));
            return false;
        }


        // Both sides are lower-cased and must be equal, so input "Ab12" matches an entry "AB12"
        // but "AB12X" does not; the first hit ends the loop.
        if (model_data_local) {
            String[] models = getResources().
                    getStringArray(R.array.models_array);

            boolean find_model = false;
            for (String m : models) {

                if (model.toLowerCase().equals(m.toLowerCase())) {
                    find_model = true;
                    break;
                }
            }
            if (find_model) {
                result = true;
                // commit() writes synchronously, so the values are stored before startLogin
                // navigates and the next onCreate skips the form.
                if (!without_save_share_data) {
                    getSharedPreferences(shareDataName, MODE_PRIVATE)
                            .edit()
                            .putString(share_id_email, email)
                            .putString(share_id_model, model)
                            .commit();
                }
            }
        } else {
            // Shows the progress layout of the dialog, since displayMessage compares its argument
            // against this exact string; handler later dismisses it or replaces it with an error.
            displayMessage(getString(R.string.show_align));
            // The download runs off the UI thread and its result comes back only through handler,
            // because views and the dialog may be touched only on the UI thread.
            new Thread() {
                public void run() {
                    HttpsURLConnection conn = null;
                    URL url = null;
                    String dataLine = "";
                    String reString = "";
                    StringBuffer sb = new StringBuffer("");

                    try {
                        url = new URL(RCA_MODEL_URL);
                        conn = (HttpsURLConnection) url.openConnection();
                        // The later setRequestMethod("GET") replaces this value before the
                        // connection is opened, so the request is sent as a GET.
                        conn.setRequestMethod("HEAD");
                        conn.setRequestProperty("User-Agent", "");

                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);

                        if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                            conn.disconnect();
                            Log.d(TAG, "File can't found !!");
                        }
                        InputStream in = conn.getInputStream();
                        BufferedReader bff = new BufferedReader(new InputStreamReader(in));
                        // Each line is re-joined with "\n" so handler can split the text back into
                        // lines; the final "\n" leaves a trailing empty piece that split drops.
                        while ((dataLine = bff.readLine()) != null) {
                            sb.append(dataLine);
                            sb.append("\n");
                        }
                        reString = sb.toString();
                    } catch (SocketTimeoutException e) {
                        Log.d(TAG, "SocketTimeoutException");
                    } catch (IOException e2) {
                        Log.d(TAG, "IOException");
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    // The message is also sent after the caught failures, so the progress dialog
                    // is replaced by either a result or an error.
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("value", reString);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }.start();
        }

        // An error is shown here only on the local path; on the download path handler reports a
        // mismatch later.
        if (model_data_local) {
            if (!result) {
                displayMessage(getString(R.string.loginErrorModelDismatch));
            }
        }
        return result;
    }


    /***************************************************************************************
     * send login information to S3_DB
     ***************************************************************************************/
    private void save_login_data_to_s3_db()
    {

        // The outer thread keeps the PackageManager lookup and body building off the UI thread;
        // enqueue then runs the HTTP call asynchronously on OkHttp's own threads.
        Thread send_login_data_to_s3_db = new Thread() {
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
                    String postBody = "";

                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    String versionName = packageInfo.versionName;
                    // When the optional email is left blank, the literal "na" is sent in its
                    // place, so the email field is never empty.
                    if(signalfinderconfig.EMAIL_FIELD_OPTIONAL && loginMail.getText().toString().equals(""))
                    {
                        // The model is upper-cased and escaped with JSONObject.quote; the
                        // timestamp is whole seconds, e.g. 12345 ms since the epoch becomes 12;
                        // ver is "Android " plus the package versionName.
                        postBody = "{\"email\":\""+"na"+"\",\"model\":" + JSONObject.quote(loginModel.getText().toString().toUpperCase()) +
                                ",\"timestamp\":" + System.currentTimeMillis()/1000 +
                                ",\"ver\":\"" + "Android " + versionName + "\"}";
                    }
                    else
                    {
                        postBody = "{\"email\":\""+loginMail.getText().toString()+"\",\"model\":" + JSONObject.quote(loginModel.getText().toString().toUpperCase()) +
                                ",\"timestamp\":" + System.currentTimeMillis()/1000 +
                                ",\"ver\":\"" + "Android " + versionName + "\"}";
                    }

                    final RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, postBody);
                    final Request request = new Request.Builder()
                            .url(LOGIN_DATA_SEND_URL)
                            .post(body)
                            .build();

                    // Callbacks run on an OkHttp thread, so outcomes go to save_db_done_handler as
                    // what 0 for HTTP 200 and 1 for a failure or any other status, instead of
                    // touching views here.
                    client.newCall(request).enqueue(new Callback() {
                        @Override public void onFailure(Request request, IOException e) {
                            signalfinderconfig.print(TAG, "Request fail !!");
                            save_db_done_handler.sendEmptyMessage(1);
                        }
                        @Override
                        public void onResponse(Response response) throws IOException
                        {
                            // The body is read in full only for logging; string() also closes it.
                            String rcvString = response.body().string();
                            signalfinderconfig.print(TAG, "Response code : " + response.code());
                            signalfinderconfig.print(TAG, "Response message : " + response.message());
                            signalfinderconfig.print(TAG, "Response body : " + rcvString);
                            if(HttpsURLConnection.HTTP_OK == response.code())
                            {
                                save_db_done_handler.sendEmptyMessage(0);
                            }
                            else
                            {
                                save_db_done_handler.sendEmptyMessage(1);
                            }
                        }
                    });

                } catch (Exception e) {
                    // Exceptions while preparing the request are only printed;
                    // save_db_done_handler hears only from the OkHttp callbacks.
                    e.printStackTrace();
                }
            }
        };

        send_login_data_to_s3_db.start();

    }

    /***************************************************************************************
     ***
     * Handler for login_data_to_s3_db processing
     *
     ***************************************************************************************/
    Handler save_db_done_handler = new Handler() {
        // Runs on the UI thread that created the activity; it relies on dialog already existing,
        // which checkDataValid ensures by showing the progress message before starting the
        // download.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Success stores the form values unless without_save_share_data is set, so the
                // next launch skips login, then opens the tutorial or the next screen.
                case 0:
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                    if (!without_save_share_data)
                    {
                            getSharedPreferences(shareDataName, MODE_PRIVATE)
                                .edit()
                                .putString(share_id_email, loginMail.getText().toString())
                                .putString(share_id_model, loginModel.getText().toString()).commit();
                    }

                    if(signalfinderconfig.AVALIABLE_TURTOIAL_PAGE)
                    {
                        gotoTurtoialActivity();
                    }
                    else
                    {
                        gotoNextActivity();
                    }
                    break;

                // Failure only closes the progress dialog; the user stays on the form and can
                // press login again.
                case 1:
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /***************************************************************************************
     ***
     * Check for valid email format
     *
     ***************************************************************************************/
    public static boolean isValidEmail(String email) { return EMAIL_PATTERN.matcher(email).matches(); }

    /***************************************************************************************
     * check internet status
     * if it's not connected display a Toast
     ***************************************************************************************/
    private boolean checkInternetConnection() {
        // A connected or connecting state on either radio counts as online: Wi-Fi DISCONNECTED
        // with mobile CONNECTED returns true from the first test, while both DISCONNECTED reach
        // the second test and show the Toast; states such as SUSPENDED on both radios fall through
        // to false with no Toast.
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        // A device without a radio (a WiFi-only tablet has no mobile one) has no NetworkInfo for
        // it; that radio counts as disconnected.
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State wifiState = (wifi == null) ? NetworkInfo.State.DISCONNECTED : wifi.getState();
        NetworkInfo.State mobileState = (mobile == null) ? NetworkInfo.State.DISCONNECTED : mobile.getState();

        if ((wifiState
                == NetworkInfo.State.CONNECTED) ||
                (wifiState
                        == NetworkInfo.State.CONNECTING) ||
                (mobileState
                        == NetworkInfo.State.CONNECTING) ||
                (mobileState
                        == NetworkInfo.State.CONNECTED)) {
            return true;
        } else if ((wifiState
                == NetworkInfo.State.DISCONNECTED) ||
                (mobileState
                        == NetworkInfo.State.DISCONNECTED)){
            Toast.makeText(this, " Not Connected ", Toast.LENGTH_LONG).show();
            return false;
        }
        return false;
    }

    /***************************************************************************************
     ********************** get model data and display message *****************************
     ***************************************************************************************/
    Handler handler = new Handler()
    {
        // Receives the text downloaded in checkDataValid and reads the model from loginModel
        // again, so the field's current text is what gets matched.
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            boolean find_model = false;
            String val  = data.getString("value");
            // An empty value stands for a failed or empty download and gets its own error,
            // separate from a mismatch.
            if (val.equals(""))
            {
                displayMessage(getString(R.string.loginErrorModelNoData));
                return;
            }

            // Matching loops below start at index 1, so the first line of the list is never
            // compared.
            String[] model_list = val.split("\n");
            int model_cnt = model_list.length;


            String input_model = loginModel.getText().toString();
            // With four or more input characters, only the first four, lower-cased, are compared
            // with each entry's first four: "ABcd99" and an entry "abCD12" both reduce to "abcd"
            // and match. Shorter input must equal a whole entry, ignoring case.
            if(signalfinderconfig.COMPARE_FIRST_FOUR_CHARACTER)
            {

                if(input_model.length() >= 4)
                {
                    input_model = input_model.toLowerCase();
                    File_model_comp :
                    {
                        input_model = input_model.substring(0, 4);
                        for (int index = 1; index < model_cnt; index++)
                        {
                            String list_model = model_list[index];
                            list_model = list_model.toLowerCase();
                            // Entries shorter than four characters are compared whole, so an entry
                            // "ab" can never equal a four-character prefix.
                            list_model = list_model.substring(0, Math.min(4, list_model.length()));
                            if (input_model.equals(list_model))
                            {
                                find_model = true;
                                break File_model_comp;
                            }
                        }
                    }
                }
                else
                {
                    File_model_comp:
                    {
                        for (int index = 1; index < model_cnt; index++) {
                            if (input_model.toLowerCase().equals(model_list[index].toLowerCase()))
                            {
                                find_model = true;
                                break File_model_comp;
                            }
                        }
                    }
                }
            }
            else
            {
                // An entry matches when it is a case-insensitive prefix of a longer input or
                // equals the input: "XR55ab" against entry "xr55" compares "xr55" with "xr55" and
                // matches, while "xr5" against the same entry does not.
                File_model_comp : {
                    for (int index = 1; index < model_cnt; index++) {
                        if (input_model.length() > model_list[index].length())
                        {
                            String user_model = input_model.toLowerCase().substring(0, model_list[index].length());
                            if (user_model.equals(model_list[index].toLowerCase()))
                            {
                                find_model = true;
                                break File_model_comp;
                            }
                        }
                        else if (input_model.toLowerCase().equals(model_list[index].toLowerCase()))
                        {
                            find_model = true;
                            break File_model_comp;
                        }
                    }
                }
            }


            if (!loginLoopBack)
            {
                if (find_model)
                {
                   // The progress dialog stays on screen until save_db_done_handler handles the
                   // upload result.
                   if(signalfinderconfig.LOGIN_DATA_TO_S3_DB)
                   {
                       /*
                        * The next page is opened by save_db_done_handler once the upload succeeds
                        */
                        save_login_data_to_s3_db();
                   }
                   else
                    {
                        // Without the upload, the match is stored and the next screen opened right
                        // here, mirroring save_db_done_handler's success case.
                        if (dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                        if (!without_save_share_data) {
                            getSharedPreferences(shareDataName, MODE_PRIVATE)
                                    .edit()
                                    .putString(share_id_email, loginMail.getText().toString())
                                    .putString(share_id_model, loginModel.getText().toString())
                                    .commit();
                        }

                        if(signalfinderconfig.AVALIABLE_TURTOIAL_PAGE)
                        {
                            gotoTurtoialActivity();
                        }
                        else
                        {
                            gotoNextActivity();
                        }
                    }
                }
                else {//not find model
                    displayMessage(getString(R.string.loginErrorModelDismatch));
                }
            }

            else {//login_loop_back
                // Loop-back mode only reports a match and closes the progress dialog; nothing is
                // stored and the screen stays.
                if (find_model) {
                    Toast.makeText(LoginActivity.this, "Login Success !!", Toast.LENGTH_LONG).show();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    displayMessage(getString(R.string.loginErrorModelDismatch));
                }
            }
        }
    };

    /***************************************************************************************
     * Display messge
     *
     ***************************************************************************************/
    Dialog dialog = null;
    private TextView message;
    private Button btConfirm;
    private ProgressBar login_progress;
    private LinearLayout progress_ll , confirm_ll;
    /**
     * Builds the Dialog and looks up its views on the first call only, then reuses them; a showing
     * dialog is dismissed first, so only one is on screen. Text equal to R.string.show_align
     * selects the progress layout with no confirm button; any other text is shown with a confirm
     * button that dismisses the dialog.
     */
    private void displayMessage( String msg)
    {
        if (dialog == null) {
            dialog = new Dialog(LoginActivity.this);
            dialog.setContentView(R.layout.login_dialog);
            message = (TextView) dialog.findViewById(R.id.message);
            btConfirm = (Button) dialog.findViewById(R.id.btConfirm);
            login_progress = (ProgressBar)dialog.findViewById(R.id.login_progress);
            progress_ll = (LinearLayout)dialog.findViewById(R.id.progress_ll);
            confirm_ll = (LinearLayout)dialog.findViewById(R.id.confirm_ll);

        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if(msg.equals(getString(R.string.show_align)))
        {
            progress_ll.setVisibility(View.VISIBLE);
            confirm_ll.setVisibility(View.GONE);
            btConfirm.setVisibility(View.GONE);
        }
        else
        {
            progress_ll.setVisibility(View.GONE);
            confirm_ll.setVisibility(View.VISIBLE);
            btConfirm.setVisibility(View.VISIBLE);
            message.setText(msg);
            btConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // Touches outside the dialog do not close it, so error messages are closed with the
        // confirm button or Back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }
}
