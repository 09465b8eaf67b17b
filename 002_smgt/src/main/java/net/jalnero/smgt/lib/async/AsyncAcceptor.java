package net.jalnero.smgt.lib.async;

/** Called on the IO thread when a listening handle has a connection to accept. */
public interface AsyncAcceptor {
    void acceptHandle(AsyncHandle handle);
}
