/*
 * Wraps the platform's default HTTPS socket factory so that each socket it creates has TLSv1,
 * TLSv1.1 and TLSv1.2 enabled. Each createSocket overload forwards to the delegate and passes the
 * result through enableTls. Cipher suite queries go straight to the delegate.
 */
package com.zenlalio.yljt.addgame;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * The enabled set is replaced by exactly these three versions, so any other protocol the
     * delegate would have enabled is turned off.
     */
    static final private String[] TLS_VERSIONS = {"TLSv1", "TLSv1.1", "TLSv1.2"};

    /**
     * The delegate is captured once per instance, when the factory is constructed.
     */
    final SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the SSL
        // socket also closes the underlying one.
        Socket sock = delegate.createSocket(socket, host, port, autoClose);
        return enableTls(sock);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket sock = delegate.createSocket(host, port);
        return enableTls(sock);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        Socket sock = delegate.createSocket(host,port,localHost,localPort);
        return enableTls(sock);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket sock =  delegate.createSocket(host, port);
        return enableTls(sock);
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        Socket sock = delegate.createSocket(address,port,localAddress,localPort);
        return enableTls(sock);
    }

    /**
     * Sockets that are not SSLSockets are returned unchanged. setEnabledProtocols throws
     * IllegalArgumentException if the platform does not support one of the listed versions.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket){
            ((SSLSocket) socket).setEnabledProtocols(TLS_VERSIONS);
        }
        return socket;
    }
}
