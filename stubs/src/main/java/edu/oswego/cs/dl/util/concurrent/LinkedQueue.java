/*
 * Stand-in for the outside library edu.oswego.cs.dl.util.concurrent (lowercase package, no registry
 * serves it): only the members this project calls, handing on to java.util.concurrent.
 */
package edu.oswego.cs.dl.util.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An unbounded Channel on java.util.concurrent.LinkedBlockingQueue. */
public class LinkedQueue implements Channel {
    private final LinkedBlockingQueue<Object> q = new LinkedBlockingQueue<Object>();

    public void put(Object item) throws InterruptedException {
        if (item == null) throw new IllegalArgumentException();
        q.put(item);
    }

    public boolean offer(Object item, long msecs) throws InterruptedException {
        if (item == null) throw new IllegalArgumentException();
        return q.offer(item, Math.max(0, msecs), TimeUnit.MILLISECONDS);
    }

    public Object take() throws InterruptedException {
        return q.take();
    }

    public Object poll(long msecs) throws InterruptedException {
        return q.poll(Math.max(0, msecs), TimeUnit.MILLISECONDS);
    }

    public Object peek() {
        return q.peek();
    }

    public boolean isEmpty() {
        return q.isEmpty();
    }
}
