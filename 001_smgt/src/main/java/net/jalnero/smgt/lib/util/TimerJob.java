package net.jalnero.smgt.lib.util;

import EDU.oswego.cs.dl.util.concurrent.Executor;

import java.util.TimerTask;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * The TimerJob is a structure that allows a Runnable and an Executor
 * to be scheduled executed later.
 *
 */
public class TimerJob extends TimerTask {

    //generated logging objects
    private static LogWriter errorLog = LogWriter.getLogWriter( "TimerJob", (byte) 50 );

    private Runnable theJob;
    private Executor theExecutor;

    public void setJob(Runnable r) {
      theJob = r;
    }

    /**
     * This is synchronized so that the cancel() method will not
     * interrupt us in any way.
     *
     */
    public synchronized void run() {
      if ( ( theExecutor == null ) || ( theJob == null ) ) {
        return;
      }

      try {
        theExecutor.execute(theJob);
      } catch ( InterruptedException e ) {
        //The job is responsible for repairing any thread state.  The executor
        //is naive.  So, just log it.
          errorLog.println("TimerJob[" + theJob + "] interrupted: " + e);
      }

    }

    public synchronized boolean cancel() {
      theExecutor = null;
      theJob      = null;
      return super.cancel();
    }

    public TimerJob( Executor anExecutor ) {
      super();
      theExecutor = anExecutor;
    }

    public TimerJob( Executor anExecutor, Runnable someJob ) {
      super();
      theExecutor = anExecutor;
      theJob      = someJob;
    }


}
