/*
 * Converts between the value fields inherited from NicEventVal and a NicEvent. fromCORBA converts
 * the source, an optional soliciter and one payload through their own CorbaObject forms, then
 * caches the event, so later calls return the same object. toCORBA builds a new NicEventImpl from
 * a NicEvent and converts each nested object through CorbaFactory with the caller's idMap. Class
 * cast failures in either direction come out as DataCorruptedException.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import java.util.Map;

import net.jalnero.smgt.gateway.nic.NicEvent;
import net.jalnero.smgt.gateway.nic.NicServerInfo;
import net.jalnero.smgt.gateway.nic.data.DataPair;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.gateway.nic.protocol.data.NicDataPair;
import net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData;

/**
 * Converts in both directions between the wire form held in the NicEventVal fields and a NicEvent.
 */
public class NicEventImpl extends NicEventVal implements CorbaObject {

	/**
	 * Filled by the first fromCORBA call; until then toString shows "Empty event".
	 */
	private NicEvent event;

	public Object fromCORBA() throws DataCorruptedException {
		if (event != null) {
			return event;
		}
		// Parsed outside the try, so a timeToLive that is not a decimal long throws
		// NumberFormatException, not DataCorruptedException.
		long ttl = Long.parseLong(timeToLive);
		try {
			NicServerInfo src = (NicServerInfo) ((CorbaObject) source).fromCORBA();
			NicServerInfo sol = null;
			// An empty placeholder, as toCORBA writes for a null soliciter, turns back into null.
			if (soliciter != null && !((NicServerInfoImpl) soliciter).isEmpty())
				sol = (NicServerInfo) ((CorbaObject) soliciter).fromCORBA();
			// Pair data takes precedence: when both arrays hold elements, only the pairs reach the
			// event.
			if (pairData.length > 0) {
				DataPair[] pairs = new DataPair[pairData.length];
				for (int i = 0; i < pairs.length; i++)
					pairs[i] = (DataPair) ((CorbaObject) pairData[i]).fromCORBA();
				event = new NicEvent(type_, src, pairs, sol);
			} else if (data.length > 0) {
				NetworkData[] nd = new NetworkData[data.length];
				for (int i = 0; i < nd.length; i++)
					nd[i] = (NetworkData) ((CorbaObject) data[i]).fromCORBA();
				event = new NicEvent(type_, src, nd, sol);
			} else {
				event = new NicEvent(type_, src, sol);
			}
		} catch (ClassCastException e) {
			throw new DataCorruptedException("Failed to translate object from CORBA due to " + e);
		}
		// Set after construction because the constructors used take only the type, source, payload
		// and soliciter.
		event.setActiveAgent(activeAgent);
		event.setTimeToLive(ttl);
		return event;
	}

	public CorbaObject toCORBA(Object obj, Map idMap) throws DataCorruptedException {
		try {
			NicEvent ev = (NicEvent) obj;
			NicEventImpl evC = new NicEventImpl();
			evC.type_ = ev.getType();
			evC.source = (NicServerInfoVal) CorbaFactory.getCORBAObject(ev.getSource(), idMap);
			// A null soliciter is sent as the empty NicServerInfo object, which fromCORBA
			// recognises through isEmpty.
			evC.soliciter = ev.getSoliciter() == null ? NicServerInfoImpl.getEmptyObject()
					: (NicServerInfoVal) CorbaFactory.getCORBAObject(ev.getSoliciter(), idMap);
			evC.activeAgent = ev.isActiveAgent();
			// Travels as decimal text, e.g. 3000 becomes "3000", and fromCORBA parses it back with
			// Long.parseLong.
			evC.timeToLive = String.valueOf(ev.getTimeToLive());
			DataPair[] pairs = ev.getPairData();
			// A null array keeps the empty array from NicEventVal, so both sequences are always
			// present on the wire.
			if (pairs != null) {
				evC.pairData = new NicDataPair[pairs.length];
				for (int i = 0; i < pairs.length; i++)
					evC.pairData[i] = (NicDataPair) CorbaFactory.getCORBAObject(pairs[i], idMap);
			}
			NetworkData[] nd = ev.getData();
			if (nd != null) {
				evC.data = new NicNetworkData[nd.length];
				for (int i = 0; i < nd.length; i++)
					evC.data[i] = (NicNetworkData) CorbaFactory.getCORBAObject(nd[i], idMap);
			}
			return evC;
		} catch (ClassCastException e) {
			throw new DataCorruptedException("Failed to translate object " + obj + "to CORBA due to " + e);
		}
	}

	public String toString() {
		return event != null ? event.toString() : "Empty event";
	}
}
