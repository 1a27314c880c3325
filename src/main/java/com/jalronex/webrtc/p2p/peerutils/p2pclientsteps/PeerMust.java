/*
 * Entry point of the staged peer builder: the init overload without a P2PClient continues to
 * preview params, and the overload with a P2PClient continues to connection params.
 */
package com.jalronex.webrtc.p2p.peerutils.p2pclientsteps;

import android.content.Context;

import com.jalronex.webrtc.p2p.peerutils.P2PClient;
import com.jalronex.webrtc.p2p.peerutils.P2PEvents;

import java.util.concurrent.Executor;

public interface PeerMust {
  public VideoParamsSteps init(Context context, Executor executor, String callID, P2PEvents events);
  public ConnectionParams init(Context context, Executor executor, String callID, P2PEvents events, P2PClient p2PClient);


}
