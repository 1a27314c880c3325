/*
 * Arranges the video and content views by the number of entries in the shared peer connection
 * client list, each time updateLayout runs. Two proxy video sinks carry local and remote frames.
 * Each layout retargets them between the full-screen and picture-in-picture renderers, or, with
 * three entries, hides the full-screen renderer and shows the content image instead. Every layout
 * reads the pipVisibility flag, so it must be set before calling updateLayout to take effect.
 */
package com.jalronex.webrtc.mcu.peerconnection;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

import org.webrtc.SurfaceViewRenderer;

/**
 * Layout arrangement to display views according to participant level
 */

public class LayoutArrangeHelper {

    private final String TAG = "LayoutArrangeHelper";
    private WebRTCParameters webRTCParameters = null;
    /**
     * This is the caller's list kept by reference, so its size at the moment updateLayout runs
     * decides the layout.
     */
    private List<PeerConnectionClient> peerConnectionClients = null;
    private ImageView contenViewer = null;
    private SurfaceViewRenderer pipRenderer = null;
    private SurfaceViewRenderer fullRenderer = null;
    /**
     * When false, every layout leaves the picture-in-picture renderer invisible while still
     * routing frames to it.
     */
    boolean pipVisibility = true;
    private ProxyVideoSink remoteProxyRender = null;
    private ProxyVideoSink localProxyRender = null;

    public boolean isPipVisibility() {
        return pipVisibility;
    }

    public void setPipVisibility(boolean pipVisibility) {
        this.pipVisibility = pipVisibility;
    }

    public LayoutArrangeHelper(PeerConnection peerConnection, WebRTCParameters webRTCParameters, List<PeerConnectionClient> peerConnectionClients) {
        WebRTCInterface.printConsolMessage(TAG,"  initializing ... ");
        this.webRTCParameters = webRTCParameters;
        this.peerConnectionClients = peerConnectionClients;
        this.remoteProxyRender = peerConnection.getRemoteProxyRenderer();
        this.localProxyRender = peerConnection.getLocalProxyVideoSink();
        this.contenViewer = webRTCParameters.getContentViewer();
        this.fullRenderer = webRTCParameters.getFullscreenRender();
        this.pipRenderer = webRTCParameters.getPipRender();
        // Resource id 0 clears the pip background, so no border shows until the two- or
        // three-entry layout sets one.
        pipRenderer.setBackgroundResource(0);

    }

    /**
     * @Overview Update layout according to participant level
     */
    protected void updateLayout() {
        int participants = peerConnectionClients.size();
        WebRTCInterface.printConsolMessage(TAG,"updating layout ... for participants "+participants);
        // For example, 2 entries put remote video full screen with local video in pip; 0 or 4 and
        // more entries fall to the default, which behaves like 1.
        switch (participants) {
            case 3:
                logicWithContentView();
                break;
            case 2:
                logicWithRemoteVideo();
                break;
            case 1:
                logicBeforeConnection();
                break;
            default:
                logicBeforeConnection();
                WebRTCInterface.printConsolMessage(TAG,"default layout arranged");
                break;
        }
    }

    /**
     * Layout logic for participants level as 2
     */
    private void logicWithRemoteVideo() {
        pipRenderer.setBackgroundResource(webRTCParameters.getVideoBorder());
        // This swaps the sinks relative to logicBeforeConnection: local frames move to pip and
        // remote frames fill the screen.
        localProxyRender.setTarget(pipRenderer);
        remoteProxyRender.setTarget(fullRenderer);
        fullRenderer.setMirror(false);
        pipRenderer.setMirror(false);
        contenViewer.setVisibility(View.INVISIBLE);
        fullRenderer.setVisibility(View.VISIBLE);
        if(isPipVisibility())
            pipRenderer.setVisibility(View.VISIBLE);
        else pipRenderer.setVisibility(View.INVISIBLE);
        WebRTCInterface.printConsolMessage(TAG,"logicWithRemoteVideo");
    }

    /**
     * Layout logic before starting participants
     */
    private void logicBeforeConnection() {
        // Before a remote peer joins, the local preview fills the screen; no pip border is set
        // here, so any border set by an earlier layout stays.
        localProxyRender.setTarget(fullRenderer);
        remoteProxyRender.setTarget(pipRenderer);
        fullRenderer.setMirror(false);
        pipRenderer.setMirror(false);
        contenViewer.setVisibility(View.INVISIBLE);
        if(isPipVisibility())
            pipRenderer.setVisibility(View.VISIBLE);
        else pipRenderer.setVisibility(View.INVISIBLE);
        fullRenderer.setVisibility(View.VISIBLE);
        WebRTCInterface.printConsolMessage(TAG,"logicBeforeConnection");
    }



    /**
     * Layout logic for participants level as 3
     */
    private void logicWithContentView() {
        pipRenderer.setBackgroundResource(webRTCParameters.getVideoBorder());
        fullRenderer.setVisibility(View.INVISIBLE);
        // A null target drops local frames, so nothing draws them while the content image takes
        // the place of the full-screen renderer.
        localProxyRender.setTarget(null);
        remoteProxyRender.setTarget(pipRenderer);
        pipRenderer.setMirror(false);
        if(isPipVisibility())
            pipRenderer.setVisibility(View.VISIBLE);
        else pipRenderer.setVisibility(View.INVISIBLE);
        contenViewer.setVisibility(View.VISIBLE);
        WebRTCInterface.printConsolMessage(TAG,"logicWithContentView");
    }


}
