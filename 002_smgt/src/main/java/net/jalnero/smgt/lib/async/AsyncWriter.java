package net.jalnero.smgt.lib.async;

/** Called on the IO thread when a handle's channel is writable. */
public interface AsyncWriter {
    void writeHandle(AsyncHandle handle);
}
