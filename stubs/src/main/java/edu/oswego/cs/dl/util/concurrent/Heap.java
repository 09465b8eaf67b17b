/*
 * Stand-in for the outside library edu.oswego.cs.dl.util.concurrent (lowercase package, no registry
 * serves it): only the members this project calls, handing on to java.util.concurrent.
 */
package edu.oswego.cs.dl.util.concurrent;

import java.util.Comparator;
import java.util.PriorityQueue;

/** A priority queue, least element first by the given Comparator, on java.util.PriorityQueue. */
public class Heap {
    private final PriorityQueue<Object> pq;

    @SuppressWarnings("unchecked")
    public Heap(int capacity, Comparator cmp) {
        pq = new PriorityQueue<Object>(Math.max(1, capacity), cmp);
    }

    public synchronized void insert(Object x) {
        pq.add(x);
    }

    /** Removes and returns the least element, or null when empty. */
    public synchronized Object extract() {
        return pq.poll();
    }

    public synchronized Object peek() {
        return pq.peek();
    }

    public synchronized int size() {
        return pq.size();
    }
}
