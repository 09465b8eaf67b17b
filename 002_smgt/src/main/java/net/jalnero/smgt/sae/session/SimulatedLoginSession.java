package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;

public class SimulatedLoginSession extends LoginRequest {

	/**
	 * The classification context of the simulated login.
	 */
	private UCCImpl classificationContext;

    /**
     *	Rethrows the exception for interface logins; otherwise defers to
     *	the superclass.
     */
    protected void startUnauthSession(SapLciBinding lci,UserClassificationContext ucc, SessionException e) throws SessionException {
		// The login type must be non-null; "INTF" makes the original exception propagate.
		String type = classificationContext.getLoginType();
    	if ( type.equals("INTF") )
    		throw (e);
    	else
			super.startUnauthSession(lci, ucc, e);
	}
	/**
	 * Creates a simulated login that keeps the default session timeout.
	 */
	public SimulatedLoginSession(String loginName, SapLciBinding lci) {
		// -1 tells the other constructor to leave the timeout unset.
		this(loginName, lci, -1 );
	}
	
	public SimulatedLoginSession(String loginName, SapLciBinding lci, int sessionTimeout) {
    	
		if (debugLog.isActive())
    		debugLog.println("Creating simulated login request (" +
    						 loginName + ", " + lci + ')');
		
		// Create a classification context for the simulated login.
		this.classificationContext = new UCCImpl(loginName, lci);

		// -1 keeps the default session timeout
		if (sessionTimeout != -1 )
			classificationContext.setSessionTimeout( sessionTimeout );
		
	}

	/**
	 * Returns the in-memory classification context.
	 */
	public UserClassificationContext getClassificationContext() {
		// Always returns the same instance, so changes to it affect this login.
		return classificationContext;
	}
}
