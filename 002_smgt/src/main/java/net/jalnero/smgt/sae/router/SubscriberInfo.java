package net.jalnero.smgt.sae.router;

import java.net.InetAddress;

/**
 * <p>What a router tells of the subscriber behind a policy attachment point (the
 * login context of a SapLciBinding).</p>
 */
public interface SubscriberInfo
{

public String getId();

public InetAddress getUserIp();

public int getUserIpMask();

public String getServiceBundle();

public String getPrimaryUserName();

public String getRadiusClass();

public String getMacAddress();

public byte[] getDhcpOptions();

public UserType getUserType();

public int getTunnelId();

public int getTunnelSessionId();

public String getVpnName();

}
