/*
 * Supplies TLS sockets by forwarding every SSLSocketFactory call to a delegate factory, which the
 * constructor builds once from a TLS SSLContext. Each IOException from the delegate is logged
 * before it is rethrown unchanged. getDefault hands out one shared instance created on its first
 * call. If the context cannot be built, the failure is logged and turned into a RuntimeException,
 * so an instance cannot exist without a delegate.
 */
package net.jalnero.smgt.lib.des;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * This JdbSSLSocketFactory is a wrapper to SSLSocketFactory. SSL server
 * certificates are verified with the platform's default trust managers.
 *
 */
public class JdbSSLSocketFactory extends SSLSocketFactory {

    private static LogWriter error = LogWriter.getLogWriter(
            JdbSSLSocketFactory.class.getSimpleName(), (byte) 50);

    /**
     * Set on the first getDefault call and kept for the life of the class; later calls return the
     * same object.
     */
    private static SocketFactory instance;
    /**
     * Assigned only in the constructor and never replaced, so every socket comes from the same
     * SSLContext.
     */
    private SSLSocketFactory delegate;

    public static SocketFactory getDefault() {
        if (instance == null) {
            instance = new JdbSSLSocketFactory();
        }
        return instance;
    }

    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    public Socket createSocket() throws IOException {
        try {
            return delegate.createSocket();
        } catch (IOException ioe) {
            // Unlike the other overloads, this one passes only the message to the logger, not the
            // exception itself.
            error.println(String.format("Failed to create socket due to %s", ioe.getMessage()));
            // Every overload logs and rethrows the original IOException, so callers catching
            // IOException see these failures with their cause.
            throw ioe;
        }
    }

    public Socket createSocket(Socket s, String host, int port,
                               boolean autoClose) throws IOException {
        try {
            return delegate.createSocket(s, host, port, autoClose);
        } catch (IOException ioe) {
            error.println(String.format("Failed to create socket due to %s", ioe.getMessage()),ioe);
            throw ioe;
        }
    }

    public Socket createSocket(String host, int port) throws IOException,
            UnknownHostException {
        try {
            return delegate.createSocket(host, port);
        } catch (IOException ioe) {
            error.println(String.format("Failed to create socket due to %s", ioe.getMessage()), ioe);
            throw ioe;
        }
    }

    public Socket createSocket(InetAddress address, int port)
            throws IOException {
        try {
            return delegate.createSocket(address, port);
        } catch (IOException ioe) {
            error.println(String.format("Failed to create socket due to %s", ioe.getMessage()),ioe);
            throw ioe;
        }
    }

    public Socket createSocket(String host, int port,
                               InetAddress localAddress, int localPort)
            throws IOException, UnknownHostException {
        try {
            return delegate.createSocket(host, port, localAddress, localPort);
        } catch (IOException ioe) {
            error.println(String.format("Failed to create socket due to %s", ioe.getMessage()),ioe);
            throw ioe;
        }
    }

    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort)
            throws IOException {
        try {
            return delegate.createSocket(address, port, localAddress, localPort);
        } catch (IOException ioe) {
            error.println(String.format("Failed to create socket due to %s", ioe.getMessage()),ioe);
            throw ioe;
        }
    }

    public JdbSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the installed provider's defaults,
            // so server certificates are checked against the default trust store.
            context.init(null, null, new SecureRandom());
            delegate = context.getSocketFactory();
        } catch (Exception e) {
            error.println(e.getMessage(), e);
            // Only the exception's toString is carried into the RuntimeException; the original
            // exception is not attached as its cause.
            throw new RuntimeException(e.toString());
        }
    }

}
