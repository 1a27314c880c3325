/*
 * Operations for a built preview: two ways to start showing it, one named for an executor, and one
 * way to stop it.
 */
package com.jalronex.webrtc.mcu.peerconnection.previewsteps;

public interface PreviewAction {
    void showPreview();
    void showPreviewExecutor();
    void stopPreview();
}
