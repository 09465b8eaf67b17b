/*
 * Encodes a COPS Client Specific Information object (subtype 1) by writing its DecisionData
 * entries into the buffer one after another, in list order. It is output-only: read always throws
 * UnsupportedOperationException, and newInstance yields an empty instance.
 */
package net.jalnero.smgt.sae.cops;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.sae.cops.transport.COPSConstants;
import net.jalnero.smgt.sae.cops.transport.ContentObject;

public class SignaledClientSI implements ContentObject {
	public static final byte CTYPE = 1;
    public byte getType() { return COPSConstants.OT_CLIENTSI; }
    public byte getSubtype() { return CTYPE; }
	private List decData;
	public void add(DecisionData obj) {
		// The list is created lazily on the first add, so an instance built with the no-argument
		// constructor holds null until then.
		if (decData == null) {
			decData = new ArrayList();
		}
		decData.add(obj);
	}
	
	public ContentObject newInstance() {
		return new SignaledClientSI();
	}

	public void read(ByteBuffer obj) {
        throw new UnsupportedOperationException();
	}

	public void write(ByteBuffer buf) {
		Iterator iter = decData.iterator();
		while (iter.hasNext()) {
			DecisionData data = (DecisionData) iter.next();
			data.write(buf);
		}
	}
	
	public List getDecData() {
		return decData;
	}
	
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("SignaledClientSI(");
        if (decData != null) {
			Iterator iter = decData.iterator();
			while (iter.hasNext()) {
				Object data = iter.next();
				buff.append(data.toString());
			}
		}
        buff.append(")");

        return buff.toString();
    }
    
    public SignaledClientSI() {
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to that list show up in write and toString.
	 */
	public SignaledClientSI(List decData) {
		this.decData = decData;
	}
}
