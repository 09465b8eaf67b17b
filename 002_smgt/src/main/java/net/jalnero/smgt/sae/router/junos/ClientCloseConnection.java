/*
 * Message holding the reason and discard-state flag for a close on the client side, with defaults
 * of an empty reason and false.
 */
package net.jalnero.smgt.sae.router.junos;

public class ClientCloseConnection
		implements JunosMessage {

	private boolean discardState = false;
	private String reason = "";
	
	public boolean
	isDiscardState() { return discardState; }
	
	public String
	getReason() { return reason; }
	
	public void
	setDiscardState(boolean value) { discardState = value; }
	
	public void
	setReason(String value) { reason = value; }
	
	/**
	 * With reason "idle" and discard-state true the result is ClientCloseConnection (reason=idle,
	 * discard-state=true).
	 */
	public String
	toString() {
		StringBuffer b = new StringBuffer();
		b.append("ClientCloseConnection (");
		b.append("reason=");
		b.append(reason);
		b.append(", ");
		b.append("discard-state=");
		b.append(discardState);
		b.append(')');
		
		return b.toString();
	}
}
