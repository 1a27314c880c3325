/*
 * Holds app-wide constants and a few mutable globals: a shared Gson instance, a five-thread
 * executor, server base URLs, request codes, flavour names, fonts, and a list of missed calls
 * collected during a meeting. isTablet measures the screen and also stores its pixel size in
 * DISPLAY_WIDTH and DISPLAY_HEIGHT, so those read 0 until it has run.
 */
package com.ixlenor.webrtc.constants;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.ixlenor.webrtc.jsondata.MissedCallData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ConstantsApp {
    public static final String TAG="app.meetingclient.example";
    public static final Gson GSON = new Gson();
    /**
     * Shared pool of five threads. Tasks submitted while all five threads are busy wait in its
     * queue.
     */
    public static final Executor EXECUTER = Executors.newFixedThreadPool(5);
    public static final String EXCEPTION = "Exception";

    //URLs
    public static final String EM_CLIENT_URL =  "https://client.meetingclient.example/";
    public static final String EM_ALPHA_URL =  "https://alphaclient.meetingclient.example/";
    public static final String EM_BETA_URL =  "";

    public static final double TAB_SIZE = 8.0;

    //REDIRECT FROM QRREADER
    public static final int REQ_CODE_QRREADER = 10001;
    public static final int REQ_CODE_WRITE_EXTERNAL_STORAGE = 10000;
    public static final int REQ_CODE_SCANNER_PERMISSION = 10002;


    /**
     * Mutable global list that is not final and is shared by every user of this class for the life
     * of the process.
     */
    public static List<MissedCallData> MISSSED_CALL_LIST_WHILE_MEETING = new ArrayList<>();


    public static int DISPLAY_WIDTH = 0;
    public static int DISPLAY_HEIGHT = 0;

    /**
     * Computes the screen diagonal in inches from the pixel size and the dpi on each axis. For
     * example, 1200x1920 pixels at 240 dpi gives 5 by 8 inches and a diagonal of about 9.43, so
     * the result is true for TAB_SIZE 8.0.
     */
    public static boolean isTablet(Activity mAct, double inch)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        mAct.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        DISPLAY_WIDTH = metrics.widthPixels;
        DISPLAY_HEIGHT = metrics.heightPixels;

        float yInches= metrics.heightPixels/metrics.ydpi;
        float xInches= metrics.widthPixels/metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);

        return diagonalInches>=inch;

    }

    //validation for camera applications
    public static final String EM_CAMERA_APP_ID = "com.easymeeting.hd8";
    private static List<String> LIST_CAMERA_APPS = Arrays.asList(
            "com.ixlenor.tvpro",
            EM_CAMERA_APP_ID);

    /**
     * Exact, case-sensitive match against the fixed two-entry list. A null ID returns false.
     */
    public static boolean isValidCameraApplication(String appID) {
        return LIST_CAMERA_APPS.contains(appID);
    }

    //picasso
    public static final int picasso_image_width = 200;
    public static final int picasso_image_height = 0;

    //flavours
    public static final String FLAV_GUEST = "easymeeting_guest";
    public static final String FLAV_IXLENOR_CAMERA = "easymeeting_camera";
    public static final String FLAV_IXLENOR_CAMERA_CHINA = "_china";

    //Fonts
    public static Typeface FONT_ICONS = null;
    public static Typeface FONT_BRAND = null;
    public static Typeface FONT_APPLICATION = null;

    /**
     * The private constructor blocks instantiation from outside the class.
     */
    private ConstantsApp(){}
}
