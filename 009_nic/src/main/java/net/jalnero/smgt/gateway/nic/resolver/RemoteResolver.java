package net.jalnero.smgt.gateway.nic.resolver;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.QueryResolver;
import net.jalnero.smgt.gateway.nic.Resolver;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.MappingNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.NoPathToResolveException;
import net.jalnero.smgt.gateway.nic.exception.NonUniqueMappingException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;
import net.jalnero.smgt.gateway.nic.protocol.ProtocolFactory;

/**
 * This class represents a remote resolver.  It simply forwards a query
 * to the appropriate host and Resolver.
 */
public class RemoteResolver implements Resolver
{
    /**
     * The name of the actual resolver instance on the remote host that should
     * be used to resolve the query (e.g., "macpool0.techsupport.x020").  Note,
     * this is the name of a resolver, not site.
     */
    private String serverName;

    /**
     * The name of the realm of the resolver.
     */
    private String realm;
    
    /**
     * Returns the realm for this resolver.
     */
    public String getRealm()
    {
        return realm;
    }

    public String getServerName()
    {
	return serverName;
    }

    /**
     * Forwards this request to the query interface of the remote server.
     */
    public NicRequest resolve(final NicRequest req)
        throws UnavailableException, NoPathToResolveException, 
               MappingNotFoundException, NonUniqueMappingException,
               DataCorruptedException
    {
        QueryResolver res;

        // the query resolver has an implicit access path. We consider that such access
        // path is determined by the manager on each path
        res = ProtocolFactory.getInstance().acquireQueryIF(serverName);
        // A null proxy means the server has not published its endpoints yet. Callers see
        // UnavailableException.
        if (res == null)
        {
            // if there is no proxy available (endpoint has not been published yet !), we throw 
            // the UnavailableException...
            throw new UnavailableException("Endpoints for resolver " +
                                           serverName + " not yet published");
        }
        try
        {
            return res.resolve(req);
        }
        finally  // in any case, release the proxy
        {
            // The proxy is released even when the remote resolve throws.
            ProtocolFactory.getInstance().releaseQueryIF(res);
        }
    }


    /**
     * Constructor.
     */
    public RemoteResolver(String aRealm, String aServerName)
    {
        serverName = aServerName;
        realm = aRealm;
    }
}
