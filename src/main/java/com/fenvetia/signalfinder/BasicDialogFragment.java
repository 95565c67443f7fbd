/*
 * Shows a dialog where the user picks an address for antenna setup: typed into one field or split
 * into street, city, state and zipcode, taken from up to five addresses saved in shared
 * preferences, or taken from the device location. onCreateView inflates the layout that
 * configuration selects, finds the loading overlay in the host activity and calls init_data, which
 * fills the fields, loads the saved addresses and wires every button. When button animation is
 * off, each button acts at once. When it is on, the button tags itself, pulses its text through
 * startTextBtnAnimation and posts a delayed message, and messageHandler turns that message into
 * the matching action. Results go out through the OnInforComplete listener, which must be set
 * before the dialog is created, and most actions end with dismiss().
 */
package com.fenvetia.signalfinder;

import android.animation.ValueAnimator;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvetia.signalfinder.config.signalfinderconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BasicDialogFragment extends DialogFragment {

    private final static String TAG = "BasicDialogFragment";
    private EditText mAddrEditText = null;
    private EditText mAddr_street = null;
    private EditText mAddr_city = null;
    private EditText mAddr_state = null;
    private EditText mAddr_zipcode = null;
    private TextView mLocationTextBtn = null;
    private TextView mCancelTextView = null;
    private TextView mStoreAddr1 = null;
    private TextView mStoreAddr2 = null;
    private TextView mStoreAddr3 = null;
    private TextView mStoreAddr4 = null;
    private TextView mStoreAddr5 = null;
    /**
     * Five slots for saved-address rows; the initializer copies fields that are still null, so
     * every slot is null until init_data looks up the row for each loaded address, and only those
     * filled slots may be touched later.
     */
    private TextView storeAddrs[] = {mStoreAddr1, mStoreAddr2, mStoreAddr3, mStoreAddr4, mStoreAddr5};
    private View mStoreAddrSpare1 = null;
    private View mStoreAddrSpare2 = null;
    private View mStoreAddrSpare3 = null;
    private View mStoreAddrSpare4 = null;
    private View mStoreAddrSpare5 = null;
    /**
     * Index of the saved-address row last tapped in animated mode, or -1 when no id matched; it is
     * read when the delayed message is built and travels as arg1.
     */
    private int hitStoreAddrId = -1;
    /**
     * Divider views under each saved row, filled in step with storeAddrs and shown or hidden with
     * them.
     */
    private View [] storeAddrsSpare = {mStoreAddrSpare1, mStoreAddrSpare2, mStoreAddrSpare3, mStoreAddrSpare4, mStoreAddrSpare5};
    private View mView;
    private TextView mOkTextView = null;
    private TextView mHelp = null;
    private TextView mCurrentLocTextView = null;
    /**
     * Static, so the value set by setIsListDataExist outlives this instance and is shared by every
     * dialog; init_data reads it to decide whether cancel is offered.
     */
    private static boolean listDataExist = false;
    private static String pre_addr = "";
    /**
     * Receiver of every result; init_data calls it straight away, so setOnInforComplete must run
     * before the view is created.
     */
    private OnInforComplete mOnInforComplete;
    /**
     * The loading overlay and its parts live in the host activity's layout, not in the dialog.
     */
    private LinearLayout mInitView = null;
    private TextView mInitViewText = null;
    private ProgressBar mProgress = null;
    private TextView mProgressText = null;
    private View mSpare = null;
    /**
     * Name of the private preferences file that holds both the saved address list and the last
     * entered address parts.
     */
    private final String shareDataName = "RCA_SHARED_DATA";    // 資料儲存名稱
    /**
     * Prefix of the numbered keys for saved addresses, counted from 1, so the first one is
     * RCA_ADDRESS_1.
     */
    private final String shareAddressPreName = "RCA_ADDRESS_";    // 資料儲存名稱
    private final String sharePreStreet = "RCA_PRE_ADDR_STREET";
    private final String sharePreCity = "RCA_PRE_ADDR_CITY";
    private final String sharePreState = "RCA_PRE_ADDR_STATE";
    private final String sharePreZipcode = "RCA_PRE_ADDR_ZIPCODE";
    private Spinner addr_spinner = null;

    /**
     * Layout ids for the five saved rows and their dividers; the position in these arrays is the
     * row index used everywhere else, e.g. save_addr_3 is index 2.
     */
    private int [] storeAddrsId = {R.id.save_addr_1, R.id.save_addr_2, R.id.save_addr_3, R.id.save_addr_4, R.id.save_addr_5};
    private int [] storeAddrsSpareId = {R.id.save_addr_spare_1, R.id.save_addr_spare_2, R.id.save_addr_spare_3, R.id.save_addr_spare_4, R.id.save_addr_spare_5};
    private ArrayList<String> addr_list = null;
    /**
     * The first focus gain of the street or city field is ignored; only later gains hide the saved
     * rows.
     */
    private boolean first_focus = true;
    /**
     * Mirrors the current-location checkbox and decides which branch the OK action takes.
     */
    private boolean ischecked = false;

    public void setOnInforComplete(OnInforComplete l) {
        mOnInforComplete = l;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        signalfinderconfig.print("MainActivity", "[BasicDialogFragment] onCreateView");
        getDialog().setTitle("Setup Antenna");

        // Either one free-text field or four separate fields; only the views of the chosen layout
        // are looked up, so the other set of EditText fields stays null and code touching them
        // must check the same flag.
        if (signalfinderconfig.SINGLE_TYPE_ADDRESS) {
            mView = inflater.inflate(R.layout.fragment_dialog, container, false);
            mAddrEditText = (EditText) mView.findViewById(R.id.id_addr);
        }
        else {
            mView = inflater.inflate(R.layout.fragment_dialog_new, container, false);
            mAddr_street = (EditText) mView.findViewById(R.id.mAddr_street);
            mAddr_city = (EditText) mView.findViewById(R.id.mAddr_city);
            mAddr_state = (EditText) mView.findViewById(R.id.mAddr_state);
            mAddr_zipcode = (EditText) mView.findViewById(R.id.mAddr_zipcode);
        }

        if (signalfinderconfig.EXIST_ADDRESS_USING_SPINNER) {
            signalfinderconfig.print("BasicDialogFragment", "EXIST_ADDRESS_USING_SPINNER");

            addr_spinner = (Spinner) mView.findViewById(R.id.addr_spinner);
            addr_spinner.setVisibility(View.VISIBLE);

            signalfinderconfig.print("BasicDialogFragment", "1");
            String[] from = {"addr"}; //設定資料來源的鍵值
            int[] to = {R.id.address}; //設定資料來源的顯示view


            // Spinner rows come from getData, with the "addr" key mapped onto the address view of
            // each row layout; selecting a row does nothing.
            SimpleAdapter adapter = new SimpleAdapter(this.getActivity().getApplicationContext(),
                    getData(),
                    R.layout.addr_spinner,
                    from,
                    to);
            addr_spinner.setAdapter(adapter);

            signalfinderconfig.print("BasicDialogFragment", "2");

            signalfinderconfig.print("BasicDialogFragment", "3");
            addr_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        mLocationTextBtn = (TextView) mView.findViewById(R.id.locationTextBtn);
        mOkTextView = (TextView) mView.findViewById(R.id.okTextBtn);
        mSpare = mView.findViewById(R.id.id_spare1);
        mCancelTextView = (TextView) mView.findViewById(R.id.id_cancel);
        mHelp = (TextView) mView.findViewById(R.id.id_help);
        // The view is kept as a TextView but is a CheckBox; its listener keeps ischecked in step
        // with the box.
        mCurrentLocTextView = (CheckBox) mView.findViewById(R.id.idCurrentLocation);
        ((CheckBox) mCurrentLocTextView).setOnCheckedChangeListener((button, checked) -> ischecked = checked);
        mInitView = (LinearLayout) getActivity().findViewById(R.id.init_view);
        mInitViewText = (TextView) getActivity().findViewById(R.id.init_view_text);
        mProgress = (ProgressBar) getActivity().findViewById(R.id.init_view_progress);
        mProgressText = (TextView) getActivity().findViewById(R.id.init_view_progress_text);
        // The overlay is made visible now with its message and progress parts hidden; those parts
        // are shown only once an address is submitted.
        mInitView.setVisibility(View.VISIBLE);
        mInitViewText.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.INVISIBLE);
        mProgressText.setVisibility(View.INVISIBLE);
        // init_data needs mView and the overlay views found above, so it must come last.
        init_data();

        return mView;
    }

    /**
     * Builds five rows labelled Address 0 to Address 4 under the "addr" key that the spinner
     * adapter reads.
     */
    private List<HashMap<String, Object>> getData() {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < 5; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("addr", "Address " + i); //addr鍵, 地址資料
            list.add(map);
        }

        return list;
    }

    /**
     * Runs on focus change of the street or city field. On any gain after the first, it hides each
     * saved row and divider up to the loaded count, relying on init_data having filled those
     * slots. Losing focus does nothing, and nothing here shows hidden rows again.
     */
    private void hidden_save_address(boolean val) {
        // if focus address edit text
        if (val == true) {
            if (first_focus)
                first_focus = false;
            else {
                signalfinderconfig.print("BasicDialogFragment", "hidden_save_address");

                int addrNum = addr_list.size();

                for (int i = 0 ; i < addrNum; i++) {
                    storeAddrs[i].setVisibility(View.GONE);
                    storeAddrsSpare[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Must be called before the dialog's view is built, since init_data reads the static flag only
     * at that point.
     */
    public void setIsListDataExist(boolean val) {
        listDataExist = val;
    }

    public void setPreAddress(String val) {
        pre_addr = val;
    }

    /**
     * Fills the address fields, loads saved addresses from preferences and attaches every click
     * and focus listener; it runs from onCreateView and relies on the views found there and on the
     * listener already being set.
     */
    public void init_data() {
        String addr = "";
        String street = "";
        String city = "";
        String state = "";
        String zipcode = "";
        SharedPreferences sharedref = getActivity().getSharedPreferences(shareDataName, android.app.Activity.MODE_PRIVATE);

        // Fixed sample text when pre-writing is on; otherwise, with SHOW_PRE_ADDRESS, the parts
        // saved by the OK action are read back, with "" for any missing key.
        if (signalfinderconfig.PRE_WRITE_LOCATION_ADDRESS) {
            addr = "100 Sample Rd Sampleville, ST 00000 USA";
            street = "200 Sample Ave";
            state = "ST";
            city = "Exampleton";
            zipcode = "";
        }
        else {
            if (signalfinderconfig.SHOW_PRE_ADDRESS) {
                street = sharedref.getString(sharePreStreet, "");
                city = sharedref.getString(sharePreCity, "");
                state = sharedref.getString(sharePreState, "");
                zipcode = sharedref.getString(sharePreZipcode, "");
            }
        }

        // Asked with false here, before any button is pressed; the buttons later ask with true.
        mOnInforComplete.getDeviceLocation(false);
        if (signalfinderconfig.SINGLE_TYPE_ADDRESS) {
            mAddrEditText.setText(addr);
            // The cursor goes to the end of the prefilled text, so typing appends to it.
            mAddrEditText.setSelection(addr.length());
            mAddrEditText.requestFocus();
        }
        else {
            mAddr_street.setText(street);
            mAddr_city.setText(city);
            mAddr_state.setText(state);
            mAddr_zipcode.setText(zipcode);
        }

        if (signalfinderconfig.HIDDEN_SAVE_ADDRESS_KEYBOARD_ON) {
            mAddr_street.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    hidden_save_address(b);
                }
            });

            mAddr_city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    hidden_save_address(b);
                }
            });
        }

        // Current-location button. Without animation it shows the overlay and disables the
        // activity's address button. Only if checkSystemLocation returns false does it request the
        // location, report the typed text (or "" in the four-field layout) and close; otherwise
        // the dialog stays open with the overlay shown.
        mLocationTextBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (signalfinderconfig.BTN_ANIMATION_ON) {
                    view.setTag(CURRENT_LOCATION_BTN);
                    startTextBtnAnimation(view);
                }
                else {
                    mInitViewText.setText(R.string.show_align);
                    mInitViewText.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    mProgressText.setVisibility(View.VISIBLE);
                    ((Button) getActivity().findViewById(R.id.addrButton)).setEnabled(false);
                    if (!mOnInforComplete.checkSystemLocation()) {
                        mOnInforComplete.getDeviceLocation(true);
                        if (signalfinderconfig.SINGLE_TYPE_ADDRESS)
                            mOnInforComplete.inputInforComplete(mAddrEditText.getText().toString());
                        else
                            mOnInforComplete.inputInforComplete("");

                        dismiss();
                    }
                }

            }
        });

        int storeAddrLimit = signalfinderconfig.STRORE_ADDRESS_LIMIT;
        String key;

        // The list is reused and cleared, so a second init_data run does not double the entries.
        if (addr_list == null) {
            addr_list = new ArrayList<String>();
        }
        else
            addr_list.clear();

        // Reads keys 1 up to the limit and stops at the first empty value, so entries after a gap
        // are not loaded; e.g. values under keys 1 and 2 with key 3 empty give two rows.
        for (int i = 1; i <= storeAddrLimit; i++) {
            key = shareAddressPreName + i;
            String addr_val = sharedref.getString(key, "");
            if (addr_val.equals("")) {
                break;
            }
            else {
                addr_list.add(addr_val);
            }
        }

        // Rows exist for five slots only, so the loaded count must stay at or below five; rows
        // beyond the count keep their layout visibility.
        int addrNum = addr_list.size();
        if (addrNum > 0) {
            for (int i = 0 ; i < addrNum; i++) {
                storeAddrs[i] = (TextView)mView.findViewById(storeAddrsId[i]);
                storeAddrsSpare[i] = mView.findViewById(storeAddrsSpareId[i]);
                storeAddrs[i].setText(addr_list.get(i));
                storeAddrs[i].setVisibility(View.VISIBLE);
                storeAddrsSpare[i].setVisibility(View.VISIBLE);

                // Each row reports its own text; the index comes from matching the tapped view's
                // id against storeAddrsId, e.g. a tap on save_addr_2 gives index 1.
                storeAddrs[i].setOnClickListener(new TextView.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (signalfinderconfig.BTN_ANIMATION_ON) {
                            int storeAddrsIdSize = storeAddrsId.length;
                            int ii = -1;
                            // 取出目前Button的編號
                            hitStoreAddrId = -1;
                            for (ii = 0; ii < storeAddrsIdSize; ii++) {
                                if (view.getId() == storeAddrsId[ii]) {
                                    hitStoreAddrId = ii;
                                    break;
                                }
                            }

                            view.setTag(STORED_ADDR_BTN);
                            startTextBtnAnimation(view);
                        }
                        else {
                            mInitViewText.setText(R.string.show_align);
                            mInitViewText.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.VISIBLE);
                            mProgressText.setVisibility(View.VISIBLE);
                            ((Button) getActivity().findViewById(R.id.addrButton)).setEnabled(false);
                            int ii = -1;
                            int size = storeAddrsId.length;
                            // 取出目前Button的編號
                            for (int i = 0; i < size; i++) {
                                if (view.getId() == storeAddrsId[i]) {
                                    ii = i;
                                    break;
                                }
                            }

                            // With no match, nothing is reported and the dialog stays open.
                            if (ii != -1) {
                                signalfinderconfig.print("BasicDialogFragment", "set address = " + storeAddrs[ii].getText().toString());

                                mOnInforComplete.inputInforComplete(storeAddrs[ii].getText().toString());
                                dismiss();
                            }
                        }
                    }
                });
            }
        }


        // OK button: the animated path shows the overlay and disables the address button before
        // the pulse, and messageHandler finishes the job after the delay.
        mOkTextView.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (signalfinderconfig.BTN_ANIMATION_ON) {
                    signalfinderconfig.print("BasicDialogFragment", "mOkTextView.setOnClickListener");
                    mInitViewText.setText(R.string.show_align);
                    mInitViewText.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    mProgressText.setVisibility(View.VISIBLE);
                    ((Button) getActivity().findViewById(R.id.addrButton)).setEnabled(false);

                    view.setTag(OK_BTN);
                    startTextBtnAnimation(view);
                }
                else {
                    signalfinderconfig.print("BasicDialogFragment", "mOkTextView.setOnClickListener");
                    mInitViewText.setText(R.string.show_align);
                    mInitViewText.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    mProgressText.setVisibility(View.VISIBLE);
                    ((Button) getActivity().findViewById(R.id.addrButton)).setEnabled(false);

                    // With the checkbox ticked, the address is reported only if
                    // checkSystemLocation returns false; otherwise the overlay stays and the
                    // dialog remains open.
                    if (ischecked) {
                        if (!mOnInforComplete.checkSystemLocation()) {
                            mOnInforComplete.getDeviceLocation(true);
                            if (signalfinderconfig.SINGLE_TYPE_ADDRESS)
                                mOnInforComplete.inputInforComplete(mAddrEditText.getText().toString());
                            else {
                                // The four parts are joined with commas, and an empty part still
                                // leaves its comma; e.g. 200 Sample Ave, Exampleton, ST and an
                                // empty zipcode give "200 Sample Ave,Exampleton,ST,".
                                String full_addr = mAddr_street.getText().toString() + "," + mAddr_city.getText().toString() + "," +
                                        mAddr_state.getText().toString() + ","  + mAddr_zipcode.getText().toString();
                                mOnInforComplete.inputInforComplete(full_addr);
                            }

                            dismiss();
                        }
                    }
                    else {

                        if (signalfinderconfig.SINGLE_TYPE_ADDRESS)
                            mOnInforComplete.inputInforComplete(mAddrEditText.getText().toString());
                        else {
                            String full_addr = mAddr_street.getText().toString() + "," + mAddr_city.getText().toString() + "," +
                                    mAddr_state.getText().toString() + ","  + mAddr_zipcode.getText().toString();
                            signalfinderconfig.print("BasicDialogFragment", "Full Address = " + full_addr);
                            mOnInforComplete.inputInforComplete(full_addr);
                        }
                        dismiss();
                    }
                }
            }
        });

        // Cancel and its spacer appear only when the static listDataExist flag is true; the
        // non-animated cancel hides the overlay, shows the activity's actionLayout and closes.
        if (listDataExist) {
            mCancelTextView.setVisibility(View.VISIBLE);
            mSpare.setVisibility(View.VISIBLE);
            mCancelTextView.setOnClickListener(new TextView.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (signalfinderconfig.BTN_ANIMATION_ON) {
                        view.setTag(CANCEL_BTN);
                        startTextBtnAnimation(view);
                    }
                    else {
                        mInitView.setVisibility(View.INVISIBLE);
                        ((LinearLayout) getActivity().findViewById(R.id.actionLayout)).setVisibility(View.VISIBLE);
                        dismiss();
                    }
                }
            });
        }
        else {
            mCancelTextView.setVisibility(View.GONE);
            mSpare.setVisibility(View.GONE);
        }

        // Help opens the tutorial; the animated path also sets the first-run flag first.
        mHelp.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (signalfinderconfig.BTN_ANIMATION_ON) {
                    view.setTag(HELP_BTN);
                    startTextBtnAnimation(view);
                }
                else {
                    gotoTurtoialActivity();
                }
            }
        });
    }

    /**
     * Action codes, used both as the view tags read by startTextBtnAnimation and as the
     * Message.what values switched on by messageHandler.
     */
    private final int CURRENT_LOCATION_BTN = 0;
    private final int STORED_ADDR_BTN = 1;
    private final int CANCEL_BTN = 2;
    private final int OK_BTN = 3;
    private final int HELP_BTN = 4;

    /**
     * Starts TutorialActivity by explicit class from the application context; the dialog stays
     * open.
     */
    private void gotoTurtoialActivity() {
        // 如同在 AndroidManifest.xml 設定的一樣, 使用Intent呼叫另一頁
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), TutorialActivity.class);
        startActivity(intent);
    }

    /**
     * Pulses the tapped text and queues its action 300 ms later. The tag must be set to one of the
     * action codes before the call, since it is unboxed to int. The animator counts 0 to 20 over
     * 200 ms and back over another 200 ms, so the text grows by up to 20 px and returns. The
     * action fires at 300 ms, while the text is shrinking.
     */
    private void startTextBtnAnimation(View view) {
        // findViewById on a view checks the view's own id first, so this returns the tapped view
        // itself.
        TextView tv = (TextView) view.findViewById(view.getId());
        tv.setEnabled(false);
        final float originalSize = tv.getTextSize();
        final int tag = (int) tv.getTag();

        ValueAnimator va = ValueAnimator.ofInt(0,20);
        va.setDuration(200);
        va.setRepeatCount(1);
        va.setRepeatMode(ValueAnimator.REVERSE);
        va.setInterpolator(new LinearInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int val  = (int)animation.getAnimatedValue();
                // Sizes are set in pixels to match getTextSize, which returns pixels.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSize + val);
            }
        });

        va.start();

        // Each case passes hitStoreAddrId, but sendMsgWhatDelay keeps it only for STORED_ADDR_BTN.
        switch(tag) {
            case CURRENT_LOCATION_BTN:
                sendMsgWhatDelay(CURRENT_LOCATION_BTN, hitStoreAddrId, 300);
                break;
            case OK_BTN:
                sendMsgWhatDelay(OK_BTN, hitStoreAddrId, 300);
                break;
            case HELP_BTN:
                sendMsgWhatDelay(HELP_BTN, hitStoreAddrId, 300);
                break;
            case CANCEL_BTN:
                sendMsgWhatDelay(CANCEL_BTN, hitStoreAddrId, 300);
                break;
            case STORED_ADDR_BTN:
                sendMsgWhatDelay(STORED_ADDR_BTN, hitStoreAddrId, 300);
                break;
        }

        // The view is enabled again at once; repeat taps are held back by key_in_process in
        // sendMsgWhatDelay instead.
        tv.setEnabled(true);
    }

    private void sendMsgWhat(int msgWhat, int arg)
    {
        Message message = new Message();
        message.what = msgWhat;
        if (msgWhat == STORED_ADDR_BTN) {
            message.arg1 = arg;
        }
        //將Message物件傳給Handler
        messageHandler.sendMessage(message);
    }

    /**
     * Set when a delayed action is queued and cleared only at the end of handleMessage, so any tap
     * on any button in between is dropped.
     */
    private boolean key_in_process = false;
    private void sendMsgWhatDelay(int msgWhat, int arg, int delayMillis) {
        //防止連按兩次
        if (key_in_process)
            return;

        key_in_process = true;

        // arg1 carries the saved row index only for stored-address actions; other codes leave it
        // at 0.
        Message message = new Message();
        message.what = msgWhat;
        if (msgWhat == STORED_ADDR_BTN) {
            message.arg1 = arg;
        }

        //將Message物件傳給Handler
        messageHandler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that constructs
     * the fragment, and each action runs there after its delay.
     */
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CURRENT_LOCATION_BTN:
                    mInitViewText.setText(R.string.show_align);
                    mInitViewText.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    mProgressText.setVisibility(View.VISIBLE);

                    ((Button) getActivity().findViewById(R.id.addrButton)).setEnabled(false);
                    if (!mOnInforComplete.checkSystemLocation()) {
                        mOnInforComplete.getDeviceLocation(true);
                        if (signalfinderconfig.SINGLE_TYPE_ADDRESS)
                            mOnInforComplete.inputInforComplete(mAddrEditText.getText().toString());
                        else
                            mOnInforComplete.inputInforComplete("");
                        dismiss();
                    }
                    break;
                // Looks the overlay parts up again in the activity before using them; a -1 index
                // shows the overlay but reports nothing and leaves the dialog open.
                case STORED_ADDR_BTN:
                    mInitViewText = (TextView) getActivity().findViewById(R.id.init_view_text);
                    mProgress = (ProgressBar) getActivity().findViewById(R.id.init_view_progress);
                    mProgressText = (TextView) getActivity().findViewById(R.id.init_view_progress_text);
                    mInitViewText.setText(R.string.show_align);
                    mInitViewText.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    mProgressText.setVisibility(View.VISIBLE);
                    ((Button) getActivity().findViewById(R.id.addrButton)).setEnabled(false);
                    if (msg.arg1 != -1) {
                        signalfinderconfig.print("BasicDialogFragment", "set address = " + storeAddrs[msg.arg1].getText().toString());

                        mOnInforComplete.inputInforComplete(storeAddrs[msg.arg1].getText().toString());
                        dismiss();
                    }
                    break;
                // Unlike the non-animated cancel, this also tells the listener to enable the
                // address button again.
                case CANCEL_BTN:
                    mInitView.setVisibility(View.INVISIBLE);
                    ((LinearLayout) getActivity().findViewById(R.id.actionLayout)).setVisibility(View.VISIBLE);
                    mOnInforComplete.setAddrButtonEnable();
                    dismiss();
                    break;
                case OK_BTN:
                    // Same rules as the non-animated OK, with one addition: when the box is
                    // unchecked, the layout has four fields and SHOW_PRE_ADDRESS is on, each part
                    // is also saved under its own key with commit, so init_data can prefill it
                    // next time.
                    if (ischecked) {
                        if (!mOnInforComplete.checkSystemLocation()) {
                            mOnInforComplete.getDeviceLocation(true);
                            if (signalfinderconfig.SINGLE_TYPE_ADDRESS)
                                mOnInforComplete.inputInforComplete(mAddrEditText.getText().toString());
                            else {
                                String full_addr = mAddr_street.getText().toString() + "," + mAddr_city.getText().toString() + "," +
                                        mAddr_state.getText().toString() + ","  + mAddr_zipcode.getText().toString();
                                mOnInforComplete.inputInforComplete(full_addr);
                            }
                            dismiss();
                        }
                    }
                    else {

                        if (signalfinderconfig.SINGLE_TYPE_ADDRESS)
                            mOnInforComplete.inputInforComplete(mAddrEditText.getText().toString());
                        else {
                            String full_addr = mAddr_street.getText().toString() + "," + mAddr_city.getText().toString() + "," +
                                    mAddr_state.getText().toString() + ","  + mAddr_zipcode.getText().toString();
                            signalfinderconfig.print("BasicDialogFragment", "Full Address = " + full_addr);
                            if (signalfinderconfig.SHOW_PRE_ADDRESS) {
                                SharedPreferences sharedref = getActivity().getSharedPreferences(shareDataName, android.app.Activity.MODE_PRIVATE);
                                sharedref.edit().putString(sharePreStreet, mAddr_street.getText().toString()).commit();
                                sharedref.edit().putString(sharePreCity, mAddr_city.getText().toString()).commit();
                                sharedref.edit().putString(sharePreState, mAddr_state.getText().toString()).commit();
                                sharedref.edit().putString(sharePreZipcode, mAddr_zipcode.getText().toString()).commit();
                            }
                            mOnInforComplete.inputInforComplete(full_addr);
                        }
                        dismiss();
                    }
                    break;
                case HELP_BTN:
                    // Sets the first-run flag through the listener before opening the tutorial.
                    mOnInforComplete.setFirstRunFlag();
                    gotoTurtoialActivity();
                    break;
            }

            // Runs after the switch for every code, including codes no case matches, so the next
            // tap is accepted again.
            key_in_process = false;
        }
    };
}
