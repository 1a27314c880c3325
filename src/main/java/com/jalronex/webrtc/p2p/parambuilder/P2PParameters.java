/*
 * Collects the settings for a peer-to-peer call through a staged builder. init creates the object
 * and returns it as ServerAuthStep. Each step stores its arguments in that same instance and
 * returns it under the next interface, so calls run in this order: setServer,
 * setRoomConfiguration, setPersonalData, one renderer method, then build. Fields that no step or
 * setter touches keep their defaults: null, the empty room string, zero bandwidth or false.
 */
package com.jalronex.webrtc.p2p.parambuilder;

import android.content.Context;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;

import com.jalronex.webrtc.p2p.events.OnMeetingEvents;
import com.jalronex.webrtc.usb2.UsbEnumerator;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

import lombok.Getter;
import lombok.Setter;

@Getter
public class P2PParameters implements Build, PersonalParams, RoomConfiguration, ServerAuthStep, VideoRenders {

    private Context context;

    public Context getContext() {
        return context;
    }

    /**
     * Private, so instances come only from init, which starts the chain at the server step.
     */
    private P2PParameters(Context context, OnMeetingEvents onMeetingEvents) {
        this.context = context;
        this.meetingEvents = onMeetingEvents;
    }


    public String getRoomNumber() {
        return roomNumber;
    }

    @Setter
    private Executor executor;

    /**
     * Starts as an empty string, so getRoomNumber is not null before setRoomConfiguration runs.
     * Afterwards it holds whatever value was passed.
     */
    private String roomNumber = "";
    private EglBase eglBase = null;
    @Getter
    private String confToken = null;
    private String confUrl = null;
    @Setter
    private String partipantUrl = null;
    private String displayName = null;

    private int bandwidth;
    private String callId;

    private HashMap<String,List<SurfaceViewRenderer>> rendersMap;

    @Setter
    @Getter
    private List<SurfaceViewRenderer> rendererList;

    @Getter
    private List<Group> groups;


    @Getter
    private ConstraintLayout parentView  ;

    @Getter
    private List<ConstraintSet> constraintSets;
    @Getter
     private OnMeetingEvents meetingEvents;

    @Getter
    private TextView statusView;

    @Getter
    private String optionPath;

    @Getter
    @Setter
    private UsbEnumerator usbEnumerator;


    @Getter
    @Setter
    private boolean rmSuperVision;

    @Getter
    @Setter
    private boolean rmPatient;

    public static ServerAuthStep init(Context context,OnMeetingEvents onMeetingEvents){
        return new P2PParameters(context, onMeetingEvents);
    }

    @Override
    public VideoRenders setPersonalData(String name, String callId) {
        this.displayName =name;
        this.callId =callId;
        return this;
    }

    @Override
    public PersonalParams setRoomConfiguration(String roomUrl,int bandwidth) {
        // The roomUrl argument is stored as roomNumber, and getRoomNumber returns it.
        this.roomNumber =roomUrl;
        this.bandwidth =bandwidth;

        return this;
    }

    @Override
    public RoomConfiguration setServer(String url, String optionPath, String token) {
        this.confToken =token;
        this.confUrl =url;
        this.optionPath =optionPath;
        return this;
    }

    @Override
    public Build setRenderes(HashMap<String,List<SurfaceViewRenderer>> renderesMap,List<Group> groupList){
        this.rendersMap =renderesMap;
        this.groups =groupList;
        return this;
    }

    @Override
    public Build setRenderList(List<SurfaceViewRenderer> renderesList,List<Group> groupList) {
        this.rendererList =renderesList;
        this.groups =groupList;
        return this;
    }

    @Override
    public Build setRenderList(ConstraintLayout parentView,List<ConstraintSet>constraintSets,List<SurfaceViewRenderer> renderesList,TextView statusView) {
        this.parentView =parentView;
        this.constraintSets =constraintSets;
        this.rendererList =renderesList;
        this.statusView =statusView;
        return this;
    }


    @Override
    public P2PParameters build() {
        return this;
    }


}
