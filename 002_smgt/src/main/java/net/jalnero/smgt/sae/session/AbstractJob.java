/*
 * Base class for executor jobs: the final run() hands control to executeJob(), which each concrete
 * job implements, and it declares shared mode constants.
 */
package net.jalnero.smgt.sae.session;

public abstract class AbstractJob
    implements Runnable
{
  protected AbstractJob() {}

  public static final int MODE_UNSET = -1;
  public static final int MODE_NONE  = 0;
  public static final int MODE_ONE   = 1;
  public static final int MODE_TWO   = 2;
  public static final boolean FLAG_DISABLED = false;

  public final void run()
  {
    executeJob();
  }

  protected abstract void executeJob();
}
