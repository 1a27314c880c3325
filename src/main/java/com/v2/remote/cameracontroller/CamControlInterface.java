/*
 * Java bridge to native pan, tilt and zoom control in the "native-lib" library, kept as a
 * process-wide singleton. Every native call runs on one single-thread executor, so the
 * initialization queued by the constructor finishes before any command queued later by
 * executeCameraFunction. Initialization calls initDevice and, unless it returns -1, reads a
 * capability bit mask, decodes it into a CameraDeviceCapability, publishes it through Utilities
 * and stores it as JSON in preferences. Each command carries a type, a value and an absolute flag,
 * and these pick which native move runs.
 */
package com.v2.remote.cameracontroller;

import android.content.Context;

import com.ixlenor.webrtc.R;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.v2.entity.CameraControlData;
import com.v2.entity.CameraDeviceCapability;
import com.v2.util.Constants;
import com.v2.util.PreferenceManager;
import com.v2.util.Utilities;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CamControlInterface {

    static {
        // Runs when the class is first initialized, so the library is loaded before any native
        // method can be called.
        System.loadLibrary("native-lib");
    }

    private static String TAG=CamControlInterface.class.getSimpleName();
    /**
     * Lock object guarding creation of the singleton in initCameraController.
     */
    private static Object syncObject=new Object();
    private static CamControlInterface cameraControllerInterface=null;
    private Executor cameraExecuter=null;
    private Context context=null;
    private CamControlInterface()
    {
        // A single worker thread runs native calls one at a time, in the order they were
        // submitted.
        cameraExecuter = Executors.newSingleThreadExecutor();
        cameraExecuter.execute(()->
                {
                    int res= initDevice();
                    // -1 marks a failed init; the capability mask is then never read, and nothing
                    // is published or stored.
                    if( res != -1) {
                        int capabilities= getCameraCapabilities();
                        CameraDeviceCapability cameraDeviceCapability=createCameraCapability(capabilities);
                        Utilities.setDeviceCapability(cameraDeviceCapability);
                        // The context is assigned only after the constructor returns, so this step
                        // checks it for null and only logs an error if it is not yet set.
                        storeCapailitiesForFutureUse(cameraDeviceCapability);
                        WebRTCInterface.printConsolMessage(TAG,"Camera support zoom,tilt,pan ------");
                 }
                    else {
                       WebRTCInterface.printConsolError(TAG,"Camera not support zoom,tilt,pan -------");
                   }
                });

    }
    public static CamControlInterface initCameraController(Context context) {
        synchronized (syncObject)
        {
            // Only the first call creates the instance; later calls return it unchanged and ignore
            // their context argument.
            if(cameraControllerInterface==null)
            {
                cameraControllerInterface=new CamControlInterface();
                cameraControllerInterface.context=context;
            }
        }
        return cameraControllerInterface;
    }

    public void executeCameraFunction(CameraControlData cameraControlData)
    {
        cameraExecuter.execute(()->
                {
                    // The value is parsed before the type is checked, so it is parsed even for
                    // "reset", which does not use it.
                    float value= Utilities.getFloatValue(cameraControlData.getValue());
                    // This comparison is case-sensitive and happens before the lowercase switches;
                    // a type such as "Reset" matches no case below and does nothing.
                    if (cameraControlData.getType().equals("reset")) {
                        reset();
                        return;
                    }

                    // A false flag selects relative moves and true selects absolute positions; any
                    // type other than zoom, pan or tilt matches no case and nothing is called.
                    if(cameraControlData.isAbsolute()==false) {
                        switch (cameraControlData.getType().toLowerCase())
                        {
                            case "zoom":
                                zoomRelative(value);
                                break;
                            case "pan":
                                panRelative(value);
                            break;
                            case "tilt":
                                tiltRelative(value);
                                break;
                        }

                    } else {
                        switch (cameraControlData.getType().toLowerCase())
                        {
                            case "zoom":
                                zoomAbsolute(value);
                                break;
                            case "pan":
                                panAbsolute(value);
                                break;
                            case "tilt":
                                tiltAbsolute(value);
                                break;
                        }
                    }
                });

    }

    private void storeCapailitiesForFutureUse(CameraDeviceCapability cameraDeviceCapability)
    {
        // The capabilities are serialized to JSON with the shared Gson instance before being
        // saved.
        String json= Constants.GSON.toJson(cameraDeviceCapability);
if(context!=null)
{
    WebRTCInterface.printConsolMessage(TAG, "Storing camera capabilities : " + json);
    PreferenceManager.getAppPrefrerence(context)
            .writeStringData(context.getString(R.string.key_camera_capabilities), json);
}
else{
    WebRTCInterface.printConsolError(TAG,"storeCapailitiesForFutureUse failed context is null");
}

    }
    private CameraDeviceCapability createCameraCapability(int capabilities)
    {
        CameraDeviceCapability cameraDeviceCapability=new CameraDeviceCapability();
        // Each set bit enables one axis: a mask of 5 (binary 101) sets pan and zoom and leaves
        // tilt unset.
        if((capabilities& 1)==1)//bit 0 for pan
        {
            cameraDeviceCapability.setPan(true);
        }

        if((capabilities &2)==2) //bit 1 for tilt
        {
            cameraDeviceCapability.setTilt(true);
        }

        if((capabilities &4)==4) //bit 2 for zoom
        {
            cameraDeviceCapability.setZoom(true);
        }
        return cameraDeviceCapability;
    }


    /**
     * executeCameraFunction ignores the int results of these native calls.
     */
    private  native int  tiltAbsolute( float  value);
    private  native int  tiltRelative( float  value);
    private  native int  panRelative( float  value);
    private  native int  zoomAbsolute( float  value);
    private  native int  zoomRelative( float  value);
    private  native int  getCameraCapabilities();

    private native int panAbsolute( float value );
     private  native int test();
    private  native int initDevice();
    private native  void reset();


}
