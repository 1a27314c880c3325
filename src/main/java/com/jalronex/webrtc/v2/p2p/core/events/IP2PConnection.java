/*
 * Package-private interface that declares no members, so it adds no contract.
 */
package com.jalronex.webrtc.v2.p2p.core.events;

interface IP2PConnection {
}
