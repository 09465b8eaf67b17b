/*
 * Holds a fixed set of subscriber and interface attributes for the simulated router and returns
 * them through plain getters. The constructor receives every value as a string. It converts only
 * the user IP into an InetAddress and stores the rest as given. Nothing in this class changes them
 * afterwards.
 */
package net.jalnero.smgt.sae.router.sim;

import java.net.InetAddress;

import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.router.DefaultICC;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;

public class SimInterfaceClassificationContext extends DefaultICC
{

    /**
     * Package-private, so other classes in this package can read or assign these directly; within
     * this class only the constructor sets them.
     */
    InetAddress userIpAddress;
    String loginName;
    String serviceBundle;
    String radiusClass;
    String virtualRouterName;
    String interfaceName;
    String ifAlias;
    String ifDesc;
    String nasPortId;
    String interfaceType;

    public String getInterfaceName()
    {
        return interfaceName;
    }

    public String getIfAlias()
    {
        return ifAlias;
    }

    public String getIfDesc()
    {
        return ifDesc;
    }

    public String getNasPortId()
    {
        return nasPortId;
    }

    public String getRadiusClass()
    {
        return radiusClass;
    }

    public String getServiceBundle()
    {
        return serviceBundle;
    }

    public InetAddress getUserIpAddress()
    {
        return userIpAddress;
    }

    public String getPppLoginName()
    {
        return loginName;
    }

    public String getVirtualRouterName()
    {
        return virtualRouterName;
    }

    public String getInterfaceType()
    {
        return interfaceType;
    }

    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        // userIpAddress must be non-null here because getHostAddress is called on it directly; the
        // other fields go through append, so a null one shows as the text null.
        buff.append("SimICC {userIp=").append(userIpAddress.getHostAddress());
        buff.append(", loginName=").append(loginName);
        buff.append(", serviceBundle=").append(serviceBundle);
        buff.append(", radiusClass=").append(radiusClass);
        buff.append(", vrName=").append(virtualRouterName);
        buff.append(", intfName=").append(interfaceName);
        buff.append(", ifAlias=").append(ifAlias);
        buff.append(", ifDesc=").append(ifDesc);
        buff.append(", nasPortId=").append(nasPortId);
        buff.append('}');
        return buff.toString();
    }

    /**
     * Returns this same instance as the InterfaceClassificationContext, so a caller asking for the
     * implementation gets the object it already holds.
     */
    public InterfaceClassificationContext getImplClass()
    {
        return this;
    }

    public SimInterfaceClassificationContext(String userIp, String loginName, String serviceBundle, String radiusClass, String virtualRouterName, String interfaceName, String ifAlias, String ifDesc, String nasPortId, String interfaceType)
    {
        // Only the IP argument is converted; the result of IpAddressUtil.getInetAddress is stored
        // as-is and is what toString later dereferences.
        this.userIpAddress = IpAddressUtil.getInetAddress(userIp);
        this.loginName = loginName;
        this.serviceBundle = serviceBundle;
        this.radiusClass = radiusClass;
        this.virtualRouterName = virtualRouterName;
        this.interfaceName = interfaceName;
        this.ifAlias = ifAlias;
        this.ifDesc = ifDesc;
        this.nasPortId = nasPortId;
        this.interfaceType = interfaceType;
    }
}
