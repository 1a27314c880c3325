/*
 * Holds the per-client state of a WebRTC session: its id, the peer connection factory, the local
 * media stream, the signaling parameters, an Android context, an MCU flag, a video type and two
 * bandwidth figures. It is a plain holder with getters and setters and no logic of its own, so
 * nothing here enforces an order of calls.
 */
package com.jalronex.webrtc.json;

import android.content.Context;

import com.jalronex.webrtc.params.SignalingParameters;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;

public class Client {
    private int  bandwidth=256;
    /**
     * The send figure is computed once from the initializer above, giving 256 + 256 = 512. A later
     * setBandwidth call does not change it.
     */
    private int sendbandwidth=bandwidth + 256;
    private PeerConnectionFactory factory;
    /**
     * This stays null until setmLocalStream is called, so readers must handle a missing stream.
     */
    private MediaStream  mLocalStream =null;
    private SignalingParameters signallingParams;
    private String id;
    private boolean  isMCU=false;
    private Context mContext=null;
    private String videoType="video";


    /**
     * Only the id is fixed at construction, and every other field keeps its default until it is
     * set.
     */
    public Client(String id) {
        this.id = id;

    }

    public int getSendbandwidth() {
        return sendbandwidth;
    }

    public void setSendbandwidth(int sendbandwidth) {
        this.sendbandwidth = sendbandwidth;
    }

    public String getId() {
        return id;
    }

    public SignalingParameters getSignallingParams() {
        return signallingParams;
    }

    public void setSignallingParams(SignalingParameters signallingParams) {
        this.signallingParams = signallingParams;
    }

    public MediaStream getmLocalStream() {
        return mLocalStream;
    }

    public void setmLocalStream(MediaStream mLocalStream) {
        this.mLocalStream = mLocalStream;
    }

    public PeerConnectionFactory getFactory() {
        return factory;
    }

    public void setFactory(PeerConnectionFactory factory) {
        this.factory = factory;
    }

    public int getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(int bandwidth) {
        this.bandwidth = bandwidth;
    }

    public boolean isMCU() {
        return isMCU;
    }

    public void setMCU(boolean MCU) {
        isMCU = MCU;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
