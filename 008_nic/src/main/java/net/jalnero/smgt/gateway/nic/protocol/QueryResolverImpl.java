/*
 * Client-side adapter that implements QueryResolver by calling a remote NicQueryResolver. resolve
 * converts the request to its CORBA value and passes it as an in-out holder. It then converts the
 * value the server leaves in that holder back into a NicRequest. Remote and transport failures are
 * logged and mapped to the matching checked exceptions. Construction resolves the stringified
 * reference once, and releaseResources ends its use.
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

public class QueryResolverImpl implements QueryResolver
{
    private static LogWriter error = LogWriter.getLogWriter(
            "QueryResolverImpl", (byte) 50);

    private static LogWriter info = LogWriter.getLogWriter(
            "QueryResolverImpl", (byte) 20);

    private NicQueryResolver resolverImpl;

    /**
     * Non-null only when the single-argument constructor created a private ORB, which
     * releaseResources must destroy.
     */
    private org.omg.CORBA.ORB ownOrb;

    public NicRequest resolve(NicRequest req) throws UnavailableException,
            NoPathToResolveException, MappingNotFoundException,
            NonUniqueMappingException, DataCorruptedException
    {
        try
        {
            NicRequestImpl nrImpl = (NicRequestImpl) CorbaFactory
                    .getCORBAObject(req, null);

            // The remote operation takes an in-out parameter. The holder carries the request out,
            // and after the call returns it holds the resolved request written by the server.
            NicRequestValHolder nr = new NicRequestValHolder(nrImpl);
            resolverImpl.resolve(nr);
            CorbaObject reqOut = (CorbaObject) nr.value;
            return (NicRequest) reqOut.fromCORBA();
        } catch (NonUniqueMapping e)
        {
            info.println("Unable to resolve request: " + req + " due to: "
                    + e.message);
            throw new NonUniqueMappingException(e.message, e);
        } catch (MappingNotFound e)
        {
            info.println("Unable to resolve request: " + req + " due to: "
                    + e.message);
            throw new MappingNotFoundException(e.message, e);
        } catch (Unavailable e)
        {
            info.println("Unable to resolve request: " + req + " due to: "
                    + e.message);
            // HOST_EXC marks an Unavailable reported by the remote resolver itself. TRANSIENT and
            // COMM_FAILURE below use CORBA_EXC instead, so callers can tell the two sources apart.
            throw new UnavailableException(e.message, e, UnavailableException.HOST_EXC);
        } catch (NoPathToResolve e)
        {
            info.println("Unable to resolve request: " + req + " due to: "
                    + e.message);
            throw new NoPathToResolveException(e.message, e);
        } catch (DataCorrupted e)
        {
            info.println("Unable to resolve request: " + req + " due to: "
                    + e.message);
            throw new DataCorruptedException(e.message, e);
        } catch (org.omg.CORBA.TRANSIENT e)
        {
            info.println("Unable to resolve request: " + req
                    + " due to: " + e);
            throw new UnavailableException(e.getMessage(), e, UnavailableException.CORBA_EXC);
        } catch (org.omg.CORBA.COMM_FAILURE e)
        {
            info.println("Unable to resolve request: " + req
                    + " due to: " + e);
            throw new UnavailableException(e.getMessage(), e, UnavailableException.CORBA_EXC);
        } catch (org.omg.CORBA.SystemException e)
        {
            info.println("Unable to resolve request: " + req
                    + " due to: " + e);
            throw new DataCorruptedException(e.getMessage(), e);
        } catch (ClassCastException e)
        {
            info.println("Unable to resolve request: " + req
                    + " due to: " + e);
            throw new DataCorruptedException(
                    "Unable to resolve request due to ClassCastException occured",
                    e);
        }

    }

    public void releaseResources()
    {
        // Releases the CORBA object reference obtained in the constructor, and the private ORB if one was created.
        resolverImpl._release();
        if (ownOrb != null)
        {
            ownOrb.destroy();
            ownOrb = null;
        }
    }

    /**
     * Builds a private ORB and narrows the reference to NicQueryResolver. Any exception, or a null
     * narrowed reference, ends in an unchecked RuntimeException that carries only the cause's
     * text.
     */
    public QueryResolverImpl(String ior)
    {
        try
        {
            String[] args = new String[0];
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(args, null);
            ownOrb = orb;
            org.omg.CORBA.Object objRef = orb.string_to_object(ior);
            resolverImpl = NicQueryResolverHelper.narrow(objRef);
        } catch (Exception e)
        {
            error.println("Could not instantiate QueryResolver, due to: " + e);
            throw new RuntimeException("Could not instantiate QueryResolver, due to: " + e);
        }
        
        if (resolverImpl == null)
        {
            error.println("Could not instantiate QueryResolver, due to wrong type of the object reference");
            throw new RuntimeException("Could not instantiate QueryResolver, due to wrong type of the object reference");            
        }
            
    }

    /**
     * Borrows the caller's ORB, so ownOrb stays null and releaseResources leaves that ORB running.
     */
    public QueryResolverImpl(org.omg.CORBA.ORB orb, String ior)
    {
        try
        {
            org.omg.CORBA.Object objRef = orb.string_to_object(ior);
            resolverImpl = NicQueryResolverHelper.narrow(objRef);
        } catch (Exception e)
        {
            error.println("Could not instantiate QueryResolver, due to: " + e);
            throw new RuntimeException("Could not instantiate QueryResolver, due to: " + e);
        }
        if (resolverImpl == null)
        {
            error.println("Could not instantiate QueryResolver, due to wrong type of object reference");
            throw new RuntimeException("Could not instantiate QueryResolver, due to wrong type of object reference");
        }
    }

}
