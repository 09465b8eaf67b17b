/*
 * Defines the per-subscriber classification state that a session and the events built from it
 * share. It covers identity (login, user, primary user and domain names), network location
 * (router, interface, NAS, MAC, user IP, DHCP packet) and policy values that plugins set: service
 * bundle, RADIUS classes, reply messages, timeouts, load services, properties, substitutions,
 * termination time and interim interval. It is Cloneable and Serializable, so implementations can
 * be copied and stored.
 */
package net.jalnero.smgt.sae.session;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Set;

import net.jalnero.smgt.sae.portal.DhcpPacket;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.UserType;

public interface UserClassificationContext extends Cloneable, Serializable {

    /**
     * As interface fields, these string keys are implicitly public static final.
     */
    String INTF = "INTF";
    String AUTHINTF = "AUTHINTF";
    String ADDR = "ADDR";
    String AUTHADDR = "AUTHADDR";
    String PORTAL = "PORTAL";
    String ASSIGNEDIP = "ASSIGNEDIP";
    String FORWARDING = "FORWARDING";
    String ROUTER = "ROUTER";

    public String getLoginType();
    
    public String getLoginName();
    public String getUserName();
    public String getDomainName();
    public String getServiceBundle();
    public List getRadiusClass();
    

    public String getVirtualRouterName();
    public String getInterfaceName();
    public String getIfAlias();
    public String getIfDesc();
    public String getInterfaceType();
    public String getNasPortId();
    public String getMacAddress();
    public String getRetailerDn();
    public InetAddress getNasIp();
    
    public DhcpPacket getDhcp();
    public String getPrimaryUserName();
    public InetAddress getUserIp();

    public void setServiceBundle( String serviceBundle );
    /**
     * Takes one class per call and is paired with the List returned by getRadiusClass, unlike the
     * single-valued setServiceBundle.
     */
    public void addRadiusClass( String radiusClass );

    public void setUserIp( InetAddress userIp );
    public void setLoginName( String loginName );
    public void addReplyMessage( String replyMessage );
    public List getReplyMessages();

    public UserType getUserType();
    
    public void setSessionTimeout(int timeout);
    public int getSessionTimeout();
    public void setLoadServices(String svcString);
    public String getLoadServices();
    public String getLoadSubscriptions();
    public String getAutoSubscriptions();
    /**
     * Redeclared public because Object.clone is protected; callers receive an Object and must cast
     * it.
     */
    public Object clone();
    
    public void setPAP(SapLciBinding pap);
    public void setIcc(InterfaceClassificationContext icc);
    public InterfaceClassificationContext getIcc();

    /**
     * Takes one String while getProperty returns a Set; setSubstitution and getSubstitution
     * likewise pair a String with a List.
     */
    public void setProperty(String property);
    public Set getProperty();
    public void setSubstitution(String substitution);
    public List getSubstitution();

    
    /**
     * Takes the time as text while getTerminateTime returns a Date, so implementations convert
     * between the two.
     */
    public void setTerminateTime(String dateString);
    public Date getTerminateTime();
    public void setAcctInterimTime(int value);
    public int getAcctInterimTime();
}
