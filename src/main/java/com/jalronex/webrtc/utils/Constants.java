package com.jalronex.webrtc.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.google.gson.Gson;
import com.jalronex.webrtc.params.AudioParams;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.webrtc.PeerConnection;

/**
 * Library-wide values, and the check that the calling application may use the library.
 */
public class Constants {
    public static final Gson GSON = new Gson();

    public static final int VIDEO_WIDTH = 1280;
    public static final int VIDEO_HEIGHT = 720;
    public static final int VIDEO_MAX_FPS = 30;
    public static final String AUDIO_CODEC_ISAC = AudioParams.AUDIO_CODEC_ISAC;
    public static final String VIDEO_TYPE_VIDEO = "video";
    public static final int STATS_INTERVAL = 1000;

    public static final String STATUS_MSG_AUTHENTICATING = "Authenticating ...";
    public static final String STATUS_MSG_CONNECTED = "Connected";
    public static final String STATUS_MSG_DISCONNECTED = "Disconnected";

    /**
     * Hardware H.264 encoders tried first, by codec name prefix.
     */
    public static final List<String> h264EncoderPrefList = Arrays.asList("OMX.qcom.", "OMX.Exynos.", "OMX.Intel.");

    public static Typeface BUTTONS_TYPEFACE = null;

    private static LinkedList<PeerConnection.IceServer> mIceServerList = new LinkedList<>();

    /**
     * Applications licensed to use this library.
     */
    private static final List<String> AUTHORIZED_APPLICATIONS = Arrays.asList(
            "miamigo.easymeeting.net",
            "com.easymeeting.hd8",
            "com.ixlenor.tvpro");

    /**
     * Exact match of the calling application's package name.
     */
    public static boolean isAuthorizedApplication(Context context) {
        return context != null && AUTHORIZED_APPLICATIONS.contains(context.getPackageName());
    }

    /**
     * The MCU and the peer-to-peer modes are licensed to the same applications.
     */
    public static boolean isAuthorizedApplication(Context context, boolean isMCU) {
        return isAuthorizedApplication(context);
    }

    public static JSONArray getJSONArray(List<String> list) {
        JSONArray array = new JSONArray();
        for (String item : list) {
            array.put(item);
        }
        return array;
    }

    public static LinkedList<PeerConnection.IceServer> getmIceServerList() {
        return mIceServerList;
    }

    public static void setmIceServerList(LinkedList<PeerConnection.IceServer> iceServerList) {
        mIceServerList = iceServerList;
    }

    private Constants() {
    }
}
