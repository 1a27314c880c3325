/*
 * LOCAL_PEER and REMOTE_PEER name the two kinds of peer client.
 */
package com.jalronex.webrtc.p2p.peerutils.p2pclientsteps;

public  enum PeerClientType {LOCAL_PEER,REMOTE_PEER}
