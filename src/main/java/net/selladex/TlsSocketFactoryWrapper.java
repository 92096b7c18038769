/*
 * An SSLSocketFactory that delegates socket creation to another factory and passes every socket it
 * makes through configureSocket before returning it. Each createSocket overload casts the
 * delegate's socket to SSLSocket, so a delegate that returns a plain Socket causes a
 * ClassCastException. Cipher suite queries are forwarded to the delegate unchanged.
 */
package net.selladex;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactoryWrapper extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    public TlsSocketFactoryWrapper(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public SSLSocket createSocket() throws IOException {
        // The unconnected socket also goes through configureSocket, so it is configured before any
        // later connect.
        return configureSocket((SSLSocket) delegate.createSocket());
    }

    @Override
    public SSLSocket createSocket(String host, int port) throws IOException {
        return configureSocket((SSLSocket) delegate.createSocket(host, port));
    }

    @Override
    public SSLSocket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return configureSocket((SSLSocket) delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public SSLSocket createSocket(InetAddress address, int port) throws IOException {
        return configureSocket((SSLSocket) delegate.createSocket(address, port));
    }

    @Override
    public SSLSocket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return configureSocket((SSLSocket) delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public SSLSocket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the existing socket s. autoClose is passed to the delegate, and under
        // the SSLSocketFactory contract it decides whether closing the returned socket also closes
        // s.
        return configureSocket((SSLSocket) delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    // Hook for subclasses; this base version always throws.
    protected SSLSocket configureSocket(SSLSocket socket) throws IOException {
        throw null;
    }
}
