package net.jalnero.smgt.sae.admin;

import java.net.InetAddress;

import net.jalnero.smgt.sae.plugin.AbstractPluginEvent;
import net.jalnero.smgt.sae.plugin.AuthPluginEvent;

/**
 * Authentication event for an admin login. It carries only the entered login id and password;
 * every other event field is empty.
 */
public class AdminUserAuthEvent
	extends AbstractPluginEvent
	implements AuthPluginEvent
{
	// instance variables
	private String         loginId; // login name entered by user
	private String         password; // password entered by user
	private boolean        authenticated; // flag to keep track if login attempt succeeded or failed

	// constructor(s)
	/**
	 * Class constructor.
	 * @param loginId name entered by admin
	 * @param password password entered by admin
	 */
	public AdminUserAuthEvent(String loginId, String password)
	{
		this.loginId = loginId;
		this.password = password;
		// A login starts out accepted. Only denyAuthorization turns it off, and nothing turns it
		// back on.
		this.authenticated = true;
	}

	/**
	 * getUid and getLoginId both return the entered login id.
	 */
	public String getUid() { return loginId; } // login name entered by user
	public String getLoginId() { return loginId; } // login name entered by user
	public String getPassword() { return password; } // password entered by user
	/**
	 * The reason is not stored; only the flag changes.
	 */
	public void denyAuthorization(String reason) { this.authenticated = false; }
	public boolean isAuthenticated() { return authenticated; }
	public String getRetailerDn() { return null; }

	public String getHostName() { return null; }
	public String getRouterName() { return null; }
	public String getInterfaceName() { return null; }
	public String getInterfaceAlias() { return null; }
	public String getInterfaceDescr() { return null; }
	public long getInterfaceSpeed() { return 0L; }
	public String getPortId() { return null; }
	public int getNasPort() { return 0; }
	public int getNasIp() { return 0; }
	public InetAddress getNasInetAddress() { return null; }
	public String getIfRadiusClass() { return null; }
	public String getServiceBundle() { return null; }
	public int getUserIpAddress() { return 0; }
	public InetAddress getUserInetAddress() { return null; }
	/**
	 * Returns null, not the entered id; callers wanting the entered name must use getUid or
	 * getLoginId.
	 */
	public String getLoginName() { return null; }
	public String getPrimaryUserName() { return null; }
	public String getAccountingId() { return null; }
	public String getUserDn() { return null; }
	public int getEventTime() { return 0; }
	public long getEventTimeMillisecond() { return 0L; }
	public String getUserMacAddress() { return null; }
	public byte [] getDhcpPacket() { return null; }
	public String getDomain() { return null; }

	/**
	 * The message is discarded because there is no reply channel for this event.
	 */
	public void setReplyMessage(String message) { }

	public String getUserType() { return null; }
	public String getSessionId() { return null; }
	public String getRouterType() { return null; }
	public String getUserSessionHandle() { return null; }
}
