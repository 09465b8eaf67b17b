package net.jalnero.smgt.sae.sessionStore;

import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigMgrFactory;
import net.jalnero.smgt.lib.logging.Log;

/**
 * Main class used to start SessionStoreFactory in its own JVM.
 */

public class SessionStoreMain {

    /**
     * Expects three arguments: bootstrap file, log file and config property prefix. Fewer throw
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {

        /**
         * Argument 1: Name of the bootstrap file.
         */
        String bootstrapFileName = args[0];

        /**
         * Argument2: Log file name to be used for the debugging and tracing
         * session store operations.
         */
        String logFile = args[1];

        /**
         * Arguemnt3: Configuration property prefix to be used in the bootstrap
         * file for the session store configuration.
         */
        String configPropsPrefix = args[2];
        
        // Set before the config manager is obtained.
        System.setProperty("Config.bootstrapFilename", bootstrapFileName);
        ConfigMgr cfgMgr = ConfigMgrFactory.getConfigMgr();
        Log.init(cfgMgr, logFile);
        SessionStoreFactory.init(cfgMgr.getConfig(configPropsPrefix));

        // Nothing notifies this lock, so the main thread waits forever while the store runs.
        Object o = new Object();
        synchronized(o) {
        	o.wait();
        }
    }

 
}
