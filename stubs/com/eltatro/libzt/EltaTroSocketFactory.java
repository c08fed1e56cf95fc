/*
 * Stand-in for the socket factory of the ZeroTier library the app carries under this name
 * (libzt; its sockets run in native code on Android only): there is no ZeroTier network on this
 * host, so it makes ordinary TCP sockets, which reach the box where the host's own network does.
 */
package com.eltatro.libzt;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class EltaTroSocketFactory extends SocketFactory {
    private final boolean ipv6;

    /** ipv6: whether the virtual network's IPv6 addresses are preferred (no difference here). */
    public EltaTroSocketFactory(boolean ipv6) {
        this.ipv6 = ipv6;
    }

    public boolean isIpv6() {
        return ipv6;
    }

    @Override
    public Socket createSocket() {
        return new Socket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return new Socket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return new Socket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return new Socket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return new Socket(address, port, localAddress, localPort);
    }
}
