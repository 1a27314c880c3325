// Stand-in for the native WebRTC engine: a legacy stats report, known here only as a type.
package org.webrtc;

public class StatsReport {
    private StatsReport() {}
}
