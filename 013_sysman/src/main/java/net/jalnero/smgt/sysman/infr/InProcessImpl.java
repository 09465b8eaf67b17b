package net.jalnero.smgt.sysman.infr;

import net.jalnero.smgt.sysman.mi.InProcessPOA;

/*
 *  In-Process CORBA servant.  Operations are forwarded to corresponding
 *  entities in System Management
 */

public class InProcessImpl extends InProcessPOA
{
	/**
	 * The revision string is kept as a public static field, so it can be read at runtime.
	 */
	public static String revisionHeader =
	    "$Id: InProcessImpl.java,v 1.3 2001/01/24 18:49:05 devuser Exp $";

    public void registerAll() {
        SystemManagement.registerAll();
    }

    /**
     * Does nothing. A normal return is the whole reply.
     */
    public void ping() {
    }
}
