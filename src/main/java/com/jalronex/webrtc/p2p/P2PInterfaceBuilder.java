/*
 * Package-level factory that wraps the P2PLibraryManager constructor for the given parameters.
 */
package com.jalronex.webrtc.p2p;

import com.jalronex.webrtc.p2p.parambuilder.P2PParameters;

public class P2PInterfaceBuilder {

  protected static P2PLibraryManager createP2PConnection(P2PParameters parameters) {
    return new P2PLibraryManager(parameters);
  }


}
