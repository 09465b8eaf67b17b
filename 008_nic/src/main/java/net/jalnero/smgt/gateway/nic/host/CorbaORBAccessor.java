/*
 * Holds one process-wide CORBA ORB behind static synchronized methods. Callers first call
 * initialize to store the arguments and properties. The first getORB then creates the ORB from
 * them and, if asked, starts a thread that runs it. shutdown destroys the ORB and clears the flag,
 * so the accessor can be initialized again.
 */
package net.jalnero.smgt.gateway.nic.host;

import java.util.Properties;

import org.omg.CORBA.ORB;

public final class CorbaORBAccessor {
   private static ORB theORB;
   private static String[] args;
   private static boolean isIntialized;
   private static boolean runORB;
   private static Properties props;


   /**
    * Only the first call after startup or after shutdown takes effect. Later calls keep the stored
    * arguments, even if those calls pass different values.
    */
   public final static synchronized void initialize(String[] aArgs,Properties aProps,final boolean runORBThread) {
      if (isIntialized)
         return;
      args = aArgs;
      props = aProps;
      runORB = runORBThread;
      isIntialized = true;
   }

   //creates and returns the ORB object
   public final static synchronized ORB getORB() {
      if (theORB == null) {
         if (!isIntialized)
            throw new IllegalStateException("ORB wrapper is not yet initialized.");
         // The ORB is created lazily here, not in initialize, so it uses the arguments and
         // properties stored by the first initialize.
         theORB = ORB.init(args, props);
         // ORB.run blocks until the ORB shuts down, so it runs on its own thread to keep getORB
         // from blocking the caller.
         if (runORB) {
            // A local final copy is needed for the anonymous thread to capture the ORB.
            final ORB orb = theORB;
            (new Thread() {
               public final void run() {
                  orb.run();
               }
            }).start();
         }
      }
      return theORB;
   }

   public final static synchronized boolean isORBIntialized() {
      boolean retVal = false;
      if (theORB != null)
         retVal = true;
      return retVal;
   }

   public final static synchronized void shutdown() {
      if (theORB != null) {
         // Passing false does not wait for requests in progress to finish. After destroy, clearing
         // the field lets a later getORB build a fresh ORB.
         theORB.shutdown(false);
         theORB.destroy();
         theORB = null;
      }
      // Resetting the flag lets the next initialize store new arguments before the ORB is created
      // again.
      isIntialized = false;
   }

   //prevents creating an object of this class
   private CorbaORBAccessor() {
   }
}
