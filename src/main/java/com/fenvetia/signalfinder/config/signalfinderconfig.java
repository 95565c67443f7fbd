/*
 * Holds app-wide settings as public static fields that other classes read directly, together with
 * a print helper that writes verbose log lines only while the private debug switch is on.
 */
package com.fenvetia.signalfinder.config;

import android.util.Log;

public class signalfinderconfig {

    /**
     * Nothing in this class changes this switch, so every print call logs unless the initializer
     * is edited.
     */
    private static boolean bDebugPrint = true;
    public static void print(String Name,String message){
        if(bDebugPrint)
            Log.v(Name,message);
    }

    /**
     * The non-final flags below can be reassigned at runtime by any code, and later readers see
     * the new value.
     */
    public static boolean OTHER_SIGNALS_MULTI_SELECT = true;
    public static boolean COMPARE_FIRST_FOUR_CHARACTER = false;
    public static boolean SINGLE_TYPE_ADDRESS = false;
    public static boolean EXIST_ADDRESS_USING_SPINNER = false;
    public static boolean BTN_ANIMATION_ON = true;
    public static boolean HIDDEN_SAVE_ADDRESS_KEYBOARD_ON = false;
    public static boolean HIDDEN_STATUS_BAR = false;
    public static boolean AVALIABLE_TURTOIAL_PAGE = true;
    public static boolean AVAILABLE_LOGIN_PAGE = false;
    public static boolean GPS_LIMIT_TIMER = true;
    public static boolean LOGIN_DATA_TO_S3_DB = true;
    public static boolean ADDR_SEARCH_DATA_TO_S3_DB = true;
    public static boolean MARKER_HIT_AUTO_SHOW_INFOWINDOW = true;
    /**
     * Holds 1, which equals INFOWINDOW_DISPALY_STYLE_2 below, so the second style is the starting
     * choice.
     */
    public static int INFOWINDOW_DISPALY_STYLE = 1;
    public static boolean NEED_PREPARE_PAGE = true;
    public static boolean SHOW_PRE_ADDRESS = false;
    public static boolean PRE_WRITE_LOCATION_ADDRESS = false;
    public static boolean SHOW_SIGNAL_LEGEND = true;
    public static boolean SSL_KEY_VERIFY_PASS = false;
    public static boolean SSL_KEY_VERIFY_AUTO_SELECT = false;
    public static boolean SHOW_YOUR_LOCATION_BUTTON = false;
    public static boolean ZOOM_CONTROL_PADDING_LEFT = true;
    public static boolean SHOW_LOCATION_BUTTON = false;
    /**
     * Static final primitives are compile-time constants inlined into the classes that read them,
     * so changing one needs those readers recompiled.
     */
    public static final double DEFAULT_DISPLAY_RANGE_METER = 96560.00;// 60 miles
    public static final double DEFAULT_DISPLAY_RANGE_DEGREE = 0.82;
    public static int STRORE_ADDRESS_LIMIT = 5;
    public static boolean EMAIL_FIELD_OPTIONAL = true;

    public static final boolean SENSOR_VALUE_FILTER = true;

    public static String SSL_CERTIFICATION_HASH_SHA256 = "677f11ce67c88b02fbbc96fe5349404ee674e29d980b01be3954114019e4f66e";

    public static int GPS_WAITING_TIME = 10;

    public static final int INFOWINDOW_DISPALY_STYLE_1 = 0;
    public static final int INFOWINDOW_DISPALY_STYLE_2 = 1;


}
