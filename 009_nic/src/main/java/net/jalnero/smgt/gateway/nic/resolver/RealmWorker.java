package net.jalnero.smgt.gateway.nic.resolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.Resolver;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.MappingNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.NicException;
import net.jalnero.smgt.gateway.nic.exception.NoPathToResolveException;
import net.jalnero.smgt.gateway.nic.exception.NonUniqueMappingException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;
import net.jalnero.smgt.gateway.nic.host.NicHost;
import net.jalnero.smgt.gateway.nic.host.ResolutionWorker;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * This class encapsulates a set of local and remote Resolvers for a given
 * realm.  So for example, one class could hold the local and remote Resolvers
 * for the inet realm, and another class could hold the local and remote
 * Resolvers for another realm.  Basically, all objects that are involved in
 * resolving IPs for the inetrealm are used by this class.
 */
public final class RealmWorker implements ResolutionWorker
{
    /**
     * Error log.
     */
    private static LogWriter error = LogWriter.getLogWriter("RealmWorker",
                                                            (byte) 50);
    /**
     * Debugging log.
     */
    private static LogWriter debug = LogWriter.getLogWriter("RealmWorker",
                                                            (byte) 10);

    /**
     * Maps each server name with the resolver used to resolve requests to that
     * server.
     */
    private Map /*String -> RemoteResolver*/ remoteResolvers;

    /**
     * The names of all servers that are in this realm.
     */
    private List localServers;

    /**
     * The resolvers for this realm that live within this nicserver.
     */
    private List localResolvers;

    /**
     * The name of the realm that this resolver is resolving.  For example,
     * "inetrealm".
     */
    private String realm;

    /** 
     * Set of filters attached to this resolver
     */
    private Map filters;

    /**
     * Adds a local resolver to this class (does nothing in case of duplicate).
     */
    public final void addResolver(LocalResolver aResolver)
    {
        // contains relies on LocalResolver.equals, so an equal resolver already in the list makes
        // this call a no-op.
        if (localResolvers.contains(aResolver))
        {
            if (debug.isActive())
                debug.println("Ignoring addition of resolver " +
                              aResolver.getName() + "; already present");
            return;
        }
        localResolvers.add(aResolver);
    }

    /**
     * Adds a remote resolver to this class (does nothing in case of duplicate).
     *
     * @param aResolver the resolver
     */
    public final void addResolver(RemoteResolver aResolver)
    {
        // if server is local, we use the more efficient addResolver(LocalResolver)
        if (localServers.contains(aResolver.getServerName()))
        {
            // Servers local to this realm are resolved through localResolvers, so they never get a
            // RemoteResolver entry.
            return;
        }
        // A second resolver for the same server name replaces the first.
        remoteResolvers.put(aResolver.getServerName(), aResolver);
    }

    /**
     * Returns the realm that this resolver is resolving requests for (e.g.,
     * "INET_REALM.SP").
     */
    public final String getRealm()
    {
        return realm;
    }


    /**
     * Asynchronously resolve the given request on all of the given servers. Will call
     * ResolutionContext requestDone method when a server has finished resolving or
     * an exception occured during the resolution process.
     *
     * @param ctx an object maintaining the state of the resolution process
     */

    private final void resolve(final String servers[],
			       final ResolutionContext ctx)
        throws UnavailableException, NoPathToResolveException,
               MappingNotFoundException, NonUniqueMappingException,
               DataCorruptedException
    {
        for (int i = 0; i < servers.length; i ++)
        {
	  final String server = servers[i];
	  // Each server gets its own thread, so threads grow with the length of servers.
	  new Thread()
            {
	      public final void run()
	      {
                try
		{
                    // ctx.getRequest returns this server's own clone, so threads never share a
                    // request object.
                    NicRequest req = 
                        RealmWorker.this.resolve(ctx.getRequest(server),
                                server);
		    ctx.requestDone(server, req);
                }
                catch (NicException x)
                {
		  // Every path reports back to ctx. Without that, outstandingRequests would never reach 0
		  // and a waiter could block forever.
		  ctx.requestDone(server, x);
                }

                // Anything else is a severe error in the nic manager or nic server
		catch (Exception x)
                {
                    String msg = new StringBuffer().append("An exception occured in resolving request ")
                      .append(ctx.getRequest(server).toString())
                      .append(". See stderr for stack trace.").toString();
                    x.printStackTrace();
                    // Errors that are not NicException are wrapped so that ctx still counts this
                    // server as done.
                    NicException x1=new NicException(msg,x);
                    ctx.requestDone(server, x1);
		}
	      }
            }.start();
        }
    }

    /**
     * Asynchronously resolve simultaneously an IP resolution against multiple servers
     *
     * @param req a NicRequest object
     * @param servers an array of server names maintained under the current realm
     * @returns an array of the resolved responses.
     * @exception NicException on resolution failure
     */
    public final NicRequest[] resolve(NicRequest req,String servers[])
        throws UnavailableException, NoPathToResolveException, 
               MappingNotFoundException, NonUniqueMappingException,
               DataCorruptedException
    {
        // Short-circuit for the common case of a single resolver set
	if (servers.length == 1)
        {
	    // A single server is resolved on the calling thread with no context. Its exceptions
	    // propagate directly, and its result is filtered inside resolve(req, serverName).
	    return new NicRequest[] { resolve(req,servers[0]) };
	}

	// This mode value decides whether successes overwrite the shared result and when waiters are
	// woken.
	ResolutionContext ctx = new ResolutionContext(req,servers, ResolutionContext.ANY);
	resolve(servers,ctx);
        List results = new ArrayList();
        Iterator it = ctx.getResultAll().iterator();
        while (it.hasNext())
        {
            NicRequest curRequest = (NicRequest)it.next();
            // Results are filtered here, after the threads finish, and only resolved requests are
            // kept. The returned array may be empty.
            filterResult(curRequest);
            if (curRequest.isResolved())
                results.add(curRequest);
        }
        NicRequest ret[] = new NicRequest[results.size()];
        results.toArray(ret);
	return ret;
    }

    /**
     * Resolves the given request against the given server.
     *
     * @exception NicException if the resolution failed
     */
    public final NicRequest resolve(NicRequest req,
                                    String serverName)
        throws UnavailableException, NoPathToResolveException, 
               MappingNotFoundException, NonUniqueMappingException,
               DataCorruptedException
    {
        // A remote resolver registered for the server name takes precedence over any local one.
        Resolver resolver = (Resolver)remoteResolvers.get(serverName);
        if (resolver == null)
        {
            // An unknown server that is neither remote nor local in this realm fails at once.
            if (!localServers.contains(serverName))
            {
                error.println("Could not find resolver for server "+serverName);
                throw new MappingNotFoundException("Could not find resolver for server "+serverName);
            }
            // Look for a local resolver
            Iterator it = localResolvers.iterator();
            String reqin = req.getInput().getTypeName();
            String reqout = req.getGoalType().getTypeName();
            while (it.hasNext())
            {
                // Matching is by the type names of input and goal. The first match in insertion
                // order wins.
                LocalResolver lr = (LocalResolver)it.next();
                if (lr.getInputType().getTypeName().equals(reqin) &&
                    lr.getGoalType().getTypeName().equals(reqout))
                {
                    resolver = lr;
                    break;
                }
            }
            if (resolver == null)
            {
                error.println("Could not find local resolver for "+reqin+
                              " to "+reqout);
                throw new MappingNotFoundException("Could not find local resolver for "+reqin+
                              " to "+reqout);
            }
        }

        // filter the result of resolve
        return filterResult(resolver.resolve(req));
    }

    /**
     * This method apply a filter to the result of a resolve operation
     * 
     * @param req the response query
     * @exception MappingNotFoundException if the resolution fails
     */
    private final NicRequest filterResult(NicRequest req) throws MappingNotFoundException
    {
        // apply filter if any is found
        String filterName = new StringBuffer().append(req.getInput().getTypeName()).append("To").append(req.getGoalType()).toString();
        // The filter key joins the input type name, "To" and the goal type. It finds a filter only
        // if one was added under exactly that name.
        Filter filter = (Filter)filters.get(filterName);
        if(filter != null) {
            filter.evaluate(req);
        }
        return req;
    }

    /**
     * Asynchronously resolve a request to any of the given servers. Will return the
     * first valid result encountered, or an exception
     *
     * @param req a NicRequest object
     * @param servers an array of server names maintained under the current realm
     * @returns just one request, the one representing the first encountered match.
     * @exception NicException on resolution failure
     */
    public final NicRequest resolveAny(final NicRequest req,String servers[])
        throws UnavailableException, NoPathToResolveException, 
               MappingNotFoundException, NonUniqueMappingException,
               DataCorruptedException
    {
        // Short-circuit for the common case of a single resolver set
	if (servers.length == 1)
        {
	    return resolve(req,servers[0]);
	}

	ResolutionContext ctx = new ResolutionContext(req,servers, ResolutionContext.ANY);
	resolve(servers,ctx);
	// Blocks until a success, or until every server has reported.
	return ctx.getResult();
    }

    /**
     * Adds the list of local resolvers (not remote ones) to this resolver.  The List
     * should contain LocalResolver objects.
     */
    public final void addLocalResolvers(List aResolvers)
    {
        Iterator it = aResolvers.iterator();
        while (it.hasNext())
            addResolver((LocalResolver)it.next());
    }

    /**
     * Adds the remote resolvers of the given realm to the worker.
     */
    public final void addRemoteResolvers(RealmWorker aWorker)
    {
        Iterator it = aWorker.remoteResolvers.values().iterator();
        while (it.hasNext())
        {
            // Each one goes through addResolver, so servers local to this realm are skipped here
            // too.
            addResolver((RemoteResolver)it.next());
        }
    }

    /**
     *  Attach a filter to this ResolutionWorker. 
     *  @param name Name of the filter
     *  @param filterStr the filter expression
     *  @param filteredType the filtered type
     */
    public final void addFilter(String name, String filterStr, NetworkData filteredType) 
    {
        // The first filter registered under a name is kept. Later ones with the same name are
        // ignored.
        if(filters.get(name) == null) {
            Filter f = Filter.createFilter(name, filterStr, filteredType);  
            filters.put(name, f);
        }
    }

    /**
     * Returns the list of local resolvers.
     * @return a List of LocalResolver objects.
     */
    public final List getLocalResolvers()
    {
        // Returns the live list. Changes made by the caller affect later resolves.
        return localResolvers;
    }

    /**
     * Constructor.
     */
    public RealmWorker(String aRealm, List aLocalServers)
    {
        realm = aRealm;
        /* other data members important for addressing purposes */
        remoteResolvers = new HashMap();
        localResolvers = new ArrayList(3);
        filters = new HashMap();
        localServers = new ArrayList(aLocalServers.size());
        Iterator it = aLocalServers.iterator();
        while (it.hasNext())
        {
            Object server = it.next();
            // Only servers whose realm name equals aRealm are kept. The others are resolved
            // remotely, if at all.
            if (NicHost.getRealmName(server.toString()).equals(aRealm))
                localServers.add(server);
        }
    }
}
