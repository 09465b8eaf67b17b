/*
 * Carries one subscriber authentication request to plugins. It holds the login id and its uid and
 * domain parts, the password, the retailer DN, and a set of reasons that plugins add to deny
 * access. It is built either from an existing UserSession, where the credential fields stay null,
 * or from a router binding plus a classification context and credentials. Plugin decisions such as
 * service bundle, RADIUS class, reply messages, timeouts and load services are forwarded into the
 * shared UserClassificationContext. Those setters do nothing when no context is attached, and the
 * matching getters then return null or -1.
 */
package net.jalnero.smgt.sae.session;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalnero.smgt.sae.plugin.UserAuthPluginEvent;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.util.LoginNameParser;

public class UserAuthEvent extends UserPluginEvent implements UserAuthPluginEvent
{
    /**
     * Holds the reasons recorded by denyAuthorization. initFields creates the set in both
     * constructors, so it is non-null after construction, and as a HashSet it keeps a repeated
     * reason only once.
     */
    private Set authDeniedReasons;
    /**
     * Becomes true on the first denyAuthorization call; no shown code sets it back to false.
     */
    private boolean authDenied;

    /** the uid part of the complete username of the user. */
    private String uid;
    /** the domain part of the complete username of the user. */
    private String domain;
    /** the complete username of the user. */
    private String loginId;

    private String password;
    private String retailerDn;

    public boolean isAuthDenied()
    {
        return authDenied;
    }
	
    /**
     * Returns the set itself, so changes made by a caller show up in this event.
     */
    public Set getAuthDeniedReasons()
    {
        return authDeniedReasons;
    }

    /**
     * Return the uid part of the complete username.
     * @return the uid part of the complete username.
     */
    public String getUid()
    {
        // An empty uid is reported as null, so callers need only one missing-value check: "" gives
        // null and "bob" gives "bob". The other credential getters below follow the same rule.
        if(uid != null && uid.length() <= 0)
        {
            return null;
        }
        return uid;
    }

    /**
     * Return the domain part of the complete username of the user.
     * @return the domain part of the complete username.
     */
    public String getDomain()
    {
        if(domain != null && domain.length() <= 0)
        {
            return null;
        }
        return domain;
    }

    /** Return the retailer DN.
     * @return the retailer DN.
     */
    public String getRetailerDn()
    {
        if(retailerDn != null && retailerDn.length() <= 0)
        {
            return null;
        }
        return retailerDn;
    }

    public String getLoginId()
    {
        if(loginId != null && loginId.length() <= 0)
        {
            return null;
        }
        return loginId;
    }

    public String getPassword()
    {
        if(password != null && password.length() <= 0)
        {
            return null;
        }
        return password;
    }
	
    /**
     * Denial is cumulative: each call adds its reason and any single call marks the event denied.
     * Calling twice with the same reason leaves one entry in the set but keeps authDenied true.
     */
    public void denyAuthorization(String reason)
    {
        this.authDeniedReasons.add(reason);
        this.authDenied = true;
    }


    public synchronized void setServiceBundle(String serviceBundle)
    {
        if (this.userContext != null)
        {
            this.userContext.setServiceBundle(serviceBundle);
        }
    }

    /**
     * Forwards to the context's addRadiusClass, so the call adds a class through the context
     * rather than assigning a field here. Without a context nothing happens.
     */
    public synchronized void setRadiusClass(String radiusClass)
    {
        if (this.userContext != null)
        {
            this.userContext.addRadiusClass(radiusClass);
        }
    }
    
    public synchronized List getRadiusClass()
    {
        if ( this.userContext != null )
        {
	        return this.userContext.getRadiusClass();
	    }
        
        return null;
    }
    
    /**
     * Builds a one-line description for logging. The password appears only as its hashCode, or 0
     * when it is null, and a missing uid, domain or DN prints as the text null.
     */
    public String toString()
    {
        StringBuffer description = new StringBuffer();
        
        description.append( "('loginName', 'domainName', 'password.hashCode', 'retailerDn') = ('" );
        description.append( this.uid );
        description.append( "', '" );
        description.append( this.domain );
        description.append( "', '" );
        int hashCode = 0;
        if ( this.password != null )
        {
            hashCode = this.password.hashCode();
        }
        description.append( hashCode );
        description.append( "', '" );
        description.append( this.retailerDn );
        description.append( "')" );
        
        return description.toString();    
    }
    
    public synchronized void setReplyMessage(String replyMessage)
    {
        if (this.userContext != null)
        {
            this.userContext.addReplyMessage(replyMessage);
        }
    }

    public synchronized void setLoadServices(String value)
    {
        if (this.userContext != null)
        {
            this.userContext.setLoadServices(value);
        }
    }

    public synchronized void setProperty(String value)
    {
        if ( this.userContext != null )
        {
            this.userContext.setProperty(value);
        }
    }

    public synchronized void setSubstitution(String value)
    {
        if ( this.userContext != null )
        {
            this.userContext.setSubstitution(value);
        }
    }
    
    
    /**
     * set session termination time
     */
    public synchronized void setTerminateTime(String dateString)
    {
        if (this.userContext != null)
        {
            this.userContext.setTerminateTime(dateString);
        }
    }

    /**
     * set Acct interim interval
     */
    public synchronized void setAcctInterimTime(int value)
    {
        if (this.userContext != null)
        {
            this.userContext.setAcctInterimTime(value);
        }
    }
    
    /**
     * set session timeout
     */
    public synchronized void setSessionTimeout(int value)
    {
        if (this.userContext == null)
        {
            return;
        }
        this.userContext.setSessionTimeout( value );
    }
    /**
     * get session timeout
     */
    public synchronized int getSessionTimeout()
    {
        // -1 marks that no context is attached, since a real timeout value comes from the context.
        return ( this.userContext == null )? -1 : this.userContext.getSessionTimeout();   
    }

    
    public synchronized String getLoadServices()
    {
        if (this.userContext != null)
        {
            return this.userContext.getLoadServices();
        }

        return null;    
    }
    
    /**
     * get session termination time
     */
    public synchronized String getTerminateTime()
    {
        if (this.userContext != null)
        {
            // Converts the context's Date to text with Date.toString.
            return this.userContext.getTerminateTime().toString();
        }
        return null;
    }
    
    /**
     * get Acct interim interval
     */
    public synchronized int getAcctInterimTime()
    {
        if (this.userContext != null)
        {
            return this.userContext.getAcctInterimTime();
        }
        return -1;
    }
    
    /**
     * Called first by both constructors so the reasons set exists before any plugin can call
     * denyAuthorization.
     */
    private final void initFields()
    {
        this.authDeniedReasons = new HashSet();
        this.authDenied = false; 
    }
    
    /**
     * Instantiate a UserAuthEvent object.
     *
     * @param session
     */
    public UserAuthEvent( UserSession session )
    {
        super( session );
        this.initFields();
        // Takes the session's RADIUS session id. The credential fields are not assigned by this
        // constructor, so getLoginId, getUid, getDomain, getPassword and getRetailerDn return
        // null.
        this.sessionId = session.getRadiusSessionId();
    }

    /**
     * Instantiate a UserAuthEvent object.
     *
     * @param pap
     * @param userContext
     * @param loginId
     * @param password
     * @param retailerDn
     */
    public UserAuthEvent( SapLciBinding pap, 
                          UserClassificationContext userContext, 
                          String loginId, 
                          String password, 
                          String retailerDn)
    {
        // Passing null leaves session, pap, userContext and sessionAttributes null in the base
        // class. The lines below fill pap, both contexts and the credentials, but
        // sessionAttributes stays null, so the inherited getServiceBundle and getIfRadiusClass
        // return null for events built this way.
        super( null );
        this.initFields();
        this.pap = pap;
        this.interfaceContext = pap == null ? null : pap.getClassificationContext();
        this.userContext = userContext;
        this.loginId = loginId;
        // The loginId is kept whole and also split by LoginNameParser into its uid and domain
        // parts.
        this.uid = LoginNameParser.getInstance().parseUserName( loginId );
        this.domain = LoginNameParser.getInstance().parseDomainName( loginId ); 
        this.password = password;
        this.retailerDn = retailerDn;
        // userContext must be non-null here, because its user name is used to create the session
        // id.
        this.sessionId = UserSession.createSessionId( userContext.getUserName() );
        if ( pap != null ) { this.routerName = pap.getRouterName(); }
    }
}
