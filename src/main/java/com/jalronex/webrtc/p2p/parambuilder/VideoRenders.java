/*
 * Renderer step of the builder. Each of the three overloads returns Build, which offers only
 * build, so a chain uses exactly one of them.
 */
package com.jalronex.webrtc.p2p.parambuilder;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;

import java.util.HashMap;
import java.util.List;

import org.webrtc.SurfaceViewRenderer;

public interface VideoRenders  {
    Build setRenderes(HashMap<String,List<SurfaceViewRenderer>> renderesMap, List<Group> groupList);
    Build setRenderList(List<SurfaceViewRenderer> renderesList, List<Group> groupList);
    /**
     * The layout form takes constraint sets and a status view but no group list.
     */
    Build setRenderList(ConstraintLayout parentView, List<ConstraintSet>constraintSets,List<SurfaceViewRenderer> renderesList,TextView statusView);
}
