/*
 * Server-side NicAdmin implementation that answers remote requests by delegating to a local Admin.
 * Each incoming union is converted to ResolverData and the Admin is called. The returned List is
 * then converted element by element back into a CORBA array, and a null List becomes an empty
 * array. Any NicException from the Admin is logged and rethrown as NicAdminError with only its
 * message, which NicAdminPOA then sends as an exception reply.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.gateway.nic.Admin;
import net.jalnero.smgt.gateway.nic.ResolverData;
import net.jalnero.smgt.gateway.nic.StatisticsData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.exception.NicException;
import net.jalnero.smgt.lib.logging.LogWriter;

import org.omg.CORBA.ORB;

class NicAdminServant extends NicAdminPOA {

	private static LogWriter info = LogWriter.getLogWriter("NicAdminServant", (byte) 20);

	/**
	 * Local Admin to which every operation delegates; the constructor supplies it.
	 */
	private net.jalnero.smgt.gateway.nic.Admin admin;

	private org.omg.CORBA.ORB orb;

	public net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnion[] dump(String resolverName, net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnion dataType) throws NicAdminError
	{		
		try {
			// dump has no maxResults argument on the wire, so -1 is passed to the Admin.
			List dumpInfo = getDump(resolverName, dataType, -1);	
			return toCORBA(dumpInfo);
		} catch (NicException e) {
			info.println("dump for " + resolverName + " failed due to " + e.getMessage());
			throw new NicAdminError(e.getMessage());
		}		
	}

	/**
	 * Shared by dump and getComponentData: converts the union to ResolverData and returns whatever
	 * List the Admin gives. The callers' converters accept a null List.
	 */
	private final List getDump(String componentName, ResolverDataUnion dataType, int maxResults) throws NicException {
		List dumpInfo = new ArrayList();
		ResolverData dat = ResolverDataImpl.fromCORBA(dataType);
		dumpInfo = admin.dump(componentName, dat, maxResults);
		return dumpInfo;
	}

	public NicData[] getComponentData(String componentName, ResolverDataUnion dataType, int maxResults) throws NicAdminError {
		try {
			List dumpInfo = getDump(componentName, dataType, maxResults);	
			return toNicDataCORBA(dumpInfo);
		} catch (NicException e) {
			info.println("dump for " + componentName + " failed due to " + e.getMessage());
			throw new NicAdminError(e.getMessage());
		}		
	}

	
	/**
	 * Each element must be a ResolverData or the cast throws ClassCastException. The component
	 * name comes from the element itself and the union from ResolverDataImpl. For example, a List
	 * of 3 gives a NicData array of length 3, and a null List gives a length-0 array.
	 */
	private final NicData[] toNicDataCORBA(List dumpInfo) throws DataCorruptedException {
		if (dumpInfo != null) {
			int len = dumpInfo.size();
			NicData[] result = new NicData[len];
			for (int i=0; i < len; ++i) {
				ResolverData data = (ResolverData) dumpInfo.get(i);
				result[i] = new net.jalnero.smgt.gateway.nic.protocol.NicData();
				result[i].componentData = ResolverDataImpl.toCORBA(data, null);
				result[i].componentName = data.getComponentName();
			}
			return result;
		}
		return new NicData[0];
	}
	
	/**
	 * A null List is treated as length 0, so the loop is skipped and an empty array is returned;
	 * each element must be a StatisticsData.
	 */
	private final NicStatisticsData[] toNicStatsDataCORBA(List stats) throws DataCorruptedException {
		int len = (stats != null) ? stats.size() : 0;
		NicStatisticsData[] result = new NicStatisticsData[len];
		for (int i=0; i < len; ++i) {
			StatisticsData data = (StatisticsData) stats.get(i);
			result[i] = StatisticsDataImpl.toCORBA(data, null);
		}
		return result;
	}

	/**
	 * Same conversion as toNicDataCORBA but without component names: one union per ResolverData,
	 * and an empty array for a null List.
	 */
	private final ResolverDataUnion[] toCORBA(List dumpInfo) throws DataCorruptedException {
		if (dumpInfo != null) {
			int len = dumpInfo.size();
			ResolverDataUnion[] result = new ResolverDataUnion[len];
			for (int i=0; i < len; ++i) {
				ResolverData data = (ResolverData) dumpInfo.get(i);
				result[i] = ResolverDataImpl.toCORBA(data, null);
			}
			return result;
		}
		return new ResolverDataUnion[0];
	}

	/**
	 * Only the message survives the translation; the NicException itself is not sent to the
	 * client.
	 */
	public void shutdownHost() throws NicAdminError {
		  try {
			 admin.shutdownHost();
		} catch (NicException e) {
			info.println("shutdownHost failed due to " + e.getMessage());		
			throw new NicAdminError(e.getMessage());
		}
	}

	public void restartComponent(String componentName) throws NicAdminError {
		  try {
			 admin.restartComponent(componentName);
		} catch (NicException e) {
			info.println("restartComponent for " + componentName + " failed due to " + e.getMessage());		
			throw new NicAdminError(e.getMessage());
		}
	}

	public String getHostStatus() throws NicAdminError {
		  try {
			 return admin.getHostStatus();
		} catch (NicException e) {
			info.println("getHostStatus() failed due to " + e.getMessage());		
			throw new NicAdminError(e.getMessage());
		}
	}
		
	public String getComponentStatus(String componentName) throws NicAdminError {
		  try {
			 return admin.getComponentStatus(componentName);
		} catch (NicException e) {
			info.println("getComponentStatus() for " + componentName + " failed due to " + e.getMessage());		
			throw new NicAdminError(e.getMessage());
		}
	}

	public String[] getComponentNames(String componentType) throws NicAdminError {
		  try {
			 return admin.getComponentNames(componentType);
		} catch (NicException e) {
			info.println("getComponentStatus() for " + componentType + " failed due to " + e.getMessage());		
			throw new NicAdminError(e.getMessage());
		}
	}

	
	public String[] getDataTypes() throws NicAdminError {
		  try {
			 return admin.getDataTypes();
		} catch (NicException e) {
			info.println("getDataTypes() failed due to " + e.getMessage());		
			throw new NicAdminError(e.getMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see net.jalnero.smgt.gateway.nic.protocol.NicAdminOperations#getComponentStats(java.lang.String)
	 */
	public NicStatisticsData[] getComponentStats(String componentName) throws NicAdminError {
		try {
			List stats = admin.getComponentStatistics(componentName);
			return toNicStatsDataCORBA(stats);			
		} catch (NicException e) {
			info.println("getComponentStats for " + componentName + " failed due to " + e.getMessage());		
			throw new NicAdminError(e.getMessage());
		}
	}

	/**
	 * The operations use admin without a null check, so nicAdmin must not be null.
	 */
	public NicAdminServant(ORB orb_val, Admin nicAdmin) {
		orb = orb_val;
		admin = nicAdmin;
	}
}
