/*
 * Stand-in for the conference server (socket.io signalling and its REST endpoints). Runs in the
 * same JVM on 127.0.0.1: socket.io (io.socket:socket.io-server, Socket.IO v4 / Engine.IO v4) and
 * HTTP routes on one Jetty port. Each signalling service (MCU, P2P, ...) is registered as a
 * Service; a connection belongs to the first service that accepts the token of its handshake.
 * The same routes are served over https on a second port, with the key and self-signed certificate
 * for 127.0.0.1 in tls.p12 beside this file (PKCS12, password TLS_PASSWORD), which hosts trust.
 */
package conferenceserver;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoServerOptions;
import io.socket.engineio.server.EngineIoWebSocket;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.server.config.JettyWebSocketServletContainerInitializer;

public class ConferenceServer {

    /** One signalling service: MCU conference, P2P rooms, ... */
    public interface Service {
        /** True when the handshake token belongs to this service; the peer is then bound to it. */
        boolean accepts(Peer peer);
        void onConnect(Peer peer) throws Exception;
        void onEvent(Peer peer, String event, Object[] args) throws Exception;
        void onDisconnect(Peer peer) throws Exception;
    }

    /** An HTTP endpoint: answers a String (JSON / text), a byte[] (image) or null (404). */
    public interface Route {
        Object handle(String method, Map<String, String> params) throws Exception;
    }

    /** One connected socket.io client. */
    public static final class Peer {
        private final SocketIoSocket socket;
        public final Map<String, Object> data = new ConcurrentHashMap<>();
        Service service;

        Peer(SocketIoSocket socket) {
            this.socket = socket;
        }

        public String query(String key) {
            return socket.getInitialQuery().get(key);
        }

        public String id() {
            return socket.getId();
        }

        public void send(String event, Object... args) {
            socket.send(event, args);
        }

        public void disconnect() {
            socket.disconnect(true);
        }

        /** The protocol the endpoint joined with, named in its handshake query (h323 through a gateway); webrtc by default. */
        public String protocol() {
            return query("protocol") != null ? query("protocol") : "webrtc";
        }
    }

    /** The https port's key store and its password. */
    public static final String TLS_KEYSTORE = "stubs/conferenceserver/tls.p12", TLS_PASSWORD = "stand-in";

    private final Server jetty;
    private final EngineIoServer engineIo = new EngineIoServer(EngineIoServerOptions.newFromDefault());
    private final List<Service> services = new CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private int port;
    private int tlsPort;

    private ConferenceServer(int port) {
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        jetty.addConnector(connector);
        SslContextFactory.Server tls = new SslContextFactory.Server();
        tls.setKeyStorePath(TLS_KEYSTORE);
        tls.setKeyStorePassword(TLS_PASSWORD);
        ServerConnector secure = new ServerConnector(jetty, tls);
        secure.setHost("127.0.0.1");
        jetty.addConnector(secure);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                engineIo.handleRequest(req, resp);
            }
        }), "/socket.io/*");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                serveRoute(req, resp);
            }
        }), "/");
        JettyWebSocketServletContainerInitializer.configure(context, (servletContext, container) ->
                container.addMapping("/socket.io/*", (req, resp) -> new EngineSocket(req.getParameterMap(), req.getHeaders())));
        jetty.setHandler(context);

        SocketIoNamespace namespace = new SocketIoServer(engineIo).namespace("/");
        namespace.on("connection", args -> onConnection((SocketIoSocket) args[0]));
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static ConferenceServer start(int port) throws Exception {
        ConferenceServer server = new ConferenceServer(port);
        server.jetty.start();
        server.port = ((ServerConnector) server.jetty.getConnectors()[0]).getLocalPort();
        server.tlsPort = ((ServerConnector) server.jetty.getConnectors()[1]).getLocalPort();
        return server;
    }

    public int getPort() {
        return port;
    }

    /** The https port of the same routes. */
    public int getTlsPort() {
        return tlsPort;
    }

    /** Base URL of the socket.io endpoint and the HTTP routes, ending in '/'. */
    public String getUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void register(Service service) {
        services.add(service);
    }

    /**
     * Registers an HTTP endpoint at an exact path, e.g. "/participants". A later route at the same
     * path answers first and hands on to the earlier one when it has no answer (null).
     */
    public void route(String path, Route route) {
        routes.merge(path, route, (earlier, later) -> (method, params) -> {
            Object body = later.handle(method, params);
            return body != null ? body : earlier.handle(method, params);
        });
    }

    public void stop() throws Exception {
        jetty.stop();
        engineIo.shutdown();
    }

    private void onConnection(SocketIoSocket socket) {
        Peer peer = new Peer(socket);
        for (Service service : services) {
            if (service.accepts(peer)) {
                peer.service = service;
                break;
            }
        }
        if (peer.service == null) {
            peer.send("error", "unauthorized");
            peer.disconnect();
            return;
        }
        socket.registerAllEventListener((event, args) -> dispatch(() -> peer.service.onEvent(peer, event, args)));
        socket.on("disconnect", args -> dispatch(() -> peer.service.onDisconnect(peer)));
        dispatch(() -> peer.service.onConnect(peer));
    }

    private interface Task {
        void run() throws Exception;
    }

    /** Handlers run one at a time, so services need no locking of their own. */
    private synchronized void dispatch(Task task) {
        try {
            task.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void serveRoute(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Route route = routes.get(req.getRequestURI());
        Map<String, String> params = new HashMap<>();
        req.getParameterMap().forEach((k, v) -> params.put(k, v[0]));
        Object body = null;
        if (route != null) {
            try {
                synchronized (this) {
                    body = route.handle(req.getMethod(), params);
                }
            } catch (Exception e) {
                resp.sendError(500, e.toString());
                return;
            }
        }
        if (body == null) {
            resp.sendError(404);
        } else if (body instanceof byte[]) {
            resp.setContentType("image/png");
            resp.getOutputStream().write((byte[]) body);
        } else {
            resp.setContentType("application/json");
            resp.setCharacterEncoding("UTF-8");
            resp.getWriter().write(body.toString());
        }
    }

    /** Engine.IO transport over a Jetty WebSocket session. */
    private final class EngineSocket extends EngineIoWebSocket implements WebSocketListener {
        private final Map<String, String> query = new HashMap<>();
        private final Map<String, List<String>> headers;
        private Session session;

        EngineSocket(Map<String, List<String>> parameters, Map<String, List<String>> headers) {
            parameters.forEach((k, v) -> query.put(k, v.get(0)));
            this.headers = headers;
        }

        @Override
        public Map<String, String> getQuery() {
            return query;
        }

        @Override
        public Map<String, List<String>> getConnectionHeaders() {
            return headers;
        }

        @Override
        public void write(String message) throws IOException {
            session.getRemote().sendString(message);
        }

        @Override
        public void write(byte[] message) throws IOException {
            session.getRemote().sendBytes(ByteBuffer.wrap(message));
        }

        @Override
        public void close() {
            session.close();
        }

        @Override
        public void onWebSocketConnect(Session session) {
            this.session = session;
            engineIo.handleWebSocket(this);
        }

        @Override
        public void onWebSocketText(String message) {
            emit("message", message);
        }

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {
            byte[] message = new byte[len];
            System.arraycopy(payload, offset, message, 0, len);
            emit("message", (Object) message);
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            emit("close");
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            emit("error", "write error", cause.getMessage());
        }
    }
}
