package net.jalnero.smgt.sae.plugin;

/**
 * The <CODE>SynchronizationFailed</CODE> class is thrown when the
 * synchronization of an event to the synchronized plug-in fails.
 * 
 */
public class SynchronizationFailed
  extends Exception {

  /**
   * Creates a new SynchronizationFailed object.
   *
   * @param message the reason of failure
   */
  public SynchronizationFailed(String message) {
    // The message shows in the error log through toString when a sync start fails.
    super(message);
  }
}
