/*
 * Receives text messages from remote control clients over a Kryonet TCP server and reports their
 * state to a web page through JavaScript calls. A client first sends "auth". If a key is already
 * stored for its uid and its JWT decodes back to that uid, it is registered at once. Otherwise its
 * PIN is checked and a public key is parked in publicKeyMap until a later "channelopened" message
 * turns it into a stored private key and registers the device. "communication" messages are
 * decrypted with the uid's stored key, then sent on to the web page or to native camera control.
 * Disconnects remove map entries and notify the page.
 */
package com.v2.remote.socket;

import android.content.Context;

import com.ixlenor.webrtc.R;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Server;
import com.google.gson.JsonParser;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.v2.CameraPreviewInterface;
import com.v2.entity.AuthData;
import com.v2.entity.AuthFailure;
import com.v2.entity.CameraControlData;
import com.v2.entity.Device;
import com.v2.entity.ECPProtocol;
import com.v2.presence.CommunicationManager;
import com.v2.remote.RemoteControllingManager;
import com.v2.remote.cameracontroller.CamControlInterface;
import com.v2.security.SecurityManager;
import com.v2.util.Constants;
import com.v2.util.PreferenceManager;
import com.v2.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SocketEventHandler {

    private static String TAG = "SocketEventHandler";
    private Context context = null;
    private RemoteControllingManager remoteControllingManager = null;
    /**
     * Gets a device added on each registration, alongside authClientMap; getDevice searches it by
     * connection id.
     */
    List<Device> authenticatedClients = new ArrayList<>();
    /**
     * Keyed by device uuid, so each uid has one entry and a newer connection replaces an older
     * one.
     */
    HashMap<String, Device> authClientMap = new HashMap<>();
    /**
     * Holds public keys from a passed PIN check until channelopened arrives, keyed
     * "connectionId-uid", e.g. "7-abc" for connection 7 and uid "abc".
     */
    HashMap<String, String> publicKeyMap = new HashMap<>();
    private CameraPreviewInterface cameraPreviewInterface = null;
    private CamControlInterface camControlInterface = null;
    private Server server = null;

    public SocketEventHandler(Context context, RemoteControllingManager remoteControllingManager) {
        this.context = context;
        remoteControllingManager.getTcpServerInterface();
        // The server comes from TCPServerInterface's static field, so it is non-null only if
        // startServer ran before this constructor.
        this.server = TCPServerInterface.getTcpServer();
        this.remoteControllingManager = remoteControllingManager;
        this.cameraPreviewInterface = remoteControllingManager.getCameraPreviewInterface();
        // camControlInterface stays null unless this is the camera app.
        if (Constants.isCameraApp())
            this.camControlInterface = CamControlInterface.initCameraController(context);
    }


    public List<Device> getAuthenticatedClients() {
        return authenticatedClients;
    }

    public HashMap<String, Device> getAuthClientMap() {
        return authClientMap;
    }

    /**
     * Hides any visible preview first, then removes every entry whose stored id equals the closing
     * connection's id and notifies the page for each. Iterator.remove lets entries be dropped
     * while iterating.
     */
    public synchronized void handleDisconnect(Connection connection) {
        removePreview();
        Iterator<Map.Entry<String, Device>> iterator = authClientMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Device> entry = iterator.next();
            Device device = entry.getValue();
            if (Integer.parseInt(device.getId(), 10) == connection.getID()) {
                iterator.remove();
                fireDisconnectInfo(Constants.GSON.toJson(device));
                WebRTCInterface.printConsolError(TAG, "disoconnected  device " + device.getName());
            }
        }
    }

    /**
     * Sends the same "preview" command with value "0" that a client would send, so the preview
     * handler runs its normal hide path.
     */
    private void removePreview() {
        if (remoteControllingManager != null) {
            CameraPreviewInterface previewInterface = remoteControllingManager.getCameraPreviewInterface();
            if (previewInterface != null && previewInterface.isPreviewVisible()) {
                CameraControlData data = new CameraControlData();
                data.setType("preview");
                data.setValue("0");
                previewInterface.handleCameraPreivew(data);
            } else
                WebRTCInterface.printConsolMessage(TAG, "No preview is showing ... ");
        }
    }

    /**
     * Runs on TCPServerInterface's single executor thread, so calls arrive one at a time in the
     * order received. Unknown types are ignored. Any exception, including malformed JSON or a null
     * type in the switch, is caught and only logged.
     */
    public void handleMessageFromClient(Connection connection, String data) {
        try {
            WebRTCInterface.printConsolMessage(TAG, "Communication between ECP <-> EMC from Client" + data);
            ECPProtocol ecpProtocol = Constants.GSON.fromJson(data, ECPProtocol.class);
            switch (ecpProtocol.getType()) {
                case "auth":
                    handleAuth(connection, ecpProtocol);
                    break;
                case "channelopened":
                    // The stored key name "<uid>-private-key" is shared with handleAuth,
                    // processDisconnectData and TCPServerInterface's encryption.
                    String privateKeyCode = ecpProtocol.getUid() + "-private-key";
                    String deviceId = connection.getID() + "";
                    // Only the connection that passed the PIN under this uid opens its channel, once.
                    String publicKey = publicKeyMap.remove(deviceId + "-" + ecpProtocol.getUid());
                    // Without a parked key, this connection has not passed the PIN check for this
                    // uid, so the message is dropped. The remove above also makes a repeated
                    // channelopened a no-op.
                    if (publicKey == null)
                        break;
                    // Persisting the derived private key lets this uid take the keyed path in
                    // handleAuth on later connections, without a PIN.
                    String privateKey = SecurityManager.createPrivateKey(publicKey);
                    PreferenceManager.getAppPrefrerence(context).writeStringData(privateKeyCode, privateKey);
                    Device device = new Device();
                    device.setId(deviceId);
                    String uuid = ecpProtocol.getUid();
                    device.setDevice_uuid(uuid);
                    device.setName(ecpProtocol.getName());
                    if (authClientMap.containsKey(uuid))
                        authClientMap.remove(uuid);
                    // Replaces any earlier entry for the same uid, so the page sees the newest
                    // connection id.
                    authClientMap.put(uuid, device);
                    authenticatedClients.add(device);
                    // Only this PIN path tells the page controlConnected; the keyed path in
                    // handleAuth does not.
                    fireControlConnectedToWeb(Constants.GSON.toJson(device));
                    WebRTCInterface.printConsolMessage(TAG, "Channel Opened. Stored private key");
                    break;
                case "disconnect":
                    processDisconnectData(connection, ecpProtocol);
                    break;
                case "communication":
                    // Decryption uses the key stored for the sender's uid. The plaintext replaces
                    // the data before routing.
                    privateKeyCode = ecpProtocol.getUid() + "-private-key";
                    privateKey = readPrivateKey(privateKeyCode);
                    String decryptedData = SecurityManager.decryptMessage(ecpProtocol.getData(), privateKey);
                    ecpProtocol.setData(decryptedData);
                    WebRTCInterface.printConsolMessage(TAG, "Communication between ECP <-> EMC from Client Actual data " + decryptedData);
                    processCommunicationData(connection, ecpProtocol);
                    break;
            }
        } catch (Exception e) {
            WebRTCInterface.printConsolMessage(TAG, "ping.");
        }

    }


    /**
     * Clearing the stored key to "" and the uid's PIN marker to 0 forces the next auth from this
     * uid through the PIN check. Closing the connection then fires the listener's disconnected
     * callback and so handleDisconnect.
     */
    private void processDisconnectData(Connection connection, ECPProtocol ecpProtocol) {
        String uid = ecpProtocol.getUid();
        String privateKeyCode = uid + "-private-key";
        PreferenceManager.getAppPrefrerence(context).writeStringData(privateKeyCode, "");
        PreferenceManager.getAppPrefrerence(context).writeIntData(uid, 0);
        connection.close();
    }


    private void processCommunicationData(Connection connection, ECPProtocol ecpProtocol) {
        // Routes by the "to" field. Values other than "to_web" and "to_native" are ignored. A null
        // "to" throws, and handleMessageFromClient swallows it.
        if (ecpProtocol.getTo().equals("to_web")) {
            fireMessageFromControl(connection, ecpProtocol);
            WebRTCInterface.printConsolMessage(TAG, "Received message for camera WEB from controller :" + ecpProtocol.getData());
        } else if (ecpProtocol.getTo().equals("to_native"))
            handleCameraControlCommands(ecpProtocol);
    }

    private void handleCameraControlCommands(ECPProtocol ecpProtocol) {
        String data = ecpProtocol.getData();

        // "preview" goes to the preview interface only when one exists. Every other type goes to
        // camControlInterface, which is set only in the camera app.
        if (!data.isEmpty()) {
            CameraControlData controlData = Constants.GSON.fromJson(data, CameraControlData.class);
            String controlType = controlData.getType();
            if (controlType.equals("preview")) {
                if (cameraPreviewInterface != null)
                    cameraPreviewInterface.handleCameraPreivew(controlData);
            } else
                camControlInterface.executeCameraFunction(controlData);
        } else
            WebRTCInterface.printConsolError(TAG, "No command to control comera !");
    }

    /**
     * Synchronized with handleDisconnect, so map changes from auth and from disconnects do not
     * interleave.
     */
    private synchronized void handleAuth(Connection connection, ECPProtocol ecpProtocol) {
        String uid = ecpProtocol.getUid();
        String privateKeyCode = uid + "-private-key";
        String privateKey = PreferenceManager.getAppPrefrerence(context).readStringData(privateKeyCode);
        WebRTCInterface.printConsolMessage(TAG, "Private Key " + (privateKey.isEmpty() ? "not found" : "found"));
        // A paired control comes back with its uid signed by its key; anything else needs the PIN.
        if (privateKey.isEmpty() || !uid.equals(SecurityManager.readPublicKeyFromJwt(ecpProtocol.getData(), privateKey))) {
            // Here the JWT is read with the PIN, as a string, as its key, giving the public key
            // that channelopened later turns into a private key.
            String publicKey = SecurityManager.readPublicKeyFromJwt(ecpProtocol.getData(), ecpProtocol.getPin() + "");
            // The expected PIN comes from preferences, defaulting to 0. For example, client PIN
            // 1234 against stored 1234 passes. The uid is then recorded with 1234, the key is
            // parked, and an "authsucces" reply is sent whose data is a JWT made with "1234".
            int pin = PreferenceManager.getAppPrefrerence(context).readIntData(context.getString(R.string.cam_control_default_pin), 0);
            if (pin == ecpProtocol.getPin()) {
                PreferenceManager.getAppPrefrerence(context).writeIntData(uid, pin);
                Device device = new Device();
                device.setId(connection.getID() + "");
                device.setName(ecpProtocol.getName());
                publicKeyMap.put(connection.getID() + "-" + uid, publicKey);
                String deviceStr = Constants.GSON.toJson(device);
                String authData = createAuthData(pin + "");
                String jwtBody = SecurityManager.createConnectionJwt(authData, pin + "");
                ECPProtocol authSuccessProtocol = getProtocolInstance("authsucces", deviceStr);
                authSuccessProtocol.setPin(pin);
                authSuccessProtocol.setData(jwtBody);
                // The reply type contains "auth", so sendMessageToRemoteClient sends its data
                // unencrypted, which the client needs because it has no shared key yet.
                fireConnectedInfo(connection, authSuccessProtocol);
            } else {
                authFailed(connection);
            }
        } else {
            // Keyed path: the JWT matched the stored key, so the device is registered immediately
            // without a new key exchange.
            Device device = new Device();
            String deviceId = connection.getID() + "";
            String uuid = ecpProtocol.getUid();
            device.setId(deviceId);
            device.setDevice_uuid(uuid);
            device.setName(ecpProtocol.getName());
            if (authClientMap.containsKey(uuid))
                authClientMap.remove(uuid);
            authClientMap.put(uuid, device);
            authenticatedClients.add(device);
            fireConnectedInfo(connection, getProtocolInstance("authsucces", Constants.GSON.toJson(device)));
        }

    }

    /**
     * Wraps a secret from createPublicKey(pin) in AuthData JSON; createConnectionJwt then packs it
     * with the same pin.
     */
    private String createAuthData(String pin) {
        AuthData authData = new AuthData();
        String publicKeyStr = SecurityManager.createPublicKey(pin);
        authData.setSecret(publicKeyStr);
        return Constants.GSON.toJson(authData);
    }

    /**
     * Sends a readable failure payload, logs, and shows a toast on the web side. The connection
     * stays open for another attempt.
     */
    private void authFailed(Connection connection) {
        AuthFailure authFailure = new AuthFailure();
        authFailure.setType("authfailed");
        authFailure.setMessage("Please enter a valid PIN ! ");
        authFailed(connection, getProtocolInstance("authfailed", Constants.GSON.toJson(authFailure)));
        WebRTCInterface.printConsolError(TAG, "Not a valid connection ! Auth failed");
        Utilities.showWebToast("Authentication Failed !");
    }

    /**
     * Protected so TCPServerInterface can fetch per-device keys when encrypting outgoing data.
     */
    protected String readPrivateKey(String code) {
        return PreferenceManager.getAppPrefrerence(context).readStringData(code);
    }


    /**
     * Publishes every authClientMap value as a JSON array literal inside the script; the callback
     * only logs the result.
     */
    public synchronized void publishConnectedClientList() {
        List<Device> authClientList = new ArrayList<>(authClientMap.values());
        String json = Constants.GSON.toJson(authClientList);
        final String script = "$_APP.setControlList  (" + json + ");";

        CommunicationManager communicationManager = CommunicationManager.getInstance();
        if (communicationManager != null) {
            communicationManager.executeJavascript(script, (string) -> {
                WebRTCInterface.printConsolMessage(TAG, "setControlList funtion : " + script + "  result :" + string);
            });
        } else {
            WebRTCInterface.printConsolError(TAG, "setControlList 'communicationManager' is null");
        }
    }

    /**
     * Forces the type to "authfailed". Because it contains "auth", the payload goes out
     * unencrypted. Only the connection id chosen here routes the message.
     */
    private synchronized void authFailed(Connection connection, ECPProtocol ecpProtocol) {
        ecpProtocol.setType("authfailed");
        TCPServerInterface serverInterface = remoteControllingManager.getTcpServerInterface();
        if (serverInterface != null) {
            WebRTCInterface.printConsolError(TAG, " in 'authFailed' device sending data 3 " + ecpProtocol.getData() + "  connection id :" + connection.getID());
            Device device = new Device();
            device.setName(ecpProtocol.getName());
            device.setId(connection.getID() + "");
            device.setDevice_uuid(ecpProtocol.getUid());
            WebRTCInterface.printConsolError(TAG, " in 'authFailed'  Device device  " + ecpProtocol.getData() + "  connection id :" + connection.getID());
            serverInterface.sendMessageToRemoteClient(device, ecpProtocol);
        } else
            WebRTCInterface.printConsolError(TAG, " in 'authFailed' serverInterface is null ");
    }

    /**
     * The name and uid copied here are the camera's own, from getProtocolInstance; delivery uses
     * only the connection id.
     */
    private void fireConnectedInfo(Connection connection, ECPProtocol ecpProtocol) {

        TCPServerInterface serverInterface = remoteControllingManager.getTcpServerInterface();
        if (serverInterface != null) {
            Device device = new Device();
            device.setName(ecpProtocol.getName());
            device.setId(connection.getID() + "");
            device.setDevice_uuid(ecpProtocol.getUid());
            serverInterface.sendMessageToRemoteClient(device, ecpProtocol);
        }
    }


    /**
     * deviceStr is Gson JSON, so it is inserted directly as a JavaScript object literal.
     */
    private void fireControlConnectedToWeb(String deviceStr) {
        String script = "$_APP.controlConnected(" + deviceStr + ");";
        CommunicationManager communicationManager = CommunicationManager.getInstance();
        if (communicationManager != null) {
            communicationManager.executeJavascript(script, (string) -> {
                WebRTCInterface.printConsolMessage(TAG, "controlConnected  function : " + script + "  result :" + string);
            });
        } else
            WebRTCInterface.printConsolError(TAG, "controlConnected 'communicationManager' is null");
    }

    private void fireMessageFromControl(Connection connection, ECPProtocol ecpProtocol) {
        Device device = new Device();
        device.setId(connection.getID() + "");
        device.setDevice_uuid(ecpProtocol.getUid());
        device.setName(ecpProtocol.getName());
        String deviceStr = Constants.GSON.toJson(device);
        // Data is parsed and reserialized so the script gets a JSON literal; non-JSON data throws
        // and handleMessageFromClient swallows it.
        final String script = "$_APP.messageFromControl  (" + Constants.GSON.toJson(JsonParser.parseString(ecpProtocol.getData())) + "," + deviceStr + ");";
        CommunicationManager communicationManager = CommunicationManager.getInstance();
        if (communicationManager != null) {
            communicationManager.executeJavascript(script, (string) -> {
                WebRTCInterface.printConsolMessage(TAG, "messageFromControl  funtion : " + script + "  result :" + string);
            });
        } else
            WebRTCInterface.printConsolError(TAG, "messageFromControl  'communicationManager' is null");
    }


    /**
     * Called once per removed entry from handleDisconnect, with that device's JSON.
     */
    private void fireDisconnectInfo(String deviceStr) {
        String script = "$_APP.controlDisconnected (" + deviceStr + ");";
        CommunicationManager communicationManager = CommunicationManager.getInstance();
        if (communicationManager != null) {
            communicationManager.executeJavascript(script, (string) -> {
                WebRTCInterface.printConsolMessage(TAG, "controlDisconnected funtion : " + script + "  result :" + string);
            });
        } else
            WebRTCInterface.printConsolError(TAG, "controlDisconnected 'communicationManager' is null");
    }

    /**
     * Outgoing messages always carry the camera's own uid and name from preferences, not the
     * client's.
     */
    public synchronized ECPProtocol getProtocolInstance(String type, String data) {
        ECPProtocol ecpProtocol = new ECPProtocol();
        ecpProtocol.setUid(PreferenceManager.getAppPrefrerence(context).readStringData(context.getString(R.string.camera_default_uuid)));
        ecpProtocol.setType(type);
        ecpProtocol.setData(data);
        ecpProtocol.setName(PreferenceManager.getAppPrefrerence(context).readStringData(context.getString(R.string.camera_default_name)));
        return ecpProtocol;
    }

    /**
     * Linear search comparing numeric ids; returns null when no device has that connection id.
     */
    private Device getDevice(int id) {
        for (Device device : authenticatedClients) {
            int deviceId = Utilities.getIntegerValue(device.getId());
            if (id == deviceId)
                return device;
        }
        return null;
    }

}
