/*
 * Shows or hides a local camera preview in a bound renderer in response to camera control
 * messages. The constructor binds the views from the activity and starts with the preview group
 * hidden. handleCameraPreivew posts its work to the UI thread: a value of 1 builds a preview-only
 * WebRTCInterface that renders into the zoom renderer, and 0 stops it. The previewVisible flag
 * stops a second start while a preview runs and skips stopping when none was started.
 */
package com.v2;

import android.app.Activity;
import android.view.View;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlenor.webrtc.R;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCParameters;
import com.v2.entity.CameraControlData;
import com.v2.util.Utilities;

import org.webrtc.SurfaceViewRenderer;

public class CameraPreviewInterface {

    private boolean previewVisible;
    private WebRTCInterface webRTCInterface = null;

    @BindView(R.id.cameraZoomPreview)
    SurfaceViewRenderer camZoomPreview;
    @BindView(R.id.preview_group)
    Group previewGroup;

    private Activity activity = null;
    public CameraPreviewInterface(Activity activity){
        ButterKnife.bind(this, activity);
        this.activity = activity;
        previewGroup.setVisibility(View.INVISIBLE);
    }

    public boolean isPreviewVisible() {
        return previewVisible;
    }

    public void handleCameraPreivew(CameraControlData cameraControlData) {
        // View changes must happen on the UI thread, so the whole handler is posted there.
        activity.runOnUiThread(() -> {
            // Any value other than 1 or 0 changes nothing.
            int val = Utilities.getIntegerValue(cameraControlData.getValue());
            // 1 shows the preview, 0 hides it
            if(val == 1){
                showCameraPreview();
                previewGroup.setVisibility(View.VISIBLE);
                camZoomPreview.bringToFront();
            }
            else if(val == 0){
                stopCameraPreview();
                previewGroup.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showCameraPreview() {
        if(!previewVisible) {
            previewVisible = true;
            WebRTCParameters webRTCParameters = new WebRTCParameters();
            webRTCParameters.setContext(activity);
            webRTCParameters.setPipRender(camZoomPreview);
            webRTCParameters.setPreviewOnly(true);
            // Each new show creates a new interface, which replaces the reference to the earlier
            // one.
            webRTCInterface = new WebRTCInterface(webRTCParameters);
            webRTCInterface.showPreviewExecutor();
        }
    }

    private void stopCameraPreview() {
        // Does nothing if no preview was ever started.
        if(previewVisible && webRTCInterface != null){
            webRTCInterface.stopPreview();
            previewVisible = false;
        }
    }


}
