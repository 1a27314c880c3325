/*
 * Builds a camera capturer and picks a video size for it. createVideoCapturer chooses the Camera2
 * or Camera1 enumerator from device support and the VideoParams flags, takes the first
 * front-facing camera that yields a capturer or else any other, then calls enumerateCameraSize.
 * That method sets a size cap from the bandwidth value and lowers it to the largest roughly 16:9
 * format a front-facing camera supports within the cap, writing the result back into the caller's
 * VideoParams.
 */
package com.jalronex.webrtc.p2p.peerutils;

import android.content.Context;

import com.jalronex.webrtc.params.AudioParams;
import com.jalronex.webrtc.params.VideoParams;
import com.jalronex.webrtc.usb2.UsbEnumerator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraEnumerator;
import org.webrtc.VideoCapturer;

public class VideoCamera {
    private static final String TAG = "VideoCamera";
    private UsbEnumerator usbEnumerator = null ;
    private int bandWidth  =0 ;
    private Context context ;

    public VideoCamera() {}

    /**
     * Only this constructor makes a UsbEnumerator; the no-argument one leaves it and the context
     * null.
     */
    public VideoCamera(Context context ,UsbEnumerator.OnUsbEvents events) {
        this.context = context ;
        usbEnumerator = new UsbEnumerator(context ,events) ;
    }

    public VideoCapturer createUsbVideoCapturer(){
        return null ;
    }

    public VideoCapturer createVideoCapturer(Params params) {
        VideoCapturer videoCapturer;
        bandWidth = params.getBandwidth();
        // Camera2 is used only when the device supports it and VideoParams enables it, and then
        // only with capture to texture; without that flag the method returns null rather than
        // falling back to Camera1.
        if (useCamera2(params.getContext(),params.getVideoParams())) {
            if (!captureToTexture(params.getVideoParams())) {
                return null;
            }
            videoCapturer = createCameraCapturer(new Camera2Enumerator(params.getContext()));
        } else {
            videoCapturer = createCameraCapturer(new Camera1Enumerator(captureToTexture(params.getVideoParams())));
        }
        // No usable camera: null is returned and the size in VideoParams is left untouched.
        if (videoCapturer == null) {
            return null;
        }
        enumerateCameraSize(params);
        return videoCapturer;
    }

    private boolean useCamera2(Context context ,VideoParams videoParams) {
        return Camera2Enumerator.isSupported(context) && videoParams.isEnabledCamera2();
    }

    private boolean captureToTexture(VideoParams videoParams) {
        return videoParams.isEnabledCapturetoTexture();
    }

    /**
     * Two passes give front-facing cameras priority: a back camera is tried only when no front one
     * returns a capturer. An empty device list gives null.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }

    private void enumerateCameraSize(Params params){
        {
            CameraEnumerator enumerator ;
            String[] deviceNames ;
            // Uses Camera2 whenever the device supports it; the formats listed here decide only
            // the size, not which capturer was made.
            if (Camera2Enumerator.isSupported(params.getContext())) {
                enumerator = new Camera2Enumerator(params.getContext());
                deviceNames = enumerator.getDeviceNames();
            }
            else {
                enumerator = new Camera1Enumerator();
                deviceNames = enumerator.getDeviceNames();
            }
            // Known bandwidths set the cap: 1024 gives 1280x720, 512 gives 640x360, 256 gives
            // 176x144; any other value keeps the width and height already in VideoParams as the
            // cap.
            if(params.getBandwidth() == 1024){
                params.getVideoParams().setVideoWidth(1280);
                params.getVideoParams().setVideoHeight(720);
            }else if(params.getBandwidth() == 512){
                params.getVideoParams().setVideoWidth(640);
                params.getVideoParams().setVideoHeight(360);
            }else if(params.getBandwidth() == 256){
                params.getVideoParams().setVideoWidth(176);
                params.getVideoParams().setVideoHeight(144);
            }

            // Only front-facing devices are measured, and the cap is narrowed by each match, so a
            // second front camera can only lower the size further.
            for (String deviceName : deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    List<CameraEnumerationAndroid.CaptureFormat> captureFormats = enumerator.getSupportedFormats(deviceName);
                    // largest width first
                    Collections.sort(captureFormats, new Comparator<CameraEnumerationAndroid.CaptureFormat>() {
                        @Override
                        public int compare(CameraEnumerationAndroid.CaptureFormat first, CameraEnumerationAndroid.CaptureFormat second) {
                            return Integer.valueOf(second.width).compareTo(first.width);
                        }
                    });
                    boolean compatibleSizeFound = false ;
                    for(int i = 0 ; i < captureFormats.size() ; i++){
                        double aspectRatio =   ((double)captureFormats.get(i).width) /  ((double)captureFormats.get(i).height);
                        // pick the first ~16:9 format that fits the bandwidth-based size limit
                        if(aspectRatio >= 1.7 && aspectRatio <= 1.8 && !compatibleSizeFound ){
                            int width = captureFormats.get(i).width ;
                            int height =captureFormats.get(i).height ;
                            if(width <= params.getVideoParams().getVideoWidth() && height <= params.getVideoParams().getVideoHeight()){
                                params.getVideoParams().setVideoWidth(width);
                                params.getVideoParams().setVideoHeight(height);
                                System.out.println("Selected Device Name : "+ deviceName+"  "+ captureFormats.get(i).width +
                                        " X "+captureFormats.get(i).height +"   Ratio :"+
                                        aspectRatio +"  Format :"+captureFormats.get(i).imageFormat+
                                        "  frameRate : "+captureFormats.get(i).framerate );
                                compatibleSizeFound = true ;
                            }
                        }
                        // Every format is logged, chosen or not, and after a match the loop goes
                        // on only for this log.
                        System.out.println("Device Name : "+ deviceName+"  "+ captureFormats.get(i).width +
                                " X "+captureFormats.get(i).height +"   Ratio :"+
                                aspectRatio +"  Format :"+captureFormats.get(i).imageFormat+
                                "  frameRate : "+captureFormats.get(i).framerate );

                    }
                }
            }
        }
    }


    /**
     * Inputs for createVideoCapturer; the VideoParams held here is the object enumerateCameraSize
     * writes the chosen size into, so the caller sees it there.
     */
    public static class Params {
        int bandwidth =0 ;
        Context context ;
        VideoParams videoParams ;
        AudioParams audioParams ;

        public Params(int bandwidth, Context context, VideoParams videoParams, AudioParams audioParams) {
            this.bandwidth =bandwidth;
            this.context = context;
            this.videoParams = videoParams;
            this.audioParams = audioParams;
        }

        public int getBandwidth() {
            return bandwidth;
        }

        public Context getContext() {
            return context;
        }

        public VideoParams getVideoParams() {
            return videoParams;
        }

        public AudioParams getAudioParams() {
            return audioParams;
        }
    }
}
