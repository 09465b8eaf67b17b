/*
 * Reports a session's accounting start, interim or stop to plugins. The three constructors chain:
 * the first takes the base snapshot, the second adds session time and accounting counters, and the
 * third adds the terminate cause. Octet and packet counters read 0 when no accounting data was
 * given. getSessionId is overridden to read the session's RADIUS session id on each call instead
 * of the inherited field.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.plugin.InterimUserTrackingPluginEvent;
import net.jalnero.smgt.sae.plugin.StartUserTrackingPluginEvent;
import net.jalnero.smgt.sae.plugin.StopUserTrackingPluginEvent;
import net.jalnero.smgt.sae.util.LoginNameParser;

public class UserTrackingEvent extends UserPluginEvent 
    implements StopUserTrackingPluginEvent, 
               StartUserTrackingPluginEvent,
               InterimUserTrackingPluginEvent
    {
    private int terminateCause;
    private int sessionTime;
    private AccountingData2 accounting;
    /** Why a session was removed without being stopped. */
    private String remark;

    void setRemark(String remark)
    {
        this.remark = remark;
    }
    
    public void setInterimTime(int value)
    {
    }
	
    public int getInterimTime()
    {
    	return 0;
    }

    /**
     * Returns the interface context's own session id, which is separate from the RADIUS id of
     * getSessionId; an empty value becomes null.
     */
    public String getIfSessionId()
    {
        if ( this.interfaceContext == null ) { return null; }

        String sessionId = this.interfaceContext.getSessionId();
        
        // return null if empty.        
        if ( sessionId != null && sessionId.length() <= 0 )
        {
           return null;
        }
        else
        {
            return sessionId;
        }
    }
    
    public String getSessionId()
    {
        // Replaces the inherited field-based id with the session's RADIUS session id. No session,
        // or an empty id, gives null.
        if ( this.session == null ) { return null; }
        
        String sessionId = this.session.getRadiusSessionId();

        // return null if empty.    
        if ( sessionId != null && sessionId.length() <= 0 )
        {
           return null;
        }
        else
        {
           return sessionId;
        }
    }
    
    public int getTerminateCause()
    {
        return this.terminateCause;
    }

    public int getSessionTime()
    {
        return this.sessionTime;
    }
    
    public String getAuthUserId()
    {
        return null;
    }
    
    /**
     * Returns the session's array; a zero-length array is reported as null.
     */
    public String[] getRadiusClass()
    {
        String[] radiusClass = null;
        if ( this.session == null ) { return null; }
        radiusClass = this.session.getRadiusClass();
        
        // return null if empty.
        if ( radiusClass != null && radiusClass.length <= 0 )
        {
           return null;
        }
        else
        {
            return radiusClass;
        }
    }
    
    public String getDomain()
    {
        // Derived from the login name on every call rather than stored, so it follows the
        // session's current login name.
        String domain = LoginNameParser.getInstance().parseDomainName( this.getLoginName() );
        // return null if empty.
        if ( domain != null && domain.length() <= 0 )
        {
           return null; 
        }
        else
        {
            return domain;
        }
    }
          
    public synchronized void setSessionTimeout(int value)
    {
        if (this.userContext == null)
        {
            return;
        }
        this.userContext.setSessionTimeout( value );
    }
	
    public synchronized int getSessionTimeout()
    {
        return ( this.userContext == null )? -1 : this.userContext.getSessionTimeout();   
    }


    public long getInOctets()
    {
        // Each counter reads 0 when the event was built without accounting data, as with the
        // session-only constructor.
        if (this.accounting == null) { return 0; }
        return this.accounting.getBytesIn();
    }
    
    public long getOutOctets()
    {
        if (this.accounting == null) { return 0; }
        return this.accounting.getBytesOut();
    }
    
    public long getInPackets()
    {
        if (this.accounting == null) { return 0; }
        return this.accounting.getPacketsIn();
    }
    
    public long getOutPackets()
    {
        if (this.accounting == null) { return 0; }
        return this.accounting.getPacketsOut();
    }
    
    /**
     * Instantiate a UserTrackingEvent object.
     *
     * @param session
     */
    public UserTrackingEvent( UserSession session )
    {
        super( session );
    }

    /**
     * Instantiate a UserTrackingEvent object.
     *
     * @param session
     * @param sessionTime
     * @param accountingInfo
     */
    public UserTrackingEvent( UserSession session, int sessionTime,
                              AccountingData2 accountingInfo )
    {
        // Chaining keeps the base snapshot in one place; session time and accounting data are then
        // set on top of it.
        this( session );

        this.sessionTime = sessionTime;
        this.accounting = accountingInfo;
    }
    
   /**
     * Instantiate a UserTrackingEvent object.
     *
     * @param session
     * @param terminateCause
     * @param sessionTime
     * @param accountingInfo
     */
    public UserTrackingEvent( UserSession session, int terminateCause, 
                              int sessionTime, AccountingData2 accountingInfo )
    {
    	this( session, sessionTime, accountingInfo );

        // Only this constructor sets terminateCause; the other two leave it at 0.
        this.terminateCause = terminateCause;
    }

}
