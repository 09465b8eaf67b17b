package net.jalnero.smgt.sae.copspr.ber;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A pool of heap byte buffers for encoding: allocate hands out a cleared buffer of at least
 * the asked size (and at least the pool's buffer size), release takes it back.
 */
public class BufferPool {
    private final int bufferSize;
    private final int maxPooled;
    private final List free = new ArrayList();

    /**
     * @param bufferSize the least size of a buffer
     * @param initial buffers made at once
     * @param maxPooled buffers kept on release (0: no bound)
     * @param direct unused: the buffers carry arrays, which callers read
     */
    public BufferPool(int bufferSize, int initial, int maxPooled, boolean direct) {
        this.bufferSize = bufferSize;
        this.maxPooled = maxPooled;
        for (int i = 0; i < initial; i++) free.add(ByteBuffer.allocate(bufferSize));
    }

    public synchronized ByteBuffer allocate(int size) {
        for (int i = free.size() - 1; i >= 0; i--) {
            ByteBuffer b = (ByteBuffer) free.get(i);
            if (b.capacity() >= size) {
                free.remove(i);
                b.clear();
                return b;
            }
        }
        return ByteBuffer.allocate(Math.max(size, bufferSize));
    }

    public synchronized void release(ByteBuffer buffer) {
        if (buffer != null && (maxPooled <= 0 || free.size() < maxPooled)) free.add(buffer);
    }
}
