package net.jalnero.smgt.lib.des;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * This is the glue that gives the Front DES to the Initial Context Factory such that
 * the client can get a context to work with.
 *
 */
public class DESInitialContextFactory implements InitialContextFactory {
    
    /**
     * Every call builds a new DESContext on the ConnectionManager that init returns for env.
     */
    public Context getInitialContext(Hashtable env) throws NamingException {

        ConnectionManager connmgr = ConnectionManager.init(env);
        return new DESContext(connmgr);
        
    }
    
}
