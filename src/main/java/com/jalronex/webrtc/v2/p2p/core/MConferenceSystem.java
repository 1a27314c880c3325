/*
 * Owns one call's media and signalling stack. The constructor wires a P2PParams object with a
 * single-thread executor, an EGL context, a main-thread Handler, the audio manager, a preview
 * Peer, the signalling client, the camera preview and two event helpers, then schedules factory
 * and preview setup. Because the executor runs tasks in order, initPeerLibrary builds the factory
 * before initPreview's task asks MPreview for a track. Incoming signals come from MSignal and are
 * replayed on the main thread into MSignalEventHelper. exit sends an exit event, closes the socket
 * and peers, then frees camera, factory and EGL on the executor.
 */
package com.jalronex.webrtc.v2.p2p.core;

import android.os.Handler;
import android.os.Looper;

import com.jalronex.webrtc.mcu.peerconnection.miscellaneous.PeerConnectionParameters;
import com.jalronex.webrtc.v2.p2p.core.events.IConferenceEvents;
import com.jalronex.webrtc.v2.p2p.core.events.ISignalEvents;
import com.jalronex.webrtc.v2.p2p.core.helpers.MPeerEventHelper;
import com.jalronex.webrtc.v2.p2p.core.helpers.MSignalEventHelper;
import com.jalronex.webrtc.v2.p2p.core.helpers.Peer;
import com.jalronex.webrtc.v2.p2p.core.helpers.PeerHelper;
import com.jalronex.webrtc.v2.p2p.params.P2PParams;
import com.jalronex.webrtc.v2.p2p.params.ViewParams;
import com.jalronex.webrtc.v2.utils.LibraryLogger;
import com.jalronex.webrtc.v2.utils.VideoView;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoTrack;

public class MConferenceSystem implements ISignalEvents {

    private static final String TAG = "P2PConferenceSystemMana";

    private P2PParams params = null;

    private MSignal signalManager = null;
    private MPreview cameraManager = null;

    /**
     * Single thread: tasks posted here run one at a time in submission order, which the
     * constructor and exit rely on.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    private PeerConnectionFactory factory = null;
    private Peer peer = null;
    private PeerConnectionParameters peerConnectionParameters = null;
    private String fieldTrials = "";
    private MSignalEventHelper signalEventHelper = null;
    private MPeerEventHelper peerEventHelper = null;
    private Handler handler = null;
    private IConferenceEvents conferenceEvents;

    private VideoView videoView = null;
    private EglBase eglBase = null;

    private TSTAudioManager audioManager = null;

    private AtomicBoolean exitProcessInProgress = new AtomicBoolean(false);

    public MConferenceSystem(P2PParams p2PParams ) {

        params = p2PParams;
        params.setExecutor(executor);
        params.setConferenceSystem(this);
        eglBase = EglBase.create();
        params.setEglBase(eglBase);
        // Main-looper handler that hands signals and the preview-ready callback to the UI thread.
        handler = new Handler(Looper.getMainLooper());
        params.setPeerEvents(peerEventHelper);

        conferenceEvents = params.getConferenceEvents();
        audioManager = new TSTAudioManager(params.getContext(), params.getAudioParams());
        peer = new Peer(false, params, "preview");
        // Must be scheduled before initPreview so the factory field is assigned before the preview
        // task reads it.
        initPeerLibrary();
        // MSignal gets this object as its ISignalEvents sink, and it is created before the two
        // helpers below, which both take it.
        signalManager = new MSignal(this);
        cameraManager = new MPreview(params);
        peerEventHelper = new MPeerEventHelper(params, signalManager);
        params.setPeerEvents(peerEventHelper);
        signalEventHelper = new MSignalEventHelper(audioManager, params, signalManager);
        initPreview();
    }

    /**
     * Only starts the socket connection; connection and handshake results come back later through
     * onSignalReceived.
     */
    protected void init() {
        LibraryLogger.print(TAG, "init");
        signalManager.connect(params.getSignallingParams());
    }

    protected void close() {
    }

    protected void enableAudio(boolean enable) {
    }

    protected void enableVideo(boolean enable) {
    }

    protected void listenPatient(boolean listen) {
        signalEventHelper.enablePatientAudio(listen);
    }

    protected void talkToPatient(boolean talk) {
        signalEventHelper.enableMyAudio(talk);
    }

    @Override
    public void onSignalReceived(String event, String data) {
        // Called from the socket's listener threads; posting keeps every helper call on the main
        // thread, in arrival order.
        LibraryLogger.print(TAG, "event : " + event + "  Data :" + data);
        if (signalEventHelper != null) {
            handler.post(()->{
                signalEventHelper.onSignalMessageReceived(event, data);
            });
        }
    }

    private void initPreview() {
        // The capturer is chosen synchronously here, which may also overwrite the video width and
        // height in params before capture starts.
        cameraManager.createVideoCapture();

        executor.execute(()->{
            VideoTrack videoTrack = cameraManager.createPreviewTrack(factory);
            params.setVideoTrack(videoTrack);

            // Fires on the main thread after the track is stored in params; that track is null
            // when no camera capturer was found.
            handler.post(()->{
                conferenceEvents.onPreviewReady();
            });
        });
    }

    private void initPeerLibrary() {

        executor.execute(()->{
            // The assignment inside the call stores the connection parameters in the field while
            // also passing them on to build the field-trial string.
            fieldTrials = PeerHelper.getFieldTrials(peerConnectionParameters = params.createPeerConnectionParameters(params));
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                    .builder(params.getContext())
                    .setFieldTrials(fieldTrials)
                    .createInitializationOptions());
            factory = peer.createPeerConnectionFactory(peerConnectionParameters);
            params.setFactory(factory);

            params.setAudioTrack(audioManager.createAudioTrack(factory, false));
        });
    }

    public void onPause() {
        // clear all renderers view
        if(cameraManager != null) {
            cameraManager.onPause();
        }

        if(signalEventHelper!= null) {
            signalEventHelper.onPause();
        }
    }

    public void onResume(ViewParams viewParams) {
        if(cameraManager != null) {
            cameraManager.onResume(viewParams.getPreview());
            LibraryLogger.print(TAG,"onResume preview params initlized");
        }
        if(signalEventHelper!= null) {
            signalEventHelper.onResume(viewParams);
            LibraryLogger.print(TAG,"onResume connected rernders initlized");

        }
    }

    public boolean getExitProcessInProgress() {
        return exitProcessInProgress.get();
    }
    public void setExitProcessInProgress(boolean exitStarted) {
        exitProcessInProgress.set(exitStarted);
    }
    public void exit() {

        LibraryLogger.print(TAG, "Exit signal disconnecting");
        // Queued on MSignal's main-thread handler ahead of the disconnect, so the exit event is
        // emitted before the socket closes if it is still connected.
        signalManager.send("exit", "");
        signalManager.disconnect();
        if(signalEventHelper!= null) {
            signalEventHelper.closePeerConnections();
            LibraryLogger.print(TAG, "closePeerConnections completed");
        }
        if(audioManager != null) {
            audioManager.stopAudioManager();
        }
        // Camera, factory and EGL are released on the executor, behind any setup task still queued
        // there, so teardown runs after pending creation.
        executor.execute(()->{

            if(cameraManager != null) {
                cameraManager.clearPreview();
                LibraryLogger.print(TAG, "preview clearing completed");
            }
            if(factory != null) {

                factory.dispose();
                factory = null;
                LibraryLogger.print(TAG, "Factory clearing success");
            }

            if(eglBase != null) {
                eglBase.release();
                eglBase = null;
                LibraryLogger.print(TAG, "Egl base cleared");
            }

            // Runs on the executor thread, not the main thread; the flag is cleared only
            // afterwards, so MConference.exit ignores repeated calls until this point.
            conferenceEvents.onExitSuccess();

            setExitProcessInProgress(false);
            LibraryLogger.print(TAG, "exit success");
        });
    }
}
