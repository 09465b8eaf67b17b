/*
 * Client-side Admin adapter that forwards each call to a remote NicAdmin object reference resolved
 * from an IOR string. Resolver data crosses the wire as ResolverDataUnion values, converted on the
 * way out and on the way back by ResolverDataImpl, and statistics are converted by
 * StatisticsDataImpl. Each remote NicAdminError is logged at info level and rethrown as
 * NicException with its message and cause. The data-returning calls and the name and type lookups
 * also wrap CORBA system exceptions this way. Construction resolves and narrows the reference up
 * front and throws RuntimeException if that fails, so the methods can use the reference directly.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import java.util.List;

import net.jalnero.smgt.gateway.nic.Admin;
import net.jalnero.smgt.gateway.nic.ResolverData;
import net.jalnero.smgt.gateway.nic.exception.NicException;
import net.jalnero.smgt.lib.logging.LogWriter;

import org.omg.CORBA.ORB;

public class NicAdminImpl implements Admin {

	/**
	 * Both writers share one name but log at different levels: error (50) is used only for
	 * construction failures, and info (20) for failed remote calls.
	 */
	private static LogWriter error = LogWriter.getLogWriter("NicAdminImpl", (byte) 50);
	private static LogWriter info = LogWriter.getLogWriter("NicAdminImpl", (byte) 20);

	/**
	 * Remote reference, set once by a constructor; a constructor that returns normally has left it
	 * non-null.
	 */
	private NicAdmin nicAdmin;

	/**
	 * Sends dataType as a union and converts the returned unions back into a List. TRANSIENT and
	 * COMM_FAILURE are caught before SystemException because they are its subclasses, and Java
	 * rejects a catch of a subclass after its superclass. All three end in the same NicException,
	 * and so does a ClassCastException raised inside the try.
	 */
	public List dump(String resolverName, ResolverData dataType, int maxResults) throws NicException {
		try {
			ResolverDataUnion union = ResolverDataImpl.toCORBA(dataType, null);			
			ResolverDataUnion[] dumpData = nicAdmin.dump(resolverName, union);	
			return ResolverDataImpl.fromCORBA(dumpData);
		} catch (NicAdminError e) {
			info.println("dump from " + resolverName + " failed due to " + e.message);
			throw new NicException(e.message, e);		
		} catch (org.omg.CORBA.TRANSIENT e) {
			info.println("dump from " + resolverName + " failed due to " + e.getMessage());
			throw new NicException(e.getMessage(), e);		
		} catch (org.omg.CORBA.COMM_FAILURE e) { 
			info.println("dump from " + resolverName + " failed due to " + e.getMessage());
			throw new NicException(e.getMessage(), e);
		} catch (org.omg.CORBA.SystemException e) {
			info.println("dump from " + resolverName + " failed due to " + e.getMessage());
			throw new NicException(e.getMessage(), e);
        } catch (ClassCastException e) {
        	info.println("dump from " + resolverName + " failed due to " + e.getMessage());
        	throw new NicException(e.getMessage(), e);
      }
	}

	/**
	 * Same flow as dump, except that maxResults is passed to the remote call and the reply is a
	 * NicData array, which goes to the NicData overload of ResolverDataImpl.fromCORBA.
	 */
	public List getComponentData(String componentName, ResolverData dataType, int maxResults) throws NicException {
		try {
			ResolverDataUnion union = ResolverDataImpl.toCORBA(dataType, null);
			NicData[] dumpData = nicAdmin.getComponentData(componentName, union, maxResults);	
			return ResolverDataImpl.fromCORBA(dumpData);
		} catch (NicAdminError e) {
			info.println("dump from " + componentName + " failed due to " + e.message);
			throw new NicException(e.message, e);		
		} catch (org.omg.CORBA.TRANSIENT e) {
			info.println("dump from " + componentName + " failed due to " + e.getMessage());
			throw new NicException(e.getMessage(), e);		
		} catch (org.omg.CORBA.COMM_FAILURE e) { 
			info.println("dump from " + componentName + " failed due to " + e.getMessage());
			throw new NicException(e.getMessage(), e);
		} catch (org.omg.CORBA.SystemException e) {
			info.println("dump from " + componentName + " failed due to " + e.getMessage());
			throw new NicException(e.getMessage(), e);
        } catch (ClassCastException e) {
        	info.println("dump from " + componentName + " failed due to " + e.getMessage());
        	throw new NicException(e.getMessage(), e);
      }
	}

	/**
	 * Only NicAdminError is translated here, so a CORBA system exception from the call reaches the
	 * caller unwrapped; the same holds for the next three methods.
	 */
	public void shutdownHost() throws NicException { 
		try {
			nicAdmin.shutdownHost();
		} catch (NicAdminError e) {
			info.println("shutdownHost failed due to " + e.message);
			throw new NicException(e.message, e);
		}
	}

	public void restartComponent(String componentName) throws NicException {
		try {
			nicAdmin.restartComponent(componentName);
		} catch (NicAdminError e) {
			info.println("restartComponent for " + componentName + " failed due to " + e.message);
			throw new NicException(e.message, e);
		}
	}

	/**
	 * Calls _release on the remote reference so the ORB can free the local resources it holds for
	 * it.
	 */
	public void releaseResources() {
		nicAdmin._release();	
	}
	
	public String getComponentStatus(String componentName) throws NicException {
		try {
			return nicAdmin.getComponentStatus(componentName);
		} catch (NicAdminError e) {
			info.println("getComponentStatus for " + componentName + " failed due to " + e.message);
			throw new NicException(e.message, e);
		}		
	}

	public String getHostStatus() throws NicException {
		try {
			return nicAdmin.getHostStatus();
		} catch (NicAdminError e) {
			info.println("getHostStatus() failed due to " + e.message);
			throw new NicException(e.message, e);
		}		
	}
	
	/**
	 * Wraps both NicAdminError and any CORBA SystemException into NicException, as getDataTypes
	 * below does.
	 */
	public String[] getComponentNames(String componentType) throws NicException {
		try {
			return nicAdmin.getComponentNames(componentType);
		} catch (NicAdminError e) {
			info.println("Failed to retrieve component names of type " + componentType + " due to " + e.message);
			throw new NicException(e.message, e);
        } catch (org.omg.CORBA.SystemException e) {
        	info.println("Failed to retrieve component names of type " + componentType + " due to " + e.getMessage());
        	throw new NicException(e.getMessage(), e);

		}		
	}

	public String[] getDataTypes() throws NicException {
		try {
			return nicAdmin.getDataTypes();
		} catch (NicAdminError e) {
			info.println("Failed to retrieve data types due to " + e.message);
			throw new NicException(e.message, e);
        } catch (org.omg.CORBA.SystemException e) {
        	info.println("Failed to retrieve data types due to " + e.getMessage());
        	throw new NicException(e.getMessage(), e);
		}		
	}

	/**
	 * Fetches the component's statistics records and converts them to a List through
	 * StatisticsDataImpl, with the same exception wrapping as dump.
	 */
	public List getComponentStatistics(String componentName) throws NicException {
		try {
			NicStatisticsData[] stats = nicAdmin.getComponentStats(componentName);
			return StatisticsDataImpl.fromCORBA(stats);
		} catch (NicAdminError e) {
			info.println("dump from " + componentName + " failed due to " + e.message);
			throw new NicException(e.message, e);		
		} catch (org.omg.CORBA.TRANSIENT e) {
			info.println("dump from " + componentName + " failed due to " + e.getMessage());
			throw new NicException(e.getMessage(), e);		
		} catch (org.omg.CORBA.COMM_FAILURE e) { 
			info.println("dump from " + componentName + " failed due to " + e.getMessage());
			throw new NicException(e.getMessage(), e);
		} catch (org.omg.CORBA.SystemException e) {
			info.println("dump from " + componentName + " failed due to " + e.getMessage());
			throw new NicException(e.getMessage(), e);
        } catch (ClassCastException e) {
        	info.println("dump from " + componentName + " failed due to " + e.getMessage());
        	throw new NicException(e.getMessage(), e);
		}
	}

	/**
	 * ORB created once with no arguments and properties and shared by every instance built from a
	 * reference string alone.
	 */
	private static ORB sharedOrb;

	/**
	 * Synchronized so that concurrent constructors create at most one ORB; args take effect only
	 * on the first call, and later calls return the existing ORB unchanged.
	 */
	private static synchronized ORB getSharedOrb(String[] args) {
		if (sharedOrb == null) {
			sharedOrb = ORB.init(args, null);
		}
		return sharedOrb;
	}

	/**
	 * Uses an ORB created once with no arguments and properties, shared by all instances built
	 * this way.
	 */
	public NicAdminImpl(String ior) {
		ORB orb;
		try {
			// An empty argument array with null properties gives an ORB configured only by its
			// defaults.
			String[] args = new String[0];			
			orb = getSharedOrb(args);
			// Any exception from parsing the IOR or narrowing is caught below and rethrown as
			// RuntimeException with the cause's text.
			org.omg.CORBA.Object objRef = orb.string_to_object(ior);			
			nicAdmin = NicAdminHelper.narrow(objRef);
		} catch (Exception e) {
			error.println("Could not instantiate Admin interface due to: " + e);
			throw new RuntimeException("Could not instantiate Admin interface due to: " + e);
		}
		// A null narrow result also fails construction, so no instance exists with a null
		// reference.
		if (nicAdmin == null) {
			error.println("Could not instantiate Admin interface due to wrong type of the object reference");
			throw new RuntimeException("Could not instantiate Admin interface due to wrong type of the object reference");
		}
	}

	/**
	 * Uses the caller's ORB instead of the shared one, so its lifetime and configuration stay with
	 * the caller; it resolves and checks the reference exactly as the other constructor does.
	 */
	public NicAdminImpl(ORB orb, String ior) {
		try {
			info.println("Getting NicAdmin Object Reference for " + ior);
			org.omg.CORBA.Object objRef = orb.string_to_object(ior);			
			nicAdmin = NicAdminHelper.narrow(objRef);
		} catch (Exception e) {
			error.println("Could not instantiate Admin interface due to: " + e );
			throw new RuntimeException("Could not instantiate Admin interface due to: " + e);
		}
		if (nicAdmin == null) {
			error.println("Could not instantiate Admin interface due to wrong type of the object reference");
			throw new RuntimeException("Could not instantiate Admin interface due to wrong type of the object reference");			
		}
	}
}
