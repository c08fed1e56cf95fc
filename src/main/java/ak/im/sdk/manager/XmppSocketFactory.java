/*
 * Supplies sockets for the XMPP connection: each socket comes from a delegate factory obtained
 * from HttpURLTools, except the no-argument form, which makes a plain Socket, and all get
 * keep-alive, no read timeout and Nagle's algorithm on. One shared instance is built lazily, and
 * the delegate is fixed by the address passed on the first call.
 */
package ak.im.sdk.manager;

import ak.im.utils.HttpURLTools;
import ak.im.utils.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Xmpp socket factory class，used to create xmpp's socket.
 */

public class XmppSocketFactory extends SocketFactory {
    /**
     * Last socket created; each createSocket call overwrites it.
     */
    private Socket socket;
    private static SocketFactory delegate;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile XmppSocketFactory instance;

    private static void configureSocket(Socket socket) throws IOException {
        socket.setKeepAlive(true);
        // 0 means reads block with no timeout; setTcpNoDelay(false) keeps Nagle's algorithm on.
        socket.setSoTimeout(0);
        socket.setTcpNoDelay(false);
    }

    /**
     * peerAddress is used only when the instance is first built; later calls return that instance
     * whatever address they pass.
     */
    public static XmppSocketFactory getInstance(String peerAddress) {
        if (instance == null) {
            synchronized (XmppSocketFactory.class) {
                if (instance == null) {
                    delegate = HttpURLTools.getSSLSocketFactory(peerAddress);
                    instance = new XmppSocketFactory();
                }
            }
        }
        return instance;
    }

    @Override
    public Socket createSocket() throws IOException {
        Log.w("XmppSocketFactory", "create null socket");
        // Unconnected socket made directly, not through the delegate; the caller must connect it.
        socket = new Socket();
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Log.w("XmppSocketFactory", "create socket " + host + ", " + port);
        socket = delegate.createSocket(host, port);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Log.w("XmppSocketFactory", "create socket " + host + ", " + port);
        socket = delegate.createSocket(host, port);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Log.w("XmppSocketFactory", "create socket " + host + ", " + port + ", " + localHost + ", " + localPort);
        socket = delegate.createSocket(host, port, localHost, localPort);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Log.w("XmppSocketFactory", "create socket " + address + ", " + port + ", " + localAddress + ", " + localPort);
        socket = delegate.createSocket(address, port, localAddress, localPort);
        configureSocket(socket);
        return socket;
    }
}
