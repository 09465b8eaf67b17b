/*
 * Server-side CORBA servant that answers NicQueryResolver calls with a local QueryResolver.
 * resolve reads the request from the in-out holder and converts it to a NicRequest. The resolver
 * produces a result, which is converted back with CorbaFactory and stored in the same holder for
 * the reply. Each checked exception from the resolver is mapped to the CORBA exception of the same
 * kind, with a message that names the original request.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import net.jalnero.smgt.gateway.nic.NicRequest;
import net.jalnero.smgt.gateway.nic.QueryResolver;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.MappingNotFoundException;
import net.jalnero.smgt.gateway.nic.exception.NoPathToResolveException;
import net.jalnero.smgt.gateway.nic.exception.NonUniqueMappingException;
import net.jalnero.smgt.gateway.nic.exception.UnavailableException;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * CORBA Query resolver implementation
 */
class QueryResolverServant extends NicQueryResolverPOA
{
    private static LogWriter info = LogWriter.getLogWriter(
            "QueryResolverServant", (byte) 20);

    private org.omg.CORBA.ORB orb;

    private QueryResolver resolver;

    public void resolve(NicRequestValHolder reqHolder) throws NonUniqueMapping,
            MappingNotFound, Unavailable, NoPathToResolve, DataCorrupted
    {
        NicRequestVal req = reqHolder.value;
        NicRequest reqOut = null;
        try
        {
            // The incoming value must be a NicRequestImpl; anything else raises a
            // ClassCastException, which is answered with DataCorrupted.
            NicRequest nicReq = (NicRequest) ((NicRequestImpl) req)
                    .fromCORBA();
            reqOut = resolver.resolve(nicReq); 
            NicRequestImpl newNicReqVal = (NicRequestImpl) CorbaFactory
                        .getCORBAObject(reqOut, null);
            // The holder is overwritten only after the resolver call and both conversions succeed.
            // On any exception the holder keeps the incoming request.
            reqHolder.value = newNicReqVal;
            
        } catch (NonUniqueMappingException e)
        {
            info.println("Failed to resolve the following request: " + req + " due to: " + e.getMessage());
            throw new NonUniqueMapping("Failed to resolve the following request: " + req + " due to: " + e.getMessage());
        } catch (MappingNotFoundException e)
        {
            info.println("Failed to resolve the following request: " + req + " due to: " + e.getMessage());
            throw new MappingNotFound("Failed to resolve the following request: " + req + " due to: " + e.getMessage());
        } catch (UnavailableException e)
        {
            info.println("Failed to resolve the following request: " + req + " due to: " + e.getMessage());
            throw new Unavailable("Failed to resolve the following request: " + req + " due to: " + e.getMessage());
        } catch (NoPathToResolveException e)
        {
            info.println("Failed to resolve the following request: " + req + " due to: " + e.getMessage());
            throw new NoPathToResolve("Failed to resolve the following request: " + req + " due to: " + e.getMessage());
        } catch (DataCorruptedException e)
        {
            info.println("Failed to resolve the following request: " + req + " due to: " + e.getMessage());
            throw new DataCorrupted("Failed to resolve the following request: " + req + " due to: " + e.getMessage());
        } catch (ClassCastException e)
        {
            info.println("Failed to resolve the following request: " + req + " due to: " + e);
            throw new DataCorrupted("Failed to resolve the following request: " + req + " due to: " + e);
        }
        
    }

    /**
     * Stores the ORB and the local resolver that every resolve call delegates to.
     */
    public QueryResolverServant(org.omg.CORBA.ORB orb_val,
            QueryResolver queryResolver)
    {
        orb = orb_val;
        resolver = queryResolver;
    }
}
