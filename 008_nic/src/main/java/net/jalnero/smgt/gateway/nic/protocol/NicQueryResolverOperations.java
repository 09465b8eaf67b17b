/*
 * Implementations read and may replace requestInOut.value, which is sent back as the result.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public interface NicQueryResolverOperations {

	void resolve( NicRequestValHolder requestInOut )
	throws DataCorrupted, NoPathToResolve, Unavailable, MappingNotFound, NonUniqueMapping;
}
