package net.jalnero.smgt.lib.async;

/** Called on the IO thread when a handle's channel is readable. */
public interface AsyncReader {
    void readHandle(AsyncHandle handle);
}
