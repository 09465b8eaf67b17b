package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.portable.IDLEntity;

/**
 * A tunnelId and tunnelSessionId together with the name of a VR.
 */
public final class TunnelSession implements IDLEntity {
    /** The tunnel identifier. */
	public int tunnelId;
	
    /** The tunnel session identifier. */
	public int tunnelSessionId;

	/** The name of the VR. */
	public String vrName;
	
    /** Constructor. */
	public TunnelSession() {
		// vrName defaults to empty rather than null. Both ids keep their default of 0.
		vrName="";
	}
	
	/**
     * Creates a Tunnel Session.
     *
     * @param tunnelId the tunnel identifier
     * @param tunnelSessionId the tunnel session identifier
     * @param vrName the name of the VR
	 */
	public TunnelSession(int tunnelId, int tunnelSessionId, String vrName) {
		// Arguments are stored as given, so a null vrName is not replaced by "".
		this.tunnelId = tunnelId;
		this.tunnelSessionId = tunnelSessionId;
		this.vrName = vrName;
	}
}
