/*
 * Wraps a boxed session id as a router-serializable handle. Equality, hashing and text come from
 * that id, and the externalized form is just the id as one 8-byte long. The no-args constructor
 * exists for deserialization, and readExternal then fills in the id. equals, toString and
 * writeExternal dereference or unbox sessionId, so they need a non-null id; hashCode alone accepts
 * null.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import net.jalnero.smgt.sae.router.RouterSerializable;

public class JunosEStateHandle 
		implements RouterSerializable, Externalizable {

	private static final long serialVersionUID = 6694280627326629548L;
	private Long sessionId;
	
	public Long getSessionId() {
		return sessionId;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		try {
			JunosEStateHandle other = (JunosEStateHandle) obj;
			if(!sessionId.equals(other.sessionId)) return false;
		} catch (ClassCastException e) {
			return false;
		}
		return true;
	}


	@Override
	public int hashCode() {
        // The result is 37 * 17 + c, that is 629 + c. A null id gives 629; an id of 5 gives c = 5
        // and so 634.
        int result = 17;
        int c = (sessionId == null) ? 0 : sessionId.hashCode();
        result = 37 * result + c;
        return result;
	}


	public void readExternal(ObjectInput input) throws IOException {
		sessionId = new Long(input.readLong());
	}


	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(sessionId);
	}


	@Override
	public String toString() {
		return sessionId.toString();
	}


	public JunosEStateHandle(Long sessionId) {
		this.sessionId = sessionId;
	}

	/** No-args constructor for deserialization */
	public JunosEStateHandle() {}

}
