/*
 * Identifies PCMM router state by a session id. Two handles are equal when their ids are equal or
 * both null, and the hash is derived from the id alone.
 */
package net.jalnero.smgt.sae.router.pcmm;

import net.jalnero.smgt.sae.router.RouterSerializable;

/**
 * State handle for PCMM driver, identified by a session id.
 */
public class PcmmStateHandle implements RouterSerializable {
	
	private static final long serialVersionUID = -4846376721820515103L;
	
	Long sessionId;
	
	public Long getSessionId(){
		return sessionId;
	}
	
	public boolean equals(Object obj){
		if(this == obj) return true;
		if(obj == null) return false;
		try{
			// Any object that casts to PcmmStateHandle is compared by id; any other type ends in
			// the ClassCastException branch as unequal.
			PcmmStateHandle pcmmH = (PcmmStateHandle)obj;
			if(this.sessionId == null ? pcmmH.sessionId != null : !this.sessionId.equals(pcmmH.sessionId)) return false;
		} catch (ClassCastException e){
			return false;
		}
		return true;
	}
	
	public int hashCode(){
		// With a null id the result is 37*17+0 = 629.
		int result = 17;
		int sessionIdH = 0;
		if(sessionId != null) sessionIdH = sessionId.hashCode();
		result = 37*result+sessionIdH;
		return result;
	}
	
	PcmmStateHandle (Long id){
		this.sessionId = id;
	}
}
