package net.jalnero.smgt.ssr.client;

import java.util.Map;

/**
 * Stand-in for the SSR client library: a connection to the register, reading and writing the
 * attributes it was created for.
 */
public class SSRClient {

    private final SessionView view;
    private int timeout;
    private boolean closed;

    public SSRClient(Map store, String[] attributeNames) {
        view = new SessionView(store, attributeNames);
    }

    public void setClientTimeout(int millis) { timeout = millis; }

    public SessionView getSessionView() throws SSRException {
        if (closed)
            throw new SSRException("Client closed");
        return view;
    }

    public void close() { closed = true; }
}
