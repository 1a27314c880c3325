/*
 * Collects the settings for one WebRTC conference session in a single mutable bean: Android
 * context and renderers, ICE servers, executor, EGL context, media parameters, conference URLs and
 * token, and the meeting event callback. Lombok generates its accessors and value methods.
 */
package com.jalronex.webrtc.mcu.peerconnection;

import android.content.Context;
import android.widget.ImageView;

import com.jalronex.webrtc.json.CallDetails;
import com.jalronex.webrtc.mcu.peerconnection.events.OnMeetingEvents;
import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PreviewPosition;
import com.jalronex.webrtc.params.AudioParams;
import com.jalronex.webrtc.params.VideoParams;

import java.util.List;
import java.util.concurrent.ExecutorService;

import lombok.Data;

import org.webrtc.EglBase;
import org.webrtc.PeerConnection.IceServer;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

/**
 * Lombok generates a getter and setter for every field, plus equals, hashCode and toString over
 * all of them. With no final fields, the constructor takes no arguments.
 */
@Data
public class WebRTCParameters {
    WebRTCInterface webRTCInterface = null;
    private boolean myRoom = false;
    private String roomNumber = "";
    /**
     * Unset primitives start as false or 0, including bandwidth and videoBorder.
     */
    private boolean tablet;
    private int backgroudColor = 0;
    private ImageView contentViewer = null;
    private VideoSink localVideoSink = null;
    private VideoSink remoteVideoSink = null;
    /**
     * No default, so this stays null until set, as does executor.
     */
    private List<IceServer> iceServers;
    private ExecutorService executor;
    private EglBase eglBase = null;
    /**
     * Defaults to true, like enableAudio and contentSslEnabled.
     */
    private boolean previewOnly = true;
    private Context context = null;
    private SurfaceViewRenderer pipRender = null;
    private SurfaceViewRenderer fullscreenRender = null;
    private PreviewPosition previewPosition = null;
    private String confToken = null;
    private String confUrl = null;
    private String webserviceUrl = null;
    private String displayName = null;
    private VideoParams videoParams = null;
    private AudioParams audioParams = null;
    private VideoCapturer videoCapturer = null;
    private int bandwidth;
    private int videoBorder;
    private OnMeetingEvents onMeetingEvents = null;
    private CallDetails callDetails = null;
    private boolean enableAudio = true;
    private boolean contentSslEnabled = true;
}
