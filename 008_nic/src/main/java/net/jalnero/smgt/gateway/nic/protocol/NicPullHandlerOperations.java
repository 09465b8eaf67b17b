/*
 * Server-side contract for the pull operations. NicPullHandlerPOA is abstract over it, so a
 * servant subclass supplies the bodies and the skeleton unmarshals arguments and marshals their
 * results.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public interface NicPullHandlerOperations {

	net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData[] requestUpdate( java.lang.String resourceId, java.lang.String recourceType, net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData data )
			throws DataCorrupted, SourceNotFound, Unavailable, NotSupported;

	net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair requestUpdatePair( java.lang.String sourceId, java.lang.String sourceType, net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair data )
			throws DataCorrupted, SourceNotFound, Unavailable, NotSupported;

	net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair[] requestUpdatePairs( java.lang.String sourceId, java.lang.String sourceType, net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair data )
			throws DataCorrupted, SourceNotFound, Unavailable, NotSupported;

	/**
	 * This operation has no result and does not declare NotSupported, so the skeleton sends an
	 * empty reply and has no handler for that exception.
	 */
	void requestUpdateAll( NicServerInfoVal node, java.lang.String resourceType ) throws DataCorrupted, SourceNotFound, Unavailable;
}
