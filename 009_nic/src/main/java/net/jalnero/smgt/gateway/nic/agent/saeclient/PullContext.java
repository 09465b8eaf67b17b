/*
 * Collects the answers to one key lookup sent in parallel to several servers and lets a waiting
 * caller block until enough answers arrive. Worker threads call requestDone or one of the
 * requestFailed methods once per server. Each call decrements the outstanding count under the
 * object's monitor and calls notify when the waiter can go on. In ANY mode getResult returns the
 * first non-null pair. In ALL mode getResultAll returns the pairs from every successful server, or
 * throws a reported NicException.
 */
package net.jalnero.smgt.gateway.nic.agent.saeclient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.NicException;
import net.jalnero.smgt.gateway.nic.exception.SourceNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;

final class PullContext {

    public static final boolean ANY = true;

    public static final boolean ALL = false;

    private Map dataPairs;

    private boolean type;

    /**
     * Starts at the server count and drops by one for each completion or failure; zero means every
     * server has answered.
     */
    private int outstandingPairs;

    private DataPair result;

    private NicException resolutionException;

    private DataPair input;

    public final synchronized DataPair getDataPair(String aServerName) {
	return (DataPair) dataPairs.get(aServerName);
    }

    public final synchronized DataPair getResult() throws UnavailableException,
	DataCorruptedException, SourceNotFoundException {
	try {
	    // The loop re-checks both fields, so a wakeup that arrives before a result or exception is
	    // set just waits again.
	    while (result == null && resolutionException == null) {
		this.wait();
	    }
	} catch (InterruptedException ignored) {
	}

	if (resolutionException != null) {
	    throwException(resolutionException);
	}

	return result;
    }

    public final synchronized Collection getResultAll()
	throws UnavailableException, DataCorruptedException,
	SourceNotFoundException {
	try {
	    while (outstandingPairs > 0 && resolutionException == null) {
		this.wait();
	    }
	} catch (InterruptedException ignored) {
	    Thread.currentThread().interrupt();
	}

	if (resolutionException != null) {
	    throwException(resolutionException);
	}

	// Copies the map values into a new list; servers that failed or returned null have no entry,
	// so the list can be shorter than the server count or empty.
	return new ArrayList(dataPairs.values());
    }

    /**
     * Rethrows the exception as the first of the three declared subtypes it matches.
     */
    private final static void throwException(NicException aResolutionException)
	throws SourceNotFoundException, UnavailableException,
	DataCorruptedException {
	if (aResolutionException instanceof UnavailableException) {
	    throw (UnavailableException) aResolutionException;
	} else if (aResolutionException instanceof SourceNotFoundException) {
	    throw (SourceNotFoundException) aResolutionException;
	} else if (aResolutionException instanceof DataCorruptedException) {
	    throw (DataCorruptedException) aResolutionException;
	}
    }

    public final synchronized void requestDone(String aServer, NetworkData value) {
	outstandingPairs--;

	if (value != null) {
	    DataPair dp = new DataPair(input.getKey(), value);

	    dataPairs.put(aServer, dp);

	    // In ANY mode the first non-null value wins: it wakes the waiter at once and clears any
	    // exception recorded earlier.
	    if (type == ANY) {

		result = dp;
		resolutionException = null;

		this.notify();

		return;
	    }
	}

	if (outstandingPairs == 0) {
	    this.notify();
	}
    }

    public final synchronized void requestFailed(String aServer) {
	outstandingPairs--;

	if (outstandingPairs == 0) {
	    this.notify();
	}
    }

    public final synchronized void requestFailed(String aServer,
						 NicException aResolutionException) {
	outstandingPairs--;

	// In ANY mode an exception is kept only while no result exists, and the waiter is woken only
	// after the last server, so a later success can still replace it.
	if (type == ANY) {
	    if (result == null) {
		resolutionException = aResolutionException;
	    }

	    if (outstandingPairs == 0) {
		this.notify();
	    }
	} else {
	    /*
	     * Means ALL, so we fail as soon as the first exception comes back
	     */
	    resolutionException = aResolutionException;

	    this.notify();
	}
    }

    public PullContext(DataPair aPair, Collection aServers, boolean aType) {
	dataPairs = new HashMap(aServers.size());
	input = aPair;
	type = aType;
	outstandingPairs = aServers.size();
    }

}
