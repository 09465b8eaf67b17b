/*
 * Guards directory operations against lock-ups with a watchdog timer. monitor schedules a task on
 * one shared daemon Timer that, unless cancelled first, either closes a DirContext or interrupts a
 * thread, then logs an error. The returned TimerTask lets the caller cancel the watchdog once the
 * operation ends. The delay is the operation's time limit plus a fixed 90-second margin.
 * getInstance creates the single guard lazily under a lock on the class object.
 */
package net.jalnero.smgt.lib.des;

import java.util.Timer;
import java.util.TimerTask;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

public class LdapOperationGuard {

    private static DESLogger logger  = new DESLogger("DESQueryMonitor");

    private static int TIMEOUT = 90000;
    private static int DEFAULTTIMELIMIT = 15000;

    /**
     * volatile so a thread that sees a non-null instance outside the lock also sees it fully
     * constructed.
     */
    private static volatile LdapOperationGuard instance = null;
    /**
     * A daemon timer thread, so pending watchdogs do not keep the JVM running.
     */
    private Timer monitorTimer = new Timer(true);

    static Class lockClass;
    public static LdapOperationGuard getInstance(){
        if ( instance == null ){
            Class lockClass = LdapOperationGuard.lockClass;
            if (lockClass == null) {
                // Class.forName on the array type name followed by getComponentType yields the
                // LdapOperationGuard class itself, which is cached and used as the creation lock.
                LdapOperationGuard.lockClass = lockClass = loadClass("[Lnet.jalnero.smgt.lib.des.LdapOperationGuard;", false);
            }
            synchronized(lockClass)
            {   if ( instance == null ){
                    instance = new LdapOperationGuard();
                }
            }
        }
        return instance;
    }

    public TimerTask monitor(DirContext context, int timeLimit) {
        // Zero falls back to 15 seconds, so the task fires after 15000 + 90000 = 105000 ms.
        if (timeLimit == 0) {
            timeLimit = DEFAULTTIMELIMIT;
        }
        QueryWatchDog watchDog = new QueryWatchDog(context);
        // Schedule the timer task to go off on a set time.
        monitorTimer.schedule(watchDog, timeLimit + TIMEOUT);
        return watchDog;
    }


    public TimerTask monitor(Thread thread, String spUrl, int timeLimit) {
        if(timeLimit == 0 ){
            timeLimit = DEFAULTTIMELIMIT;
        }
        BindWatchDog bindWatchDog = new BindWatchDog(thread, spUrl);
        // Schedule the timer task to go off on a set time.
        monitorTimer.schedule(bindWatchDog, timeLimit + TIMEOUT);
        return bindWatchDog;
    }


    /**
     * With resolve false the component type is returned, so a caller must pass an array type name.
     */
    static Class loadClass(String name, boolean resolve) {
        try {
            Class newClass = Class.forName(name);
            if (!resolve) {
                newClass = newClass.getComponentType();
            }
            return newClass;
        } catch (ClassNotFoundException e) {
            String message = e.getMessage();
            throw new NoClassDefFoundError(message);
        }
    }

    private LdapOperationGuard() {
    	
    }



    private static class QueryWatchDog extends TimerTask {
        DirContext ctx;

        public void run() {
            String provider ;
            // If reading the environment or closing fails, only the exception is logged and the
            // context may stay open.
            try {
                provider = (String)ctx.getEnvironment().get(Context.PROVIDER_URL);
                ctx.close();
                logger.println(DESLogger.ERROR,
                               "Lockup operation on  " + provider + " was detected. Please check your directory.");
            } catch (NamingException e) {
                logger.println(DESLogger.ERROR,
                               "Ldap operation was locked and unable to recover due to exception: " + e);
            }
        }

        public QueryWatchDog(DirContext ctx){
            this.ctx = ctx;
        }
    }

    private static class BindWatchDog extends TimerTask {
        Thread thread;
        String spUrl;
        public void run() {
            // Interrupting only flags the blocked thread; the thread is not stopped directly.
            thread.interrupt();
            logger.println(DESLogger.ERROR,
                           "Connecting to directory " + spUrl + " was locked up. Please check your directory.");
        }

        public BindWatchDog(Thread thread, String spUrl){
            this.thread = thread;
            this.spUrl = spUrl;
        }
    }
}
