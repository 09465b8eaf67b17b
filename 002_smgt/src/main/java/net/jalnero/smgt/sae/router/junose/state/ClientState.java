package net.jalnero.smgt.sae.router.junose.state;

import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterInitException;
import net.jalnero.smgt.sae.router.junose.ClientInfo2;
import net.jalnero.smgt.sae.router.junose.JunoseJob;

/**
 * This defines the abstraction of a COPS Handle-Type context on the router.
 * A COPS Handle-Type context characterizes the Service Class Instance described
 * by a COPS Client-Type, Handle tuple.  
 * 
 */
 public abstract class ClientState {
	 
	 /**
	  * The ThreadLocal that will keep certain states about a COPS Client State during its execution.
	  */
	private static final ThreadLocal flagLocal = new ThreadLocal()
    {
        // Each thread starts with FALSE, so isFlagSet reads false on a thread that never called
        // setFlag.
        protected final Object initialValue()
        {
            return Boolean.FALSE;
        }
    };
    
	/**
	 * The context manager which controls access and instances for this handle instance.
	 */
    protected final ContextManager context;
    
    /**
     * The client information that this handle context is providing services for.
     */
    public final ClientInfo2 clientType;
    
    /**
	 * The COPS Handle that this COPS Handle-Type context characterizes.
	 */    
    public final Handle handle;
    
    /**
     * A state for the closed condition.
     */
    private boolean closed;
    
    /**
     * Abstract method defining whether this state is currently active or not. 
     * 
     * @return true if this state is active; false otherwise.
     */
    public abstract boolean isActive();
    
    /**
	 * Convenience method to query the current state for the logical 
	 * client of this handle instance.
	 */
    protected final ClientState getTransition()
    {
        // Looks up the context under the client's shared handle, not this.handle, so it can return
        // a different ClientState than this one.
        return context.getContext(clientType, clientType.getSharedHandle());
    }
    
    
    
    /**
     * Convenience method to get the state machine instance that this instance
     * is running within.
     */
    protected final TransactionManager getStateMachine()
    {
        return context.getHost();
    }
    
    /**
     * Sets the state machine level flague for this state instance.  The value will be
     * set to the static ThreadLocal flagLocal.  A transaction level flag will use
     * this method to notify its logical client whether a Decision should be posted
     * or not.  Setting this to false will cause the logical client to not issue a
     * Decision and close its context for that transaction. 
     * 
     * @param flag
     */
    protected final void setFlag(boolean flag){
    	// Only the canonical Boolean constants are stored, because isFlagSet compares by identity.
    	flagLocal.set((flag?Boolean.TRUE:Boolean.FALSE));
    }
    
    /**
     * If the flag is set and its value is true, then this will return
     * true.  Otherwise, it will return false.
     */
    public final boolean isFlagSet(){
    	boolean result = false;
    	// The == test holds only for Boolean.TRUE itself. A separately constructed Boolean with
    	// value true would read as false.
    	if(flagLocal.get() == Boolean.TRUE) result = true;
    	return result;
    }
    
    /**
     * Abstract method which will start a Command.  Its behavior of starting any transaction
     * must be defined.
     *
     */
    public abstract void handleStart();

    /**
     * Abtsract method which will stop a Command/Transaction.
     *
     */
    public abstract void handleStop();

    /**
     * Abstract method that will allow a transaction to refresh a Decision.  This may
     * not be supported for all COPS Client Types; Also dependent on if the particular
     * transaction implementation wants to support a Decision Refresh.
     *
     */
    public abstract void handleRefresh();
    
    /* Pure virtual functions to be defined by the implementor */
    public abstract boolean canProceed();
    
    /**
	   * This method returns the closed state for the COPS Handle-Type context. It
	   * is false initially and set by close().
	   */
    /** Records this context as inconsistent, for the state synchronizer to repair. */
    public final void markInconsistent() {
        context.addToContextSet(this);
    }

    public final boolean isClosed(){
	    return this.closed;
    }
    
    /**
     * Marks this context closed and registers it with the context manager.
     *
     */
    public final void close()
    {
        /*
         * If already closed no need to add to the context set.
         */
        if(closed) return;
        
        // The early return above means a context is added to the context set at most once, however
        // often close() is called.
        closed = true;
        // The closed flag is set before registering, so isClosed() is already true when the
        // context manager sees this instance.
        context.addToContextSet(this);
        
    }
    /**
     * Abstract method that applies a ProvisioningSet and returns the resulting
     * accounting data.
     * 
     * @param set
     */
    public abstract AccountingData2 applyProvisioning(ProvisioningSet set) throws RouterException;
    
    /**
     * Abstract method that handles a job representing a new incoming request.  
     * This may be a COPS Request OpCode message whose context has not been 
     * originated by the router / SAE.
     * 
     * @param job
     */
    public abstract void processRequest(JunoseJob job) throws COPSTransportException;
    
    /** 
     * Abstract method that handles the incoming processing of a response for a specific
     * handle in this context.
     * 
     * @param job
     */
    public abstract void processResponse(JunoseJob job);
    
    /**
     * Abstract method that handles the situation where a COPS Error OpCode message
     * is returned that targets this handle context.
     * 
     * @param job
     */
    public abstract void processError(JunoseJob job);
    
    /**
     * Abstract method that is used to generically dispatch any incoming Job that was 
     * originated from the router / SAE targeting this handle context.
     * 
     * @param job
     */
    public abstract void handleSwitch(JunoseJob job);
    
    /**
	 * This method must be implemented by this handle context and is invoked by the
	 * state machine to determine whether this instance of the handle-type can release
	 * itself and be removed from the state machine.
	 * 
	 * @return true if the client in this implementation's state can release. false otherwise.
	 */
    public boolean canRelease(){
    	/*
		 * Default to false unless overridden by impl class.
		 */
    	return false;
    }
    /**
	 * If a handle-type context implementation wants to have a strategy in 
	 * place to clean itself up, it will implement it here.  It should be
	 * invoked by the state machine periodically.
	 * 
	 * @param offset
	 */
    public boolean isExpired(long offset){
    	/*
    	 * This will tell the state machine not to clean up this context.
    	 */
    	return false;
    }
	
    /**
     * Delete operation of a specific ClientState.  The base implementation does not
     * support deletion and always throws; derived states override it.
     *
     */
    public void delete() throws RouterInitException
    {
    	// The base class never supports delete; every call here throws.
    	throw new RouterInitException(new StringBuffer("Context: [ client type = ").append(clientType.getClientType()).append(',').append(handle).append("] does not support delete operation.").toString());
    }
    /**
     * Returns a description of this context.
     * 
     */
    public String toString()
    {
        return (new StringBuffer("Context: [ client type = ")).append(clientType.getClientType()).append(',').append(handle).append(']').toString();
    }
	
    /**
	 * Resets the closed state to false.
	 */
    private final void resetClosed(){
		closed = false;
	}
    
	/**
	 * An instance starts open, and its client type, handle and context manager are fixed for its
	 * lifetime.
	 */
	public ClientState(ClientInfo2 clientType, Handle handle, ContextManager context){
		/*
		 * Set the closed state to false initially.
		 */
		resetClosed();
		this.clientType = clientType;
		this.handle = handle;
		this.context = context;
	}
}
