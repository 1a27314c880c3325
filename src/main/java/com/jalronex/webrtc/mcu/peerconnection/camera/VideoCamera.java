/*
 * Builds a WebRTC camera capturer and then fixes the capture size for it. createVideoCapturer
 * picks the Camera2 or Camera1 enumerator from device support and the VideoParams flags, then
 * opens the first front-facing camera, or any other camera if none opens. Only when a capturer
 * exists does it call enumerateCameraSize. That step writes a preset width and height into the
 * shared VideoParams from the bandwidth, then narrows it to the widest roughly 16:9 front-camera
 * format that fits. Callers read the chosen size from VideoParams afterwards, not from the
 * capturer.
 */
package com.jalronex.webrtc.mcu.peerconnection.camera;

import android.content.Context;

import com.jalronex.webrtc.mcu.peerconnection.WebRTCParameters;
import com.jalronex.webrtc.params.VideoParams;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoCapturer;

public class VideoCamera {


    private  static  final String TAG = "VideoCamera";

    /**
     * Returns null when no camera could be opened, or when Camera2 is chosen but capture to
     * texture is off; in that case the Camera2 path does not fall back to Camera1. The size in
     * VideoParams is only touched when a capturer was created.
     */
    public VideoCapturer createVideoCapturer(WebRTCParameters webRTCParameters) {
        final VideoCapturer videoCapturer;

        if (useCamera2(webRTCParameters.getContext(),webRTCParameters.getVideoParams())) {
            if( captureToTexture(webRTCParameters.getVideoParams()) ==  false ){
                return null;
            }
            videoCapturer = createCameraCapturer(new Camera2Enumerator(webRTCParameters.getContext()));
        } else {
            videoCapturer = createCameraCapturer(new Camera1Enumerator(captureToTexture(webRTCParameters.getVideoParams())));
        }

        if (videoCapturer == null) {
            return null;
        }

        enumerateCameraSize(webRTCParameters);

        return  videoCapturer;
    }

    /**
     * Camera2 is used only when the device supports it and the parameters enable it;
     * enumerateCameraSize repeats this test so both steps choose the same enumerator family.
     */
    private boolean useCamera2(Context context,VideoParams videoParams) {
        return Camera2Enumerator.isSupported(context) && videoParams.isEnabledCamera2();
    }

    private boolean captureToTexture(VideoParams videoParams) {
        return videoParams.isEnabledCapturetoTexture();
    }

    /**
     * Two passes over the device names: front-facing cameras first, then the rest. A device whose
     * createCapturer returns null is skipped, so null comes back only when every device failed or
     * there are none. No camera event handler is passed.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                final CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                final CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }


    private void enumerateCameraSize(WebRTCParameters webRTCParameters) {
        final CameraEnumerator enumerator;
        final String[] deviceNames;
        // The same enumerator as createVideoCapturer, so the size is one the capturer offers.
        if (useCamera2(webRTCParameters.getContext(), webRTCParameters.getVideoParams())) {
            enumerator = new Camera2Enumerator(webRTCParameters.getContext());
            deviceNames = enumerator.getDeviceNames();
        } else {
            enumerator = new Camera1Enumerator();
            deviceNames = enumerator.getDeviceNames();
        }

        // Bandwidth presets: 1024 gives 1280x720, 512 gives 640x360 and 256 gives 176x144. Any
        // other value keeps whatever size VideoParams already holds, and that size becomes the
        // upper bound in the search below.
        if(webRTCParameters.getBandwidth() == 1024){
            webRTCParameters.getVideoParams().setVideoWidth(1280);
            webRTCParameters.getVideoParams().setVideoHeight(720);
        }
        else if(webRTCParameters.getBandwidth() == 512){
            webRTCParameters.getVideoParams().setVideoWidth(640);
            webRTCParameters.getVideoParams().setVideoHeight(360);
        }
        else if(webRTCParameters.getBandwidth() == 256){
            webRTCParameters.getVideoParams().setVideoWidth(176);
            webRTCParameters.getVideoParams().setVideoHeight(144);
        }

        // Only front-facing devices are examined, so with no front camera the preset stays.
        // bFoundMedia resets for each device, and each device's pick lowers the bound that the
        // next front device must fit within.
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                List<CameraEnumerationAndroid.CaptureFormat> fmt=enumerator.getSupportedFormats(deviceName);
                boolean bFoundMedia = false;
                // Sorts the format list in place by width, largest first, so the first match in
                // the loop below is the widest format that fits.
                Collections.sort(fmt, new Comparator<CameraEnumerationAndroid.CaptureFormat>() {
                    @Override
                    public int compare(CameraEnumerationAndroid.CaptureFormat ObjA, CameraEnumerationAndroid.CaptureFormat ObjB) {
                        // ## Descending order of width
                        return Integer.valueOf(ObjB.width).compareTo(ObjA.width);
                    }
                });

                // Pick the widest ~16:9 format that fits within the target size
                for (int i = 0; i < fmt.size(); i++) {
                    // The 1.7 to 1.8 window accepts 16:9 (1280/720 = 1.78) but rejects 4:3 (1.33)
                    // and 176x144 (1.22). Example for bandwidth 1024: 1920x1080 is skipped as too
                    // wide, and 1280x720 is taken.
                    double ratio = (double)fmt.get(i).width/fmt.get(i).height;
                    if(ratio >= 1.7 && ratio <= 1.8){
                        if(bFoundMedia == false) {
                            int width = fmt.get(i).width;
                            int height = fmt.get(i).height;
                            if (width <= webRTCParameters.getVideoParams().getVideoWidth()
                                    && height <= webRTCParameters.getVideoParams().getVideoHeight()) {
                                webRTCParameters.getVideoParams().setVideoWidth(width);
                                webRTCParameters.getVideoParams().setVideoHeight(height);
                                System.out.println("Selected Device Name : " + deviceName + "  " + fmt.get(i).width + " X " + fmt.get(i).height + "   Ratio :" + ratio + "  Format :"+fmt.get(i).imageFormat+"  frameRate : " + fmt.get(i).framerate);
                                bFoundMedia = true;
                            }
                        }
                    }
                    System.out.println("Device Name : "+deviceName+"  " + fmt.get(i).width + " X " + fmt.get(i).height + "   Ratio :" + ratio + "  Format :"+fmt.get(i).imageFormat+"  frameRate : " + fmt.get(i).framerate);
                }
            }


        }

    }
}
