package net.jalnero.smgt.sae.plugin;

/**
 * The <CODE>SyncPluginEventListener</CODE> interface extends the
 * PluginEventListener interface to receive synchronization
 * notifications.
 *
 */
public interface SyncPluginEventListener
  extends PluginEventListener {

  /**
   * Restart notification method.
   * @param sessionInfo the restart information
   */
  public void restart(String sessionInfo);

  /**
   * Restart completion notification method.
   * @param sessionInfo the restart information
   * @param successful whether the restart succeeded
   */
  public void restartComplete(String sessionInfo, boolean successful);

  /**
   * Stop notification method.
   * @param sessionInfo the stop information
   */
  public void stop(String sessionInfo);


}
