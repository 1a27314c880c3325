/*
 * Keeps one shared instance that owns a cached thread pool, so camera actions named by an enum
 * value run on pool threads and not on the caller's thread.
 */
package com.ixlenor.webrtc.lib;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Camera control executes separately from the UI thread
 */

public class CameraControllerInterface {

    private static final int CAMERA_OFFSET = 400;
    private static CameraControllerInterface cameraControllerInterface;
    /**
     * A cached pool reuses idle threads and starts new ones when all of them are busy.
     */
    Executor cameraExecuter = null;
    enum CameraFunction
    {
        ZOOM_IN,
        ZOOM_OUT,
        RESET_CAMERA,
        STOP_CAMERA,
        INIT_CAMERA,
    }
    private CameraControllerInterface()
    {
        cameraExecuter = Executors.newCachedThreadPool();
        cameraExecuter.execute(() -> {

        });
    }

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static CameraControllerInterface initCameraController()
    {
        if(cameraControllerInterface == null)
        {
            cameraControllerInterface = new CameraControllerInterface();
        }
        return cameraControllerInterface;
    }

    /**
     * Hands the request to the pool and returns at once; the branch for the given action is chosen
     * later on a pool thread.
     */
    public void executeCameraFuntion(CameraFunction cameraFunction)
    {
        cameraExecuter.execute(() -> {
            switch (cameraFunction)
            {
                case ZOOM_IN:
                    break;
                case ZOOM_OUT:
                    break;
                case RESET_CAMERA:
                    break;
                case STOP_CAMERA:
                    break;
                case INIT_CAMERA:
                    break;
            }
        });
    }
}
