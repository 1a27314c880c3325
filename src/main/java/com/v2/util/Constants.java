/*
 * Holds app-wide constants and static helpers that build server URLs, read device and call state,
 * and name notification channels. The URL helpers read the stored conference URL through
 * PreferenceManager and fall back to a string resource. getPresenceURL then appends a
 * device-specific presence segment, chosen first by a camera-app check and then by a screen-size
 * check. Shared mutable state includes a Gson instance, a 10-thread executor and a synchronized
 * in-call flag.
 */
package com.v2.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixlenor.webrtc.R;
import com.google.gson.Gson;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.v2.entity.Screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;


import org.webrtc.PeerConnection;

public class Constants {
    public static final String URL_SCHEME = "https://";
    public static final String KEY_PREF_OAUTH = "key_pref_oauth";
    public static final String ERR_NAME_NOT_RESOLVED = "ERR_NAME_NOT_RESOLVED";
    private static final String API_VERSION = "v9";
    private static final String API_TYPE = "userinfo";
    private static final String API_USERINFO_ENDPOINT =  "/ws/api/%s/user/presence/%s";

    public static final int REQUEST_CODE_CAMERA = 200;
    public static final int REQUEST_CODE_PHONESTATE = 203;
    public static final int REQUEST_CODE_FILECHOOSER = 2002;
    public static final int REQUEST_CODE_WRITE_EXTERNALSTORAGE = 2003;
    public static final int REQUEST_CODE_APPOVERLAY = 2004;
    public static final int REQUEST_CODE_BATTERY_OPTIMIZATION = 2005;
    public static final int REQUEST_CODE_PROFILE_IMAGE_SELECTION = 100;
    /**
     * Diagonal threshold in inches for isTablet; because the diagonal is rounded before the
     * comparison, 7.99 effectively acts as 8.
     */
    public static final double TAB_SIZE = 7.99;
    public static final String KEY_PRIVATE_POSTFIX = "-private-key";
    private static final String CHANNEL = "notification_channel_";
    public static final String NOTIFICATION_CHANNEL_CHAT = "Messages";
    public static final String NOTIFICATION_DESCRIPTION_CHAT = "Notification channel for chat";
    public static final String NOTIFICATION_CHANNEL_CALL = "Incoming Call";
    public static final String NOTIFICATION_DESCRIPTION_CALL = "Notification channel for call";
    public static final String ECP_SERVICE_TYPE = "_ecp._tcp";

    public static Gson GSON = new Gson();
    private static String TAG = "Constants";

    public static boolean CONTENT_SSL_ENABLED = true;
    /**
     * Filled by initUrlVersions on each getPresenceURL call and empty until the first one.
     */
    private static String VERSION_CODE = "";
    private static String PRESENCE_VERSION_CAMERA = "";
    private static String PRESENCE_VERSION_TAB = "";
    private static String PRESENCE_VERSION_MOBILE = "";

    private static List<String> LIST_CAMERA_APPS = Arrays.asList("com.easymeeting.hd8");

    // set while the user is in a call
    private static volatile boolean USER_IS_INCALL = false;
    /**
     * Shared fixed pool of 10 threads; tasks submitted beyond 10 wait in its queue until a thread
     * becomes free.
     */
    public static final Executor EXECUTER = Executors.newFixedThreadPool(10);

    /**
     * Both synchronized static accessors lock on the Constants class, and the field is also
     * volatile, so every thread reads the latest value.
     */
    @SuppressWarnings("SynchronizeOnNonFinalField")
    public static synchronized boolean isUserIsIncall()
    {
        return USER_IS_INCALL;
    }

    @SuppressWarnings("SynchronizeOnNonFinalField")
    public static synchronized void setUserIsInCall(boolean userIsIncall)
    {
        USER_IS_INCALL = userIsIncall;
    }

    public static final String getUserInfoUrl(Context appCtx) {
        // With the arguments below the suffix is /ws/api/v9/user/presence/userinfo, and it is
        // appended to the conference URL.
        return getConferenceUrl(appCtx) + String.format(API_USERINFO_ENDPOINT, API_VERSION, API_TYPE);
    }

    public static String getConferenceUrl(Context appCtx) {
        String conferenceURL = PreferenceManager.getAppPrefrerence(appCtx).readStringData(appCtx.getString(R.string.v2_conf_url));
        if (conferenceURL.isEmpty()) {
            conferenceURL = URL_SCHEME + appCtx.getString(R.string.v2_conf_default_url);
        }
        WebRTCInterface.printConsolMessage(TAG,"Conference url is "+conferenceURL);
        return conferenceURL;
    }

    @SuppressWarnings("deprecation")
    private static void initUrlVersions(Activity activity)
    {
        VERSION_CODE = activity.getString(R.string.presence_version);
        PRESENCE_VERSION_CAMERA = "/"+VERSION_CODE+"/cameraapp/";
        PRESENCE_VERSION_TAB = "/"+VERSION_CODE+"/androidtab/";
        PRESENCE_VERSION_MOBILE = "/"+VERSION_CODE+"/android/";
    }

    public static String getPresenceURL(Activity activity, String inputUrl)
    {
        // Re-reads the version resource on every call, so the segment fields are set before the
        // checks below use them.
        Constants.initUrlVersions(activity);

        String conferenceUrl  = inputUrl;
        if(null == conferenceUrl || conferenceUrl.isEmpty())
            conferenceUrl = getConferenceUrl(activity);

        if(Constants.isCameraApp())
        {
            if(!conferenceUrl.contains(Constants.PRESENCE_VERSION_CAMERA))
                conferenceUrl = conferenceUrl + Constants.PRESENCE_VERSION_CAMERA;
        }
        else if(Constants.isTablet(activity ,Constants.TAB_SIZE))
        {
            if(!conferenceUrl.contains(Constants.PRESENCE_VERSION_TAB))
                conferenceUrl = conferenceUrl + Constants.PRESENCE_VERSION_TAB;
        }
        else
        {
            if(!conferenceUrl.contains(Constants.PRESENCE_VERSION_MOBILE))
                conferenceUrl = conferenceUrl + Constants.PRESENCE_VERSION_MOBILE;
        }
        return conferenceUrl;
    }

    @SuppressWarnings("deprecation")
    public static Screen getScreenSize(Activity activity)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Screen screenSize = new Screen();
        screenSize.setScreenHeight(metrics.heightPixels);
        screenSize.setScreenWidth(metrics.widthPixels);
        return screenSize;
    }

    public static boolean isCameraApp()
    {
        if(LIST_CAMERA_APPS.contains("miamigo.easymeeting.net"))
            return true;
        return false;
    }

    @SuppressWarnings("deprecation")
    public static boolean isTablet(Activity activity, double size)
    {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels divided by dots per inch gives the length of each side in inches. A 5 x 8 inch
        // screen has a diagonal of about 9.43, which rounds to 9 and passes 7.99, so it counts as
        // a tablet; a 7.4-inch diagonal rounds to 7 and does not.
        float yInches = dm.heightPixels/dm.ydpi;
        float xInches = dm.widthPixels/dm.xdpi;
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
        if (Math.round(diagonalInches) >= size) {
            return true;
        }
        else {
            return false;
        }
    }

    public static List<PeerConnection.IceServer> getICEServers() {
        // Relay (TURN) servers and their credentials come from the conference server at
        // authentication and join this list there, so the app holds no relay secret.
        List<PeerConnection.IceServer> icelist = new ArrayList<PeerConnection.IceServer>();

        // A new list is built on each call, so callers can add servers to it without affecting any
        // other caller's list.
        icelist.add(new PeerConnection.IceServer("stun:" + "turn.example:3478"));


        return icelist;
    }


    public static String getNotificationChannelName(String chatType)
    {
        String channelName = "miamigo.easymeeting.net";
        // chatType must not be null, since a switch on a null String throws NullPointerException.
        // Any type other than call or conversation keeps the fixed fallback name.
        switch (chatType)
        {
            case "call":
                channelName = CHANNEL+"call";
                break;
            case "conversation":
            {
                channelName = CHANNEL+"conversation";
                break;
            }
        }
        return channelName;
    }

    /**
     * ("first", "last") gives "first last", (null, "last") gives " last" with a leading space, and
     * (null, null) gives "".
     */
    public static String getProperName(String firstName, String lastName)
    {
        String properName = "";
        if(null != firstName)
            properName = properName + firstName;

        if(null != lastName)
            properName = properName + " " + lastName;

        return properName;
    }

    public static boolean isInPhoneCall(Context context)
    {
        boolean inPhoneCall = false;
        // Reads the value kept current by the phone-state receiver that AppController registers;
        // any stored value besides -1 and 0, such as 2, counts as being in a call.
        int callState = PreferenceManager.getAppPrefrerence(context).readIntData(context.getString(R.string.key_phone_call_state), -1);
        Log.d(TAG, "isInPhoneCall: phone call status : "+callState);
        // -1: no state stored, 0: idle
        if(callState != -1 &&
            callState != 0 )
                inPhoneCall = true;

        return inPhoneCall;
    }
}
