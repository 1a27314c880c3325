/*
 * Owns the static Kryonet server, hands the string form of each received object to the
 * SocketEventHandler, and sends ECPProtocol messages back to clients. Incoming handling and both
 * send methods share one single-thread executor, so they run one at a time in submission order.
 * Outgoing data is encrypted per device with the key stored under "<uid>-private-key", except for
 * types containing "auth". The server reference is static, so getTcpServer returns whatever the
 * last startServer created.
 */
package com.v2.remote.socket;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.jalronex.webrtc.mcu.peerconnection.WebRTCInterface;
import com.v2.entity.Device;
import com.v2.entity.ECPProtocol;
import com.v2.remote.RemoteControllingManager;
import com.v2.security.SecurityManager;
import com.v2.util.Constants;
import com.v2.util.Utilities;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TCPServerInterface extends Listener.ReflectionListener {

    private static String TAG = "TCPServerInterface";
    /**
     * Used for both the write buffer and the object buffer: 3,000,000 bytes each.
     */
    private static int SOCKET_BUFFER_SIZE = 3000000;
    private RemoteControllingManager remoteControllingManager = null;
    private static Server tcpServer = null;
    /**
     * Static and shared by all instances, so received messages and sends from any instance are
     * serialized on one thread.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();

    public static Server getTcpServer() {
        return tcpServer;
    }

    public TCPServerInterface(RemoteControllingManager controllingManager) {
        this.remoteControllingManager = controllingManager;

    }


    /**
     * The listener is added and the server thread started before bind. A bind IOException is only
     * printed, leaving tcpServer set.
     */
    public void startServer(int port) {
        WebRTCInterface.printConsolMessage(TAG, "creating server ...");
        tcpServer = new Server(SOCKET_BUFFER_SIZE, SOCKET_BUFFER_SIZE);
        tcpServer.addListener(this);
        tcpServer.start();
        try {
            tcpServer.bind(port);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops, then disposes, the server; tcpServer keeps its reference afterwards.
     */
    public void stopServer() {
        WebRTCInterface.printConsolMessage(TAG, "stoping server ...");
        if (tcpServer != null) {
            tcpServer.stop();
            try {
                tcpServer.dispose();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void received(final Connection connection, final Object object) {
        // super dispatches the object by reflection; the string form is then queued so
        // handleMessageFromClient calls never overlap.
        super.received(connection, object);
        final SocketEventHandler socketEventHandler = remoteControllingManager.getSocketEventHandler();
        if (socketEventHandler != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    socketEventHandler.handleMessageFromClient(connection, object.toString());
                }
            });

        } else
            WebRTCInterface.printConsolMessage(TAG, "ping ... ");
    }

    @Override
    public void connected(Connection connection) {
        super.connected(connection);
        WebRTCInterface.printConsolMessage(TAG, "New client connected" + connection.getID());

    }

    @Override
    public void disconnected(final Connection connection) {
        super.disconnected(connection);
        // Runs on Kryonet's thread, not the executor; handleDisconnect is synchronized against
        // handleAuth.
        SocketEventHandler socketEventHandler = remoteControllingManager.getSocketEventHandler();
        if (socketEventHandler != null) {
            socketEventHandler.handleDisconnect(connection);
        } else
            WebRTCInterface.printConsolMessage(TAG, "socketEventHandler is null ");

        WebRTCInterface.printConsolMessage(TAG, "Client disconnected " + connection.getID());


    }

    /**
     * Broadcasts to every uid-keyed device. One ECPProtocol is reused and its data overwritten per
     * device. For clients A and B with keys kA and kB, A gets plain data encrypted with kA and B
     * gets it encrypted with kB, because plainData was saved before the loop.
     */
    public synchronized void sendMessageToRemoteClient(final ECPProtocol ecpProtocol) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (tcpServer != null) {
                    SocketEventHandler socketEventHandler = remoteControllingManager.getSocketEventHandler();
                    if (socketEventHandler != null) {
                        // each client gets the original data encrypted with its own key
                        String plainData = ecpProtocol.getData();
                        for (Map.Entry<String, Device> entry : socketEventHandler.getAuthClientMap().entrySet()) {
                            Device device = entry.getValue();
                            int id = Utilities.getIntegerValue(device.getId());
                            String privateKeyCode = device.getDevice_uuid() + "-private-key";
                            String privateKey = socketEventHandler.readPrivateKey(privateKeyCode);
                            String encryptedData = SecurityManager.encryptMessage(plainData, privateKey);
                            WebRTCInterface.printConsolMessage(TAG, "Communication between ECP <-> EMC before encryp");
                            ecpProtocol.setData(encryptedData);
                            String data = Constants.GSON.toJson(ecpProtocol);
                            tcpServer.sendToTCP(id, data);
                            WebRTCInterface.printConsolMessage(TAG, "Communication between ECP <-> EMC after  " + data);
                        }
                    }
                } else
                    WebRTCInterface.printConsolError(TAG, "tcpServer is null");
            }
        });
    }


    /**
     * Types containing "auth", such as "authsucces" and "authfailed", are sent in plain text.
     * Others are encrypted with the key of the target device's uid. The connection id comes from
     * the device id.
     */
    public synchronized void sendMessageToRemoteClient(final Device device, final ECPProtocol ecpProtocol) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (tcpServer != null) {
                    if (!ecpProtocol.getType().contains("auth")) {
                        String privateKeyCode = device.getDevice_uuid() + "-private-key";
                        SocketEventHandler socketEventHandler = remoteControllingManager.getSocketEventHandler();
                        if (socketEventHandler != null) {
                            String privateKey = socketEventHandler.readPrivateKey(privateKeyCode);
                            String encryptedData = SecurityManager.encryptMessage(ecpProtocol.getData(), privateKey);
                            ecpProtocol.setData(encryptedData);
                        }
                    }

                    int id = Utilities.getIntegerValue(device.getId());
                    String data = Constants.GSON.toJson(ecpProtocol);
                    tcpServer.sendToTCP(id, data);
                    WebRTCInterface.printConsolMessage(TAG, "Communication between ECP <-> EMC " + data);
                } else
                    WebRTCInterface.printConsolError(TAG, "tcpServer is null");
            }
        });
    }

    /**
     * Sends the given message to one device. Encryption applies unless its type contains "auth".
     * Closing the connection is left to the client.
     */
    public void disconnectControlDevice(Device device, ECPProtocol ecpProtocol) {
        if (device != null) {
            sendMessageToRemoteClient(device, ecpProtocol);
            WebRTCInterface.printConsolError(TAG, "disconnect message sent to connection  " + device.getName());
        } else
            WebRTCInterface.printConsolError(TAG, "selected device is null");
    }

}
