package net.jalnero.smgt.sae.radius;

import java.util.LinkedList;

/**
 * A bounded queue implemented as a LinkedList with
 * a finite capacity.
 */
public class BoundedQueue extends LinkedList {
  /** Capacity of the queue. */
  private int capacity;

  /** Gets the queue capacity. */
  public int getCapacity() {
    // Defaults to 0, and the list does not enforce it. RadiusQueue.enqueue compares size against
    // it before adding.
    return capacity;
  }

  /** Sets the queue capacity. */
  public void setCapacity(int capacity) {
    this.capacity = capacity;
  }
}
