package net.jalnero.smgt.gateway.nic.resolver;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.MappingNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.NicException;
import net.jalnero.smgt.gateway.nic.exception.NoPathToResolveException;
import net.jalnero.smgt.gateway.nic.exception.NonUniqueMappingException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Coordinates the resolution process on multiple servers. Collects partial results
 * and synchronizes the return to the caller.
 */     
final class ResolutionContext 
{
/**
     * Debugging log.
     */
    private static LogWriter debug = LogWriter.getLogWriter("ResolutionContext",
                                                   (byte) 10);

    /**
     * Resolve the request on any of the servers specified
     */
    public static final boolean ANY = true;

    /**
     * Resolve the request simultaneously on all servers specified
     */
    public static final boolean ALL = false;
  
    /**
     * Holds the association between server names and resolution NicRequest objects.
     */
    private Map /*String -> NicRequest*/ requests;
    
    /**
     * Holds the resolution type for this context.
     */
    private boolean resolutionType;
    
    /**
     * Holds the number of requests that have yet to be resolved.
     */
    private int outstandingRequests;
    
    /**
     * Holds the final result in case an ANY mode request was issued
     */
    private NicRequest result;
    
    /**
     * Holds the exception that encountered during the resolution process. If resolutionType
     * is ANY then the exception is only raised if the result is not set.
     */
    private NicException resolutionException;
    
    /**
     * Constructor
     */
    public ResolutionContext(NicRequest aRequest, String aServers[], boolean aType)
    {
	requests = new HashMap(aServers.length);
        resolutionType = aType;
	for (int i=0 ; i < aServers.length ; i++)
	{
	    // Each server gets its own clone, so concurrent threads write to separate requests.
	    requests.put(aServers[i],aRequest.clone());
	}
	// Every server must report exactly once through requestDone for this count to reach 0.
	outstandingRequests = aServers.length;
    }
    
    /**
     * Retrieve the request to resolve for the specified server
     */
    public synchronized NicRequest getRequest(String aServerName)
    {
	return (NicRequest)requests.get(aServerName);
    }	
	
    /**
     * Retrieve the resolved request (mode ANY). Block until a valid result is found or
     * and exception is thrown
     */
    public synchronized NicRequest getResult() 
         throws UnavailableException, NoPathToResolveException, 
               MappingNotFoundException, NonUniqueMappingException,
               DataCorruptedException
    {
        // Returns as soon as one success arrives, even while other servers are still running.
        while ((result == null) && (outstandingRequests > 0))
        {
            // Interrupts are ignored. The loop waits again until its condition is met.
            try { wait(); } catch (InterruptedException ie) {}
        }
        // In ANY mode a success clears the exception, so this throws only if no server succeeded.
        if (resolutionException != null)
        {
            throwException(resolutionException);
        }
	return result;
    }	
    
    /**
     * Retrieve all resolved requests (mode ALL). Block until all requests have been
     * resolved.
     */
    public synchronized Collection getResultAll()
         throws UnavailableException, NoPathToResolveException, 
               MappingNotFoundException, NonUniqueMappingException,
               DataCorruptedException
    {        
        // Waits for every server, success or failure, before returning.
        while (outstandingRequests > 0)
        {
            try { wait(); } catch (InterruptedException ie) {}
        }
        
        // raises exception anyway in mode ALL.  
        if (resolutionException != null)
        {
            throwException(resolutionException);
        }
        // This is the live values view. A server that failed still holds its original clone,
        // unresolved.
        return requests.values();
    }
    
    /**
     * These five subtypes are rethrown as they are. A plain NicException, such as the one wrapped
     * for unexpected errors, is rethrown wrapped in a RuntimeException.
     */
    private static final void throwException(NicException aResolutionException) 
        throws UnavailableException,NoPathToResolveException,
               MappingNotFoundException, NonUniqueMappingException,
               DataCorruptedException 
    {
        if (aResolutionException instanceof UnavailableException)
        {
            throw (UnavailableException)aResolutionException;
        }
        else if (aResolutionException instanceof NoPathToResolveException)
        {
            throw (NoPathToResolveException)aResolutionException;
        }
        else if (aResolutionException instanceof MappingNotFoundException)
        {
            throw (MappingNotFoundException)aResolutionException;
        }
        else if (aResolutionException instanceof NonUniqueMappingException)
        {
            throw (NonUniqueMappingException)aResolutionException;
        }
        else if (aResolutionException instanceof DataCorruptedException)
        {
            throw (DataCorruptedException)aResolutionException;
        }
        else
        {
            throw new RuntimeException(aResolutionException);
        }
    }
    
    /** 
     * Notification method to signal resolution success on the given server
     */
    public synchronized void requestDone(final String aServer, 
					 NicRequest aRequest)
    {
        requests.put(aServer,aRequest);
        outstandingRequests--;		
        if (debug.isActive())
        {
            debug.println("Server "+aServer+" resolved request "+aRequest);
        }
	
        // The latest success overwrites result and clears any earlier failure.
        if (resolutionType) // if ANY mode then we must store the partial result
        {
            result = aRequest;
            resolutionException = null;
            // notify wakes only one waiter, which is enough while each context has a single
            // caller.
            notify();   // wake up the first listener in wait()
	} 
        else // otherwise, synchronize the return on the last result obtained.
        {
            if (outstandingRequests == 0) 
            {
                notify();
            }
	}
    }
    
    /**
     * Notification method to report a server failure during the resolution process
     */
    public synchronized void requestDone(final String aServer, 
					 final NicException aResolutionException)	
    {
        // decrement number of outstanding requests
	outstandingRequests--;	
        if (debug.isActive())
        {
            debug.println("Server "+aServer+" failed to resolve request due to "+aResolutionException);
        }
        if (resolutionType)
        {
            // keep track of the exceptions thrown
            // if we have a non null result then an exception should not be raised.
            if (result == null)
            {
                resolutionException = aResolutionException;
            }
            if (outstandingRequests == 0)
            {
                notify(); // wake up wait
            }
        }
        else
        {
            // In ALL mode the latest failure is kept and thrown once every server has reported.
            resolutionException = aResolutionException;
            // The waiter rechecks its loop condition, so this wake-up returns early only if no
            // requests are outstanding.
            notify();
        }
    }
	
}
