package net.jalnero.smgt.sae.router.diameter;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Instances of the class are used to generate new ids.
 *
 */
public class IdGenerator {
    private static LogWriter LOG = LogWriter.getLogWriter ("AAAExtIntfIDGenerator",
                                                           (byte) 50);

  //--------------------------- instance variables ---------------------------

  private long counter;

  //--------------------------- public methods ------------------------------

  public synchronized Long nextId() {
    // Increments under the lock, so concurrent callers never get the same value.
    return new Long(counter++);
  }

  /**
   * Hands out the next id as a decimal string.
   */
  public synchronized String generateId() {
    return Long.toString(counter++);
  }

  /**
   * Moves the counter past an id seen elsewhere: syncing "41" makes the next id "42". Lower ids
   * are ignored, and non-numeric ids are logged and dropped.
   */
  public synchronized void syncId (String id) {
    try {
      long idNum = Long.parseLong (id);
      if ( idNum >= counter )
        counter = idNum + 1;
    } catch (NumberFormatException ex) {
      LOG.println ("failed sync id request: " + id );
    }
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
