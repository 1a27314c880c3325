/*
 * Routes each client's video sink to an on-screen SurfaceViewRenderer and switches the
 * ConstraintSet layout to match the number of clients. All of it works on a client map shared by
 * reference with the caller, keyed by id, in which the local client sits under
 * parameters.getCallId() and always gets the first renderer. arrangeVideos does the mapping on the
 * parameters' executor and then posts the layout change to the UI thread. arrangeVideos_list maps
 * sinks on the caller's thread, using a separate renderer list for each client count, and toggles
 * view groups. Both methods first clear every sink target, so a client that gets no renderer shows
 * nothing rather than its old view.
 */
package com.jalronex.webrtc.p2p;

import android.app.Activity;
import android.os.Build;
import android.transition.TransitionManager;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;

import com.jalronex.webrtc.R;
import com.jalronex.webrtc.mcu.peerconnection.ProxyVideoSink;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.p2p.parambuilder.P2PParameters;
import com.jalronex.webrtc.p2p.peerutils.P2PClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.webrtc.SurfaceViewRenderer;

public class P2PLayoutManager {
    private static String TAG = P2PLayoutManager.class.getSimpleName();
    /**
     * Stored by reference, not copied, so clients the owner adds or removes show up on the next
     * arrange call.
     */
    private HashMap<String, P2PClient> clientHashMap = null;
    P2PParameters parameters = null;
    private Activity activity = null;
    private boolean initialState = true;
    private Executor executor = null;
    /**
     * Renderer lists keyed by client count as a string, "1" to "4", used only by
     * arrangeVideos_list.
     */
    private HashMap<String, List<SurfaceViewRenderer>> rendersMap;

    protected P2PLayoutManager(HashMap<String, P2PClient> clientHashMap, P2PParameters parameters) {
        this.clientHashMap = clientHashMap;
        this.parameters = parameters;
        // The context must be an Activity, because the cast throws otherwise; it is needed for
        // runOnUiThread.
        this.activity = (Activity) parameters.getContext();
        this.rendersMap = parameters.getRendersMap();
        WebRTCInterface.printConsolMessage(TAG, "Layout initlization ... done !");
    }

    public void arrangeVideos() {
        parameters.getExecutor().execute(() -> {
            List<SurfaceViewRenderer> surfaceViewRenderers = parameters.getRendererList();
            int size = clientHashMap.size();
            // The count is capped only for choosing a layout. With 6 clients and 4 renderers, the
            // local client takes renderer 0, three remote clients take 1 to 3, two remote clients
            // log errors, and constraint set 3 is applied.
            if (4 < size) {
                WebRTCInterface.printConsolMessage(TAG, "Maximum clients reached !");
                size = 4;
            }
            resetVideo();
            // The local client must be present under the call id; if it is missing, local is null
            // and the next line throws.
            P2PClient local = clientHashMap.get(parameters.getCallId());
            ProxyVideoSink sink = local.getParams().getVideosink();
            SurfaceViewRenderer renderer = surfaceViewRenderers.get(0);
            sink.setTarget(renderer);
            // Remote clients start at index 1 because index 0 is reserved for the local client.
            int n = 1;
            // HashMap iteration order is unspecified, so which remote client lands on which
            // renderer can change between calls.
            for (Map.Entry<String, P2PClient> entry : clientHashMap.entrySet()) {
                if (!entry.getKey().equals(parameters.getCallId())) {
                    P2PClient p2PClient = clientHashMap.get(entry.getKey());
                    if (null != p2PClient) {
                        sink = p2PClient.getParams().getVideosink();
                        // Renderers run out before clients do, so extra clients are logged and
                        // stay unbound after resetVideo.
                        if (n >= surfaceViewRenderers.size()) {
                            WebRTCInterface.printConsolError(TAG,
                                    " No more surfaces to draw Client Count is :" + clientHashMap.size());
                        } else {
                            SurfaceViewRenderer render = surfaceViewRenderers.get(n);
                            sink.setTarget(render);
                            n++;
                        }
                    } else WebRTCInterface.printConsolError(TAG, "p2PClient is null");
                }
            }
            updateLayout(size);
        });
    }

    /**
     * Sets each sink's target to null before any reassignment, so no renderer stays bound to a
     * client that has left or was not assigned.
     */
    private void resetVideo() {
        for (Map.Entry<String, P2PClient> entry : clientHashMap.entrySet()) {
            P2PClient client = clientHashMap.get(entry.getKey());
            if (null != client) {
                ProxyVideoSink sink = client.getParams().getVideosink();
                sink.setTarget(null);
            }
        }
    }

    private void updateLayout(int size) {
        activity.runOnUiThread(() -> {
            // The transition animates the constraint change; the check limits it to API level 19
            // and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                TransitionManager.beginDelayedTransition(parameters.getParentView());
            }
            // In this mode the layout follows the number of renderers, not clients. With 4
            // renderers, constraint set 3 is always used.
            if (parameters.isRmPatient()) {
                int newId = parameters.getRendererList().size() - 1;
                ConstraintSet newSet = parameters.getConstraintSets().get(newId);
                newSet.applyTo(parameters.getParentView());
            } else {
                // Layouts are indexed by client count minus one, so 2 clients select set 1; the
                // list needs at least as many sets as the capped count.
                ConstraintSet newSet = parameters.getConstraintSets().get(size - 1);
                newSet.applyTo(parameters.getParentView());
                // The local renderer gets a border only when someone else is present, and
                // isRmSuperVision removes it again by clearing the background with resource 0.
                if (size > 1) {
                    parameters.getRendererList().get(0).setBackgroundResource(R.drawable.border);
                    if (parameters.isRmSuperVision()) {
                        parameters.getRendererList().get(0).setBackgroundResource(0);
                    }
                } else {
                    parameters.getRendererList().get(0).setBackgroundResource(0);
                }
            }
        });
    }


    /**
     * Only the group at index size minus one stays visible. With size 3, the third group is shown
     * and all others are hidden; a size of 0 or one past the group count hides them all.
     */
    private void hideLayers(List<Group> groupLayers, int size) {
        activity.runOnUiThread(() -> {
            //desable view for disabled layout
            int n = 0;
            for (Group groupLayer : groupLayers) {
                if (n == (size - 1)) groupLayer.setVisibility(View.VISIBLE);
                else groupLayer.setVisibility(View.GONE);
                n++;
            }
        });
    }


    /**
     * Unlike arrangeVideos, this runs on the caller's thread. Only the group visibility change is
     * posted to the UI thread.
     */
    public void arrangeVideos_list() {
        resetVideo();
        int size = clientHashMap.size();
        hideLayers(parameters.getGroups(), size);
        switch (size) {
            case 1:
                // Each count has its own renderer list; 1 + "" builds the key "1".
                List<SurfaceViewRenderer> list = rendersMap.get(1 + "");
                SurfaceViewRenderer surfaceViewRenderer = list.get(0);
                P2PClient localClient = clientHashMap.get(parameters.getCallId());
                ProxyVideoSink sink = localClient.getParams().getVideosink();
                sink.setTarget(surfaceViewRenderer);
                break;
            case 2:
            case 3:
            case 4:
                list = rendersMap.get(size + "");
                surfaceViewRenderer = list.get(0);
                localClient = clientHashMap.get(parameters.getCallId());
                sink = localClient.getParams().getVideosink();
                sink.setTarget(surfaceViewRenderer);
                int f = 1;
                for (Map.Entry<String, P2PClient> entry : clientHashMap.entrySet()) {
                    if (!entry.getKey().equals(parameters.getCallId())) {
                        P2PClient p2PClient = clientHashMap.get(entry.getKey());
                        sink = p2PClient.getParams().getVideosink();
                        // f counts renderers used within this count's list, which starts with the
                        // local client at 0, so a 3-client list of size 3 fills positions 1 and 2.
                        if (f >= list.size()) {
                            WebRTCInterface.printConsolError(TAG,
                                    " No more surfaces to draw");
                        } else {
                            SurfaceViewRenderer render = list.get(f);
                            sink.setTarget(render);
                            f++;
                        }
                    }
                }
                break;
            // A count of 0 or above 4 changes no sink, leaving every target cleared by resetVideo.
            default:
                WebRTCInterface.printConsolError(TAG, "no default count arrangeVideosInList ");
                break;
        }


    }
}
