package net.jalnero.smgt.sae.router.junose.state;

import net.jalnero.smgt.lib.util.COPSUtil;
import net.jalnero.smgt.sae.router.SubscriberInfo;

/**
 * Base class for user, address session or any type of client session associated
 * with a particular router client.
 */

public abstract class SessionState implements
		SubscriberInfo {
	private ClientState context;

	public ClientState getContext() {
		return context;
	}

	/**
	 * Gets a string representation of the handle contained in this instance.
	 * 
	 * @return The string representation of the handle.
	 */

	public String getId() {
		StringBuffer buf = new StringBuffer();
		// The ID is the handle's string form, then '@', then the numeric client type.
		buf.append(COPSUtil.byteArrayToString(context.handle.getHandle()));
		buf.append('@');
		buf.append(context.clientType.getClientType());
		return buf.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("LCI {");
		buffer.append("id=").append(getId());
		buffer.append(", ");
		buffer.append("userIp=").append(getUserIp().getHostAddress());
		buffer.append(", ");
		buffer.append("serviceBundle=").append(getServiceBundle());
		buffer.append(", ");
		buffer.append("primaryUserName=").append(getPrimaryUserName());
		buffer.append(", ");
		buffer.append("radiusClass=").append(getRadiusClass());
		buffer.append(", ");
		buffer.append("macAddress=").append(getMacAddress());
		buffer.append(", ");
		buffer.append("userType=").append(getUserType());
		buffer.append('}');
		return buffer.toString();
	}

		
	/**
	 * The context is fixed here; getId and toString read its handle and client type.
	 */
	protected SessionState(ClientState context) {
		super();
		this.context = context;
	}
}
