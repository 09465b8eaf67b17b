package net.jalnero.smgt.sae.router.diameter;

/**
 * Instances of the class are used to generate new ids.
 *
 */
public class IdGenerator {

  //--------------------------- instance variables ---------------------------

  private long counter;

  //--------------------------- public methods ------------------------------

  public synchronized Long nextId() {
    // Increments under the lock, so concurrent callers never get the same value.
    return new Long(counter++);
  }

  //--------------------------- internal methods -------------------------

  private final void initCounter() {
    // Current time in millis shifted left 20 bits

    counter = (System.currentTimeMillis() << 20);
  }


  public IdGenerator() {
    initCounter();
  }
}
