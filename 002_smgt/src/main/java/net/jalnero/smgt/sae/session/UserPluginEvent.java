/*
 * Serves as the base for session-related plugin events. The constructor takes one snapshot of the
 * session, its classification context, its router binding, the binding's interface context and
 * LCI, and the current clock. The getters then expose these values to plugins, turning a missing
 * source into null or 0 and an empty string into null. The protected fields let subclasses fill
 * the same references without a session, as UserAuthEvent does. The local host name is resolved
 * once for the whole class.
 */
package net.jalnero.smgt.sae.session;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.plugin.AbstractPluginEvent;
import net.jalnero.smgt.sae.plugin.PluginEvent;
import net.jalnero.smgt.sae.portal.DhcpPacket;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.SubscriberInfo;
import net.jalnero.smgt.sae.user.UserProfile;

public class UserPluginEvent extends AbstractPluginEvent implements PluginEvent
{
	private static String hostName = null;

	/**
	 * Runs once when the class is initialized and is shared by every event. If the host name
	 * cannot be resolved it becomes an empty string, which getHostName returns as is rather than
	 * as null.
	 */
	static 
	{
		try 
		{
			hostName = InetAddress.getLocalHost().getHostName();
		} 
		catch (UnknownHostException e) 
		{
			hostName = "";
		}
	}


    /**
     * Protected so subclasses built without a session can assign these references directly.
     */
    protected SapLciBinding pap;
    protected UserClassificationContext userContext;
    protected InterfaceClassificationContext interfaceContext;
    protected SubscriberInfo sessionAttributes;
    protected UserSession session;

    private int eventTime;  // expressed in UNIX time.
    private long eventTimeMillis; 
    /**
     * This class's constructor never assigns it, so getSessionId returns null unless a subclass
     * sets it.
     */
    protected String sessionId; // internal session identifier
    protected String routerName;


    public String getHostName() 
    {
    	return hostName;
    }	
	
    /**
     * An empty router name is reported as null, like the other string getters here.
     */
    public String getRouterName()
    {
        if ( this.routerName != null && this.routerName.length() <= 0 )
        {
            return null;
        }
        else
        {
            return this.routerName;
        }
    }    
	
    void setRouterName( String routerName )
    {
        this.routerName = routerName;  
    }
    
    public String getRouterType()
    {
        String routerType;
        try
        {
            // A null pap, SAP or router driver raises a NullPointerException that is caught below,
            // so a missing link yields null. A NullPointerException thrown inside getRouterType
            // itself is also turned into null.
            routerType = this.pap.getSap().getRouterDriver().getRouterType();  
        }
        catch ( NullPointerException e )
        {
            return null;
        }
        
        // return null if empty.
        if ( routerType != null && routerType.length() <= 0 )
        {
            return null;
        }
        else
        {
            return routerType;
        }
    }
    
    public String getInterfaceName()
    {
        if ( this.interfaceContext == null )  
        {
            return null;
        }
        String testIfaceName = this.interfaceContext.getInterfaceName();
        if ( testIfaceName != null && testIfaceName.length() <= 0 )
        {
            return null;
        }
        else
        {
            return testIfaceName;
        }
    }

    public String getInterfaceAlias()
    {
        if ( this.interfaceContext == null )  
        {
            return null;
        }
        String anAlias = this.interfaceContext.getIfAlias();
        if ( anAlias != null && anAlias.length() <= 0 )
        {
            return null;
        }
        else
        {
            return anAlias;
        }
    }
    
    public String getInterfaceDescr()
    {
        if ( this.interfaceContext == null )  
        {
            return null;
        }
        String description = this.interfaceContext.getIfDesc();
        if ( description != null && description.length() <= 0 )
        {
            return null;
        }
        else
        {
            return description;
        }
    }

    /**
     * Returns 0 when there is no interface context.
     */
    public long getInterfaceSpeed()
    {
        if ( this.interfaceContext == null ) return 0;
        else { return this.interfaceContext.getInterfaceSpeed(); }
    }

    public String getPortId()
    {
        if ( this.interfaceContext == null ) return null;
        String portId = this.interfaceContext.getNasPortId();
        if ( portId != null && portId.length() <= 0 )
        {
            return null;
        }
        else
        {
            return portId;
        }
    }

    public int getNasPort()
    {
        int nasPort = 0;
        if ( this.interfaceContext != null )
        {
            nasPort = this.interfaceContext.getNasPort();
        }

        return nasPort;
    }    
    
    public String getIfRadiusClass()
    {
        if ( this.sessionAttributes == null ) { return null; }
        
        String ifRadiusClass = this.sessionAttributes.getRadiusClass();
        // return null if empty.
        if ( ifRadiusClass != null && ifRadiusClass.length() <= 0 )
        {
           return null; 
        }
        else
        {
            return ifRadiusClass;
        }
    }
    
    public String getServiceBundle()
    {
        if ( this.sessionAttributes == null ) { return null; }
        
        String serviceBundle = this.sessionAttributes.getServiceBundle();
        // return null if empty.
        if ( serviceBundle != null && serviceBundle.length() <= 0 )
        {
           return null;
        }
        else
        {
            return serviceBundle;
        }
    }

    /**
     * Packs the user address bytes into an int through IpAddressUtil; 0 means there is no user
     * context.
     */
    public int getUserIpAddress()
    {
        int userIpAddressAsInt = 0;
        if ( this.userContext != null )
        {
            userIpAddressAsInt = 
                IpAddressUtil.getInt( this.userContext.getUserIp().getAddress() );
        }   
        
        return userIpAddressAsInt;
    }
    
    public InetAddress getUserInetAddress()
    {
        if ( this.userContext == null )
        {
            return null;
        }
        else
        {
            return this.userContext.getUserIp();
        }
    }

    public String getLoginName()
    {
        if ( this.session == null ) { return null; }
        String loginName = this.session.getLoginName();
        
        // Only the length is tested here, so an empty login name becomes null.
        return loginName.length() > 0? loginName : null;
    }

    public String getPrimaryUserName()
    {
        if ( this.userContext == null )
        {
            return null;
        }
        else
        {
            String primaryUserName = this.userContext.getPrimaryUserName();
            return primaryUserName != null && primaryUserName.length() <= 0 ?
                   null : primaryUserName;
        }
    }

    public String getAccountingId()
    {
        return ( this.session == null )? null : this.session.getAccountingId();
    }

    public String getUserDn()
    {
        if ( this.session == null )
        {
        	return null;
        }

        // The DN comes from the session's LDAP profile; with no profile the result is null.
        final UserProfile profile = this.session.getLdapState();        
        if ( profile == null )
        {
            return null;
        }
        else
        {
            return profile.getUserDn().toString();
        }
    }
    
    public int getEventTime()
    {
        return this.eventTime;
    }
    
    /**
     * get time stamp of the event in milli second
     */
    public long getEventTimeMillisecond()
    {
    	return this.eventTimeMillis;
    }

    /**
     * Packs the NAS address into an int the same way as getUserIpAddress; 0 when there is no
     * interface context.
     */
    public int getNasIp()
    {
        int nasIpAsInt = 0;
        if ( this.interfaceContext != null )
        {
            nasIpAsInt = 
                IpAddressUtil.getInt( this.interfaceContext.getNasIp().getAddress() );
        }

        return nasIpAsInt;
    }
   
    public InetAddress getNasInetAddress()
    {
        if ( this.interfaceContext == null )
        {
            return null;
        }
        else
        {
            return this.interfaceContext.getNasIp();
        }
    }

    public String getUserMacAddress()
    {
        if ( this.userContext == null )
        {
            return null;
        }
        String userMacAddress = this.userContext.getMacAddress();

        // return null if empty.    
        if ( userMacAddress != null && userMacAddress.length() <= 0 )
        {
           return null;
        }
        else
        {
            return userMacAddress;
        }

    }
    
    public String getManagerId()
    {
        return null;
    }

    
    public byte[] getDhcpPacket()
    {
        if ( this.userContext == null ) { return null; }
        
        DhcpPacket dhcpPacket = this.userContext.getDhcp();
        if ( dhcpPacket == null ) { return null; }
        
        // A zero-length raw packet is treated as absent and returned as null.
        byte[] dhcpPacketAsArrayOfBytes = dhcpPacket.getRaw();

        if ( dhcpPacketAsArrayOfBytes.length > 0 ) 
        {
            return dhcpPacketAsArrayOfBytes;
        }
        else
        {
            return null;
        }
    }

    public String getUserType()
    {
        return ( this.userContext == null )? null : this.userContext.getLoginType();
    }

    public String getSessionId()
    {
        return this.sessionId;
    }

    public String getUserSessionHandle()
    {
        return ( this.session == null )? null : this.session.getSessionHandle();
    }
    
    /**
     * Returns the tunnel server address from the interface context as an int, with 0 when any
     * piece is missing.
     */
    public int getLacIp()
    {
        if ( this.interfaceContext == null ) { return 0; }
        
        InetAddress tunnelServerAddress =
    		this.interfaceContext.getTunnelServerIpAddress();
        
        if ( tunnelServerAddress == null ) { return 0; }
        
        int tunnelServerAddressAsInt = 0;
        if ( tunnelServerAddress.getAddress() != null )
        {
        	tunnelServerAddressAsInt =
        		IpAddressUtil.getInt( tunnelServerAddress.getAddress() );	
        }
        
        return tunnelServerAddressAsInt;
        
    }

    public int getTunnelId()
    {
        int tunnelId = 0;
        if ( this.interfaceContext != null )
        {
            tunnelId = this.interfaceContext.getTunnelId();
        }

        return tunnelId;
    }
    
    public int getTunnelSessionId()
    {
        int tunnelSessionId = 0;
        if ( this.interfaceContext != null )
        {
            tunnelSessionId = this.interfaceContext.getTunnelSessionId();
        }

        return tunnelSessionId;
    }   

    /**
     * Instantiate a UserPluginEvent object.
     *
     * @param session
     */
    protected UserPluginEvent( UserSession session )
    {   
        // A null session is allowed: every reference below then stays null, and the getters return
        // null or 0.
        this.session = session;
        this.userContext = session == null ? null : session.getUcc();
        this.pap = session == null ? null : session.getPAP();
        // These two lines depend on pap, so pap has to be assigned first; both the interface
        // context and the LCI come from the binding.
        this.interfaceContext = pap == null ? null : pap.getClassificationContext();
        this.sessionAttributes = pap == null ? null : pap.getLci();
        // The clock is read once. eventTime is always eventTimeMillis / 1000.
        this.eventTimeMillis = System.currentTimeMillis(); 
        // Integer division drops the milliseconds, so 5123 ms gives 5.
        this.eventTime = (int)(this.eventTimeMillis/1000L);
        if ( pap != null ) { this.routerName = pap.getRouterName(); }
       
    }
}
