/*
 * Advertises this device on the local network as a "_ecp._tcp" DNS-SD service through Android's
 * NsdManager, named after the device and carrying the device UUID as an attribute. startNSDService
 * picks the port: it reuses one saved in preferences, or else finds a free port, saves it and
 * starts the TCP server on it. The manager registers itself as the listener, and each successful
 * registration creates a new four-digit pairing PIN, saves it and pushes it to the web layer as a
 * JavaScript call. Pause and stop both unregister the service, and resume registers the same
 * serviceInfo again, so startNSDService must run first.
 */
package com.v2.remote.nsd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.ixlenor.webrtc.R;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.v2.ApplicationActivity;
import com.v2.entity.ECPProtocol;
import com.v2.entity.PairingInfo;
import com.v2.presence.CommunicationManager;
import com.v2.remote.RemoteControllingManager;
import com.v2.remote.socket.TCPServerInterface;
import com.v2.util.Constants;
import com.v2.util.PreferenceManager;
import com.v2.util.Utilities;

import java.security.SecureRandom;
import java.util.Random;

public class NetworkDiscoveryManager implements NsdManager.RegistrationListener{
    private static String TAG=NetworkDiscoveryManager.class.getSimpleName();
    private NsdManager nsdManager=null;
    /**
     * Kept after start so resumeNSDService can register the same name, type, port and attribute
     * again.
     */
    NsdServiceInfo serviceInfo=null;
    private Context context=null;
    private RemoteControllingManager remoteControllingManager=null;
    /**
     * Set to a SecureRandom in the constructor and used only to pick pairing PINs.
     */
    private Random random =null;
    private TCPServerInterface tcpServerInterface=null;

    public NetworkDiscoveryManager(Context context, RemoteControllingManager remoteControllingManager) {
        random=new SecureRandom();
        this.context = context;
        this.remoteControllingManager = remoteControllingManager;
        WebRTCInterface.printConsolMessage(TAG,"NetworkDiscoveryManager contructor created");
    }

    public void startNSDService(String devicename)
    {
        serviceInfo = new NsdServiceInfo();
        // The name is subject to change based on conflicts
        // with other services advertised on the same network.
        serviceInfo.setServiceName(devicename);
        serviceInfo.setServiceType("_ecp._tcp");
        serviceInfo.setAttribute(ECPProtocol.KEY_CAMERA_DEVICE_UUID,ApplicationActivity.getDeviceID());
        // A result of 0 (the default) means no port has been saved yet.
        int defaulSocketPort=PreferenceManager.getAppPrefrerence(context).readIntData(context.getString(R.string.key_default_socket_port),0);
        // In the reuse branch ports[1] stays 0, and it is only logged.
        int [] ports=new int[]{0,0};
        if(defaulSocketPort >0)
        {
            ports[0]=defaulSocketPort;
            WebRTCInterface.printConsolMessage(TAG,"Reusing port "+defaulSocketPort);
        }
        else {
            // Only the first element of the returned array is used as the service and server port;
            // it is saved so later starts reuse it.
            ports=Utilities.findFreePort();
            PreferenceManager.getAppPrefrerence(context).writeIntData(context.getString(R.string.key_default_socket_port),ports[0]);
            WebRTCInterface.printConsolMessage(TAG,"saving new port to prefernce  "+ports[0]);
            // The TCP server is started only in this branch; when a saved port is reused, no
            // server is started here.
            tcpServerInterface=remoteControllingManager.getTcpServerInterface();

            if(tcpServerInterface!=null)
            {
                tcpServerInterface.startServer(ports[0]);
            }
            else{
                WebRTCInterface.printConsolError(TAG,"Server starting failed tcpServerInterface is null");
            }

        }

        WebRTCInterface.printConsolMessage(TAG,"Ports NSD : " + ports[0] + " Socket : " +ports[1]);
        // The advertised port is the same one saved for, or given to, the TCP server.
        serviceInfo.setPort(ports[0]);
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        // Registration is asynchronous; its outcome arrives through the RegistrationListener
        // callbacks below.
        nsdManager.registerService(
                serviceInfo, NsdManager.PROTOCOL_DNS_SD, this);
    }

    public  void pauseNSDService()
    {
        WebRTCInterface.printConsolMessage(TAG,"Pause NSD service");
        // Pausing unregisters exactly as stopping does, but nsdManager and serviceInfo are kept so
        // resume can register again.
        tearDownService();
    }

    public void resumeNSDService()
    {
        // nsdManager is set only by startNSDService, so resuming before any start only logs an
        // error.
        if(nsdManager!=null)
        {
            WebRTCInterface.printConsolMessage(TAG,"resumeNSDService NSD service");
            nsdManager.registerService(
                    serviceInfo, NsdManager.PROTOCOL_DNS_SD, this);
        }
        else {
            WebRTCInterface.printConsolError(TAG,"resumeNSDService failed nsdManager == null");
        }
    }
    public void stopNSDService()
    {
        WebRTCInterface.printConsolMessage(TAG,"stopNSDService NSD service");
        tearDownService();
    }

    @Override
    public void onRegistrationFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
        WebRTCInterface.printConsolError(TAG,"onRegistrationFailed  with code : "+errorCode);
    }

    @Override
    public void onUnregistrationFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
        WebRTCInterface.printConsolError(TAG,"NSD onUnregistrationFailed with code : "+errorCode);
    }

    @Override
    public void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {

        WebRTCInterface.printConsolMessage(TAG,"NSD onServiceRegistered ");
        PairingInfo pairingInfo=new PairingInfo();
        // Runs after every successful registration, including one triggered by resume, so each
        // registration replaces the previous PIN.
        pairingInfo.setPin(getPairingPin());
        firePairingInfo(Constants.GSON.toJson(pairingInfo));
    }

    @Override
    public void onServiceUnregistered(NsdServiceInfo nsdServiceInfo) {
        WebRTCInterface.printConsolMessage(TAG,"NSD onServiceUnregistered  ");
    }

    private void tearDownService() {
        if(nsdManager!=null)
        {
            WebRTCInterface.printConsolMessage(TAG,"tearDownService NSD service");
            nsdManager.unregisterService(this);
        }
        else {
            WebRTCInterface.printConsolError(TAG,"stearDownService NSD service nsdManager == null");
        }

    }

    private void  firePairingInfo(String message)
    {
        // The serialized PairingInfo JSON is spliced in directly as the object-literal argument of
        // $_APP.setPairingInfo.
        String jsCall= "$_APP.setPairingInfo("+message+");";
        CommunicationManager communicationManager=CommunicationManager.getInstance();
        if(communicationManager!=null)
        {
            communicationManager.executeJavascript(jsCall, (value)->{
                WebRTCInterface.printConsolMessage(TAG,"setPairingInfo funtion : "+jsCall+ "  result :"+value);
            });
        }
        else {
            WebRTCInterface.printConsolError(TAG,"setPairingInfo 'communicationManager' is null");
        }

    }

    private int getPairingPin()
    {
        // 1236 is used only when random is null, and the constructor always sets random.
        int pin=1236;
        if(random !=null)
        {
            // nextInt(8999) returns 0 to 8998, so the PIN falls in 1000 to 9998; a draw of 3500
            // gives 4500.
            pin=random.nextInt((8999))+1000;
        }
        else {
            WebRTCInterface.printConsolError(TAG,"getPairingPin 'random' is null");
        }
        WebRTCInterface.printConsolError(TAG,"getPairingPin  saving pin for future use");
        // The PIN is saved under the cam_control_default_pin key before it is returned and sent to
        // the page.
        PreferenceManager.getAppPrefrerence(context).writeIntData(context.getString(R.string.cam_control_default_pin),pin);
        return pin;
    }
}
