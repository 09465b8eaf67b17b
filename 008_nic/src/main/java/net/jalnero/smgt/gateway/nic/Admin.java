/*
 * Declares the administrative operations on a host and its named components: shutting down,
 * restarting, reading status, statistics, component names and data types, and dumping a resolver's
 * data up to a byte limit. Each operation can fail with NicException.
 */
package net.jalnero.smgt.gateway.nic;

import java.util.List;

import net.jalnero.smgt.gateway.nic.exception.NicException;

public interface Admin {

    public void shutdownHost() throws NicException;

    public void restartComponent(String component) throws NicException;

    public List getComponentStatistics(String component) throws NicException;

    public String getHostStatus() throws NicException;

    public String getComponentStatus(String component) throws NicException;

    public String[] getComponentNames(String type) throws NicException;

    public String[] getDataTypes() throws NicException;

    public List dump(String resolverName, ResolverData groupData,
            int maxByteSize) throws NicException;
}
