/*
 * Holds every setting for one P2P client and acts as a staged builder over them. The class
 * implements all of the step interfaces itself, so there is only ever one mutable object. Each
 * step method stores its arguments and returns this, typed as the next step, which limits what a
 * caller can chain next. The four-argument init leads into a VideoParamsSteps view. The
 * five-argument init also records a local P2PClient and leads into a ConnectionParams view. Lombok
 * @Data adds getters and setters, which other code uses to read these values back. The same
 * setters also let any field be changed after build.
 */
package com.jalronex.webrtc.p2p;

import android.content.Context;

import com.jalronex.webrtc.mcu.peerconnection.ProxyVideoSink;
import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerConnectionParameters;
import com.jalronex.webrtc.p2p.peerutils.P2PClient;
import com.jalronex.webrtc.p2p.peerutils.P2PEvents;
import com.jalronex.webrtc.p2p.peerutils.p2pclientsteps.Capturer;
import com.jalronex.webrtc.p2p.peerutils.p2pclientsteps.ConnectionParams;
import com.jalronex.webrtc.p2p.peerutils.p2pclientsteps.IceServer;
import com.jalronex.webrtc.p2p.peerutils.p2pclientsteps.MediaParams;
import com.jalronex.webrtc.p2p.peerutils.p2pclientsteps.PeerBuild;
import com.jalronex.webrtc.p2p.peerutils.p2pclientsteps.PeerMust;
import com.jalronex.webrtc.p2p.peerutils.p2pclientsteps.RenderSteps;
import com.jalronex.webrtc.p2p.peerutils.p2pclientsteps.VideoParamsSteps;
import com.jalronex.webrtc.params.AudioParams;
import com.jalronex.webrtc.params.VideoParams;

import java.util.List;
import java.util.concurrent.Executor;

import lombok.Data;

import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.VideoCapturer;

@Data
public class P2PClientParams implements
        PeerMust,
        PeerBuild,
        RenderSteps,
        VideoParamsSteps,
        MediaParams,
        ConnectionParams,
        Capturer,
        IceServer
{

    /**
     * Shared by setRender and setRemoteRender; whichever of the two runs last sets the value that
     * stays.
     */
    private EglBase eglBase = null;
    /**
     * The sink this client's video is routed through; the layout manager changes its target to
     * move the video between renderers.
     */
    private ProxyVideoSink videosink;
    /**
     * Stays 0 unless setPreviewParams is called, and the same holds for height and frame rate.
     */
    private int videoWidth;
    private int videoHeight;
    private int frameRate;


    private Context context = null;
    private Executor executor = null;
    private P2PEvents p2PEvents = null;
    /**
     * Only the five-argument init sets this; otherwise it stays null.
     */
    private P2PClient localClient = null;

    //Video Params
    private VideoParams videoParams = null;
    private AudioParams audioParams = null;
    private PeerConnectionParameters pcp = null;
    private VideoCapturer capturer = null;

    /**
     * The peer's identifier, set by either init; the event handler reads it as the destination of
     * outgoing signalling messages.
     */
    private String clientID = "";
    private List<PeerConnection.IceServer> iceServers = null;

    /**
     * Package-private, so code outside the package can only obtain an instance through params(),
     * which exposes just the first step.
     */
    P2PClientParams() {
    }


    /**
     * Entry point of the chain; the caller sees only the PeerMust methods until a step returns a
     * wider view.
     */
    public static PeerMust params() {
        return new P2PClientParams();
    }


    @Override
    public VideoParamsSteps init(Context context, Executor executor, String clientID, P2PEvents pEvents) {
        this.context = context;
        this.executor = executor;
        this.p2PEvents = pEvents;
        this.clientID = clientID;
        return this;
    }

    /**
     * Same as the four-argument init plus the local client, but it continues at the
     * connection-parameters step and skips preview dimensions.
     */
    @Override
    public ConnectionParams init(Context context, Executor executor, String clientID, P2PEvents pEvents, P2PClient localClient) {
        this.context = context;
        this.executor = executor;
        this.p2PEvents = pEvents;
        this.localClient = localClient;
        this.clientID = clientID;
        return this;
    }

    @Override
    public Capturer setRender(EglBase eglBase, ProxyVideoSink videosink) {
        this.eglBase = eglBase;
        this.videosink = videosink;
        return this;
    }

    /**
     * Stores the same two fields as setRender but continues to the ICE-server step instead of the
     * capturer step.
     */
    @Override
    public IceServer setRemoteRender(EglBase eglBase, ProxyVideoSink videosink) {
        this.eglBase = eglBase;
        this.videosink = videosink;
        return this;
    }


    @Override
    public ConnectionParams setPreviewParams(int videoWidth, int videoHeight, int frameRate) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.frameRate = frameRate;
        return this;
    }

    /**
     * setConnectionParams and connectionParams both store pcp; they differ only in the step they
     * hand back, MediaParams or RenderSteps.
     */
    @Override
    public MediaParams setConnectionParams(PeerConnectionParameters pcp) {
        this.pcp = pcp;
        return this;
    }

    @Override
    public RenderSteps connectionParams(PeerConnectionParameters pcp) {
        this.pcp = pcp;
        return this;
    }

    @Override
    public RenderSteps setMediaParams(AudioParams audioParams, VideoParams videoParams) {
        this.audioParams = audioParams;
        this.videoParams = videoParams;
        return this;
    }

    @Override
    public PeerBuild setCapurer(VideoCapturer capturer) {
        this.capturer = capturer;
        return this;
    }

    @Override
    public PeerBuild setIceServers(List<PeerConnection.IceServer> iceServers) {
        this.iceServers = iceServers;
        return this;
    }


    /**
     * Performs no validation and returns this same instance, so any step that was skipped leaves
     * its field null or 0.
     */
    @Override
    public P2PClientParams build() {
        return this;
    }
}
