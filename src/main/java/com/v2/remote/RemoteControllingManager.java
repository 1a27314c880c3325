/*
 * Wires up remote control of the camera for one Android activity. The constructor builds a camera
 * preview helper, a socket event handler and a TCP server interface, and gives each this manager
 * as a back-reference. Outgoing messages are built as ECPProtocol objects by the socket event
 * handler and passed to the TCP server interface, either without a device or addressed to one
 * device. Network service discovery goes through a NetworkDiscoveryManager that startNSDService
 * replaces on every call. Stop, pause and resume act only after a start; before that they just log
 * an error.
 */
package com.v2.remote;

import android.app.Activity;
import android.content.Context;

import com.ixlenor.webrtc.R;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.v2.CameraPreviewInterface;
import com.v2.entity.Device;
import com.v2.entity.ECPProtocol;
import com.v2.remote.nsd.NetworkDiscoveryManager;
import com.v2.remote.socket.SocketEventHandler;
import com.v2.remote.socket.TCPServerInterface;
import com.v2.util.PreferenceManager;

public class RemoteControllingManager {
    private static String TAG=RemoteControllingManager.class.getSimpleName();
    private NetworkDiscoveryManager networkDiscoveryManager=null;
    private TCPServerInterface tcpServerInterface=null;
    private SocketEventHandler socketEventHandler =null;
    CameraPreviewInterface cameraPreviewInterface=null;
    /**
     * Holds this same object, assigned in the constructor, and is the reference handed to the TCP
     * server and discovery manager.
     */
    private RemoteControllingManager remoteControllingManager=null;
    private Context context=null;

    public RemoteControllingManager(Context context) {
        this.context = context;
        // The cast means the context passed in must be an Activity, or construction throws
        // ClassCastException.
        cameraPreviewInterface=new CameraPreviewInterface((Activity) context);
        remoteControllingManager=this;
        socketEventHandler =new SocketEventHandler(context,this);
        // The handler is created first, so getSocketEventHandler already returns non-null if the
        // TCP server reads it while it is being constructed.
        tcpServerInterface=new TCPServerInterface(remoteControllingManager);
    }

    public TCPServerInterface getTcpServerInterface() {
        return tcpServerInterface;
    }

    public SocketEventHandler getSocketEventHandler() {
        return socketEventHandler;
    }

    public CameraPreviewInterface getCameraPreviewInterface() {
        return cameraPreviewInterface;
    }

    public void disconnectController(Device device)
    {
        if(tcpServerInterface!=null)
        {
            // Only tcpServerInterface is null-checked here because socketEventHandler is always
            // assigned in the constructor; both the message type and its value are "disconnect".
            ECPProtocol ecpProtocol=socketEventHandler.getProtocolInstance("disconnect","disconnect");
            tcpServerInterface.disconnectControlDevice(device,ecpProtocol);
        }

    }
    public void sendMessageToClient(String value,String from,String to)
    {
        if(socketEventHandler !=null)
        {
            // Builds a "communication" message whose payload is the raw value, then stamps sender
            // and recipient before sending.
            ECPProtocol ecpProtocol= socketEventHandler.getProtocolInstance("communication",value);
            ecpProtocol.setFrom(from);
            ecpProtocol.setTo(to);

            if(tcpServerInterface!=null)
            {
                // No device is given in this overload, so the TCP server interface decides which
                // connected clients receive it.
                tcpServerInterface.sendMessageToRemoteClient(ecpProtocol);
            }
            else {
                WebRTCInterface.printConsolError(TAG,"tcpServerInterface is null");
            }

        }
    }
    public void sendMessageToClient(Device device,String value,String from,String to)
    {
        if(socketEventHandler !=null)
        {
            ECPProtocol ecpProtocol= socketEventHandler.getProtocolInstance("communication",value);
            ecpProtocol.setFrom(from);
            ecpProtocol.setTo(to);
            // Same message as the overload above, but delivered to the one device passed in.
            tcpServerInterface.sendMessageToRemoteClient(device,ecpProtocol);
        }
    }

    public void publishConnectedClientList()
    {
        if(socketEventHandler != null)
        {
            socketEventHandler.publishConnectedClientList();
        }
    }
    public void  startNSDService(String devicename)
    {
        if(networkDiscoveryManager!=null)
        {
            // The previous discovery manager is unregistered before being replaced, so its
            // advertisement is not left registered alongside the new one.
            networkDiscoveryManager.stopNSDService();
        }
        // The device name is saved to preferences under the camera_default_name key before the
        // service is advertised with it.
        PreferenceManager.getAppPrefrerence(context).writeStringData(context.getString(R.string.camera_default_name),devicename);
        // A fresh discovery manager is built on every start and later becomes the target of stop,
        // pause and resume.
        networkDiscoveryManager=new NetworkDiscoveryManager(context,remoteControllingManager);
        networkDiscoveryManager.startNSDService(devicename);
    }

    public void stopNSDService()
    {
        if(networkDiscoveryManager!=null)
        {
            networkDiscoveryManager.stopNSDService();
        }
        else {
            WebRTCInterface.printConsolError(TAG,"startNSDService networkDiscoveryManager is 'null'");
        }
    }
    public void pauseNSDService()
    {
        if(networkDiscoveryManager!=null)
        {
            networkDiscoveryManager.pauseNSDService();
        }
        else {
            WebRTCInterface.printConsolError(TAG,"startNSDService networkDiscoveryManager is 'null'");
        }
    }
    public void resumeNSDService()
    {
        if(networkDiscoveryManager!=null)
        {
            networkDiscoveryManager.resumeNSDService();
        }
        else {
            WebRTCInterface.printConsolError(TAG,"startNSDService networkDiscoveryManager is 'null'");
        }
    }
}
