package net.jalnero.smgt.sae.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.naming.InvalidNameException;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.service.Scope;

/**
 * A profile node in an inheritance chain through parent. Lookups ending in Rec, Merged or
 * Inherited walk the ancestors, and nearer profiles override farther ones. The maps passed in are
 * held by reference, not copied.
 */
public class UserProfile 
{
    public static final String PASSWORD     = "userPassword"    ;
    public static final String CN	    = "cn"		;
    public static final String COMMONNAME   = "CommonName"      ;
    public static final String ISANON       = "anonymous"       ;
    public static final String MAXLOGIN     = "maxLogin"        ;
    public static final String MAXLOGINGROUP= "maxLoginGroup"   ;
    public static final String ACCOUNTINGID = "accountingUserID";
    public static final String SCOPE	    = "dlmPhysicalLocationRef";
    public static final String SUBSTITUTION = "parameterSubstitution";
    public static final String SESSIONTIMEOUT = "sspSessionTimeOut";

    private static LogWriter debugLog = LogWriter.getLogWriter( "UserProfile" , (byte) 10 );
    private static LogWriter warnLog  = LogWriter.getLogWriter( "UserProfile" , (byte) 50 );
    
    //
    // The DN of the anonymous user. User accounts different from the anonymous user's DN
    // are considered authenticated accounts.
    //
    private static DN unauthenticatedDn;
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    ///////////////////////////////////////////////////////////////////////////
    
    //
    //DN of the user.
    //
    private DN userDn;

    //
    // This map contains the attributes as read from the LDAP.
    //
    private Map attributes;

    //
    // This is a Map of ServiceProfile objects that are subscribed and authorized for the user.
    //
    private Map subscriptions;

    //
    // This contains the schedules. The Map is composed of UserProfileData objects indexed by their
    // schedule names.
    //
    private Map schedules; 

    //
    // Holds the implicitly available ServiceProfile of downloadable type (if defined)
    // or null (if there is no implicitly available downloadable)
    //
    private String implicitIspServiceName;

    //
    // Refence to the parent UserProfile if any.
    //
    private UserProfile parent;

    //
    // The number of Users that are currently authenticated on the SSG that have this profile.
    //
    private int numberOfUsers;

    //
    // The number of users that are currently logged in on the SSG that have this profile.
    //
    private int numberOfLoggedUsers;

    //
    // init( DN ) is not the constructor.
    //
    public static void init( DN unauthDn ) { unauthenticatedDn = unauthDn; }

    //
    // Get the DN that indicates an unauthenticated user.
    //
    public static DN getUnauthUserDn() { return unauthenticatedDn; }

    //
    // Utility method that tests if the user for a user profile is the unauthenticated user.
    //
    public boolean isUnauthenticated()	{ return getUserDn().equals( unauthenticatedDn ); }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Simple methods
    //
    ///////////////////////////////////////////////////////////////////////////
    

    //
    // Get the user DN for this user profile object.
    //
    public DN getUserDn() { return userDn; }

    //
    // Get one specific attribute value for this UserProfile.
    //
    public Object getAttrib( String name )	{ return attributes.get( name ); }

    //
    // Get all attributes for this UserProfile.
    //
    public Map getAttributes()			{ return attributes; }

    //
    // Get all the active service subscriptions for this user, excluding the inherited ones.
    // <p><b> Object references must be cloned.</b>
    //
    public Map getSubscriptions()			{ return subscriptions; }

    //
    // Get all schedules defined for this user profile.
    // <p><b> Object references must be cloned.</b>
    //
    public Map getSchedules()	                { return schedules; }
    
    //
    // Get the implicitly available ServiceProfile of downloadable type (if defined)
    // or null (if there is no implicitly available downloadable)
    //
    public String getImplicitIspServiceName()                       { return implicitIspServiceName; }
    
    //
    //  Set the implicitly available ServiceProfile of downloadable type name
    //
    public void setImplicitIspServiceName(String serviceName)       { this.implicitIspServiceName=serviceName; }

    //
    // Get the parent, if any.
    //
    public UserProfile getParent()	    { return parent; }
    
    //
    //  Get the session timeout, or -1 if session timeout is not set.
    //
    public int getSessionTimeout()
    {
        // Inherited through getAttribRec. Only an Integer value counts; a value of any other type,
        // such as the String "300", gives -1.
        Object sesTime = getAttribRec( SESSIONTIMEOUT );
        int timeout;
        if( sesTime != null && sesTime instanceof Integer )
            timeout = ( (Integer)sesTime ).intValue();
        else
            timeout = -1;
        return timeout;
    }

    //
    // Set the parent.
    //
    void setParent( UserProfile p ){ parent = p; }

    
    //
    // Set the attributes.
    //
    void setAttributes( Map m ){ attributes = m; }

    //
    // Get the changed scopes in  the system's service profiles when inherited scope attributes
    // change in the user profiles.
    //
    Set getChangedScopes( Map newAttributes )
    {
        // Returns the symmetric difference of the old and new scope DNs after trimming. For
        // example, old {A,B} and new {B,C} give {C,A}. Entries that fail to parse are dropped
        // without a log. Returns null, not an empty set, when nothing differs.
        Object oldScopesObj = attributes.get( SCOPE );
        Object newScopesObj = newAttributes.get( SCOPE );
        Set newScopes = new HashSet();
        // This second copy of the new DNs is needed because newScopes is cut down at 243, while
        // line 244 must still subtract the full new set.
        Set newUnbrokenScopes = new HashSet();
        Set oldScopes = new HashSet();
        // Each value is either one String or a String[]. Any other type throws ClassCastException
        // at the cast.
        if( oldScopesObj != null )
        {
            if( oldScopesObj instanceof String[] )
            {
                String[] scopes = (String[])oldScopesObj;
                for( int i = 0; i < scopes.length; i++ )
                {
                    try
                    {
                        oldScopes.add( DN.trimSpaces( scopes[i] ) );
                    }
                    catch( InvalidNameException e ){}
                }
            }
            else
            {
                try
                {
                    oldScopes.add( DN.trimSpaces( (String)oldScopesObj ) );
                }
                catch( InvalidNameException e ){}
            }
         }
        if( newScopesObj != null )
        {
            if( newScopesObj instanceof String[] )
            {
                String[] scopes = (String[])newScopesObj;
                for( int i = 0; i < scopes.length; i++ )
                {
                    try
                    {
                        String newDN = DN.trimSpaces( scopes[i] );
                        newScopes.add( newDN );
                        newUnbrokenScopes.add( newDN );
                    }
                    catch( InvalidNameException e ){}
                }
            }
            else
            {
                try
                {
                    String newDN = DN.trimSpaces( (String)newScopesObj );
                    newScopes.add( newDN );
                    newUnbrokenScopes.add( newDN );
                }
                catch( InvalidNameException e ){}
            }
         }
        // The order matters: first keep the added DNs, then keep the removed DNs, then join them.
        newScopes.removeAll( oldScopes );
        oldScopes.removeAll( newUnbrokenScopes );
        newScopes.addAll( oldScopes );
        if( newScopes.size() == 0 ) return null;
        return newScopes;
     }
    
    //
    // Test if the parameter substitution has changed before learning new attribute values.
    //
    boolean hasChangedSubstitution( Map newAttributes )
    {
        // Only this profile's own values are compared, not inherited ones.
        Object oldSubstV = attributes.get( SUBSTITUTION );
        Object newSubstV = newAttributes.get( SUBSTITUTION );
        return( ! ServiceProfile.valuesEqual( oldSubstV, newSubstV ) );
    }
    
    
    //
    // Add a ServiceProfile to the subscriptions for this user. ServiceProfile are being merged
    // by service name (the O is ignored, ie. duplicates by service name are overwritten).
    //
    public void addSubscription( ServiceProfile sp )
    {
        // Keyed by the serviceName attribute, so a later profile with the same name replaces the
        // earlier one.
        String name = (String)sp.getAttribute( "serviceName" );
        subscriptions.put( name, sp );
    }
    
    //
    // Remove a ServiceProfile from the subscriptions for this user by service name.
    //
    public void removeSubscription( String serviceName )
    {
        subscriptions.remove( serviceName );
    }

    //
    // Add a schedule to the schedules of this user. UserProfileData are being merged
    // by schedule name (the O is ignored, ie. duplicates by name are overwritten).
    //
    public void addSchedule( UserProfileData spData )
    {
	// A null schedule is ignored, here and in removeSchedule.
	if( spData != null )
	{
	    Object name = spData.getName();
	    schedules.put( name, spData );
	}
    }
    
    //
    // Remove a schedule from the schedules of this user by schedule name.
    //
    public void removeSchedule( UserProfileData spData )
    {
	if( spData != null )
	{
	    Object name = spData.getName();
	    schedules.remove( name );
	}
    }

    //
    // Increment the number of users that have this user profile.
    //
    void incrementUsers()			{ numberOfUsers++; }

    //
    // Decrement the number of users that have this user profile.
    //
    void decrementUsers()			{ numberOfUsers--; }

    //
    // Inject the current user count.
    //
    public void setNumberOfUsers( int n )		{ numberOfUsers=n; }

    //
    // Get the number of users that are known to have this user profile.
    //
    public int getNumberOfUsers()			{ return numberOfUsers; }

    //
    // Increment the number of users that have this user profile and
    // have successfully completed the login sequence.
    //
    void incrementLoggedUsers()		{ numberOfLoggedUsers++; }

    //
    // Decrement the number of users that have this user profile and
    // have successfully completed the login sequence.
    //
    void decrementLoggedUsers()			{ numberOfLoggedUsers--; }

    //
    // Inject the current user count that have this user profile and
    // have successfully completed the login sequence.
    //
    public void setNumberOfLoggedUsers( int n )	{ numberOfLoggedUsers=n; }

    //
    // Get the number of users that are known to have this user profile and
    // have successfully completed the login sequence.
    //
    public int getNumberOfLoggedUsers()			{ return numberOfLoggedUsers; }

    //
    //  Returns 'true' if max logins is reached.
    //
    boolean isMaxLoginReached()
    {
        // The unauthenticated user is never limited. MAXLOGIN may be inherited and must be a
        // String, or the cast throws. The limit applies to this profile's logged-in count. For
        // example, maxLogin "2" with 2 logged users gives true. A non-numeric value is logged and
        // treated as no limit.
        if( isUnauthenticated() )
            return false;
        String sMaxLogin = (String)getAttribRec( MAXLOGIN );
        if( sMaxLogin == null )
            return false;
        int iMaxLogin;
        try
        {
            iMaxLogin = new Integer( sMaxLogin );
        }
        catch( NumberFormatException e )
        {
            warnLog.println( "Ignored unparsable MAXLOGIN attribute for umcSubscriber "
                    + getUserDn() );
            return false;
        }
        return numberOfLoggedUsers >= iMaxLogin; 
    }

    //
    //  Returns 'true' if max logins for a group is reached.
    //
    boolean isMaxLoginGroupReached()
    {
        // Checks each ancestor, starting at the parent, against its own MAXLOGINGROUP and its
        // numberOfUsers (authenticated users, not logged ones). This profile's own MAXLOGINGROUP
        // is not read. An unparsable value at one level is logged, and the higher levels are still
        // checked.
        if( parent == null )
            return false;
        String sMaxLoginGroup = (String)parent.getAttrib( MAXLOGINGROUP );
        if( sMaxLoginGroup != null )
            try
            {
                int iMaxLoginGroup = new Integer( sMaxLoginGroup );
                if( parent.getNumberOfUsers() >= iMaxLoginGroup )
                    return true;
            }
            catch( NumberFormatException e )
            { 
                warnLog.println( "Ignored unparsable MAXLOGINGROUP attribute for umcSubscriber "
                        + parent.getUserDn() ); 
            }
        return parent.isMaxLoginGroupReached();
    }

    //
    //  
    // Recursively get an attribute value by name.
    // 
    public Object getAttribRec( String name )
    {
        // The nearest non-null value wins. A child cannot hide a parent's value by leaving it out.
        Object att = attributes.get( name );
        if( att == null && parent != null )
            att = parent.getAttribRec( name );
        return att;
    }

    //
    // Recursively get all subscriptions from this UserProfile and its ancestors.
    //
    // <p><b> Object references must be cloned. </b>
    public Map getMergedSubscriptions()
    {
        // getInheritedSubscriptions returns a fresh map, so putAll never changes an ancestor's
        // map. Own entries override inherited ones by service name.
        Map merged = getInheritedSubscriptions();
        merged.putAll( subscriptions );
        return merged;
    }

    //
    // Recursively get all schedules from this UserProfile and its ancestors.
    //
    // <p><b> Object references must be cloned. </b>
    public Map getMergedSchedules()
    {
        Map merged = getInheritedSchedules();
        merged.putAll( schedules );
        return merged;
    }

    //
    // Recursively extract all configured scopes. This list of scopes must match the loaded
    // and configured scopes.
    //
    public SortedSet getScopes()
    {
        // A TreeSet with no comparator, so the Scope objects must be mutually comparable. The same
        // scope reached from several levels is kept once.
        SortedSet scopes = new TreeSet();
        UserProfile entry = this;
        while( entry != null )
        {
            Object scopesObj = entry.getAttrib( SCOPE );
            if( scopesObj != null )
            {
                String scopeDN;
                Scope node;
                if( scopesObj instanceof String[] )
                {
                    String[] scopeV = (String[])scopesObj;
                    for( int i = 0, l = scopeV.length; i < l; i++ )
                    {
                        try
                        {
                            scopeDN = DN.trimSpaces( scopeV[i] );
                        }
                        catch( InvalidNameException e )
                        {
                            warnLog.println( "User profile " + userDn.toString()
                                    + " contains invalid scope dn: " + scopeV[i] );
                            continue;
                        }
                        // A DN that is not among the loaded scopes is skipped without a log.
                        node = AccessManager.getAccessManager()
                                                          .getLoadedScopes().getScope( scopeDN );
                        if( node != null )
                            scopes.add( node );
                    }
                }
                else
                {
                    try
                    {
                        scopeDN = DN.trimSpaces( (String)scopesObj );
                    }
                    catch( InvalidNameException e )
                    {
                        warnLog.println( "User profile " + userDn.toString()
                                + " contains invalid scope dn: " + scopesObj );
                        // move on to the parent before skipping this entry
                        entry = entry.parent;
                        continue;
                    }
                    node = AccessManager.getAccessManager()
                                                          .getLoadedScopes().getScope( scopeDN );
                    if( node != null )
                        scopes.add( node );
                }
            }
            entry = entry.parent;
        }
        return scopes;
    }
    
    /**
     * @return String the UserProfile in String representation.
     */
    public String toString()
    {
	// Printing the parent nests its toString, so the whole ancestor chain is printed.
	StringBuffer buf = new StringBuffer( );
	
	buf.append("\n      userDn="+userDn);
	buf.append("\n      attributes="+attributes);
	buf.append("\n      subscriptions="+subscriptions.keySet());
	buf.append("\n      schedules="+schedules.keySet());
	buf.append("\n      numberOfUsers="+getNumberOfUsers());
	buf.append("\n      numberOfLoggedUsers="+numberOfLoggedUsers);
	buf.append("\n      implicitIspServiceName="+implicitIspServiceName);
	buf.append("\n      userDn.equals(unauthenticatedDn)="+isUnauthenticated());
	buf.append("\n      parent="+parent);
	
	return buf.toString();
    }
    
        
    //
    // Package the UserProfile and its subscriptions using the parameter SAEObjectXMLHelper
    // with the given inheritance level.
    //
    public synchronized void toXML( SAEObjectXMLHelper helper, int level, String sessionId )
    {
	// The local map shadows the field. Stored attributes are added after the fixed entries, so
	// they overwrite any entry with the same key. The session ID is added last, so it always wins.
	// Only this profile's own subscriptions are added, sorted by service name.
	String dn = userDn.toString();
	Map attributes = new HashMap();
	attributes.put( "Inheritance level", ""+level );
	attributes.put( "LDAP DN", dn );
	attributes.put( "Unauthenticated", isUnauthenticated()?"true":"false" );
	attributes.put( "Current logins", ""+numberOfUsers );
	attributes.put( "Logins with this user profile", ""+numberOfLoggedUsers );
	attributes.putAll( this.attributes );
	attributes.put( "User RADIUS Session ID", sessionId );

	helper.addSAEObject( "User Profile", attributes );

	// Sort the key set
	TreeSet templates = new TreeSet( subscriptions.keySet() );

	Iterator itr = templates.iterator();
	
	while( itr.hasNext() )
	{
	    String key = (String)itr.next();
	    ServiceProfile entry = (ServiceProfile)subscriptions.get(key);
	    entry.addSaeObject( helper, dn );
	}
    }
    
    
    //
    //  Add or replace attributes.
    //
    public UserProfile addQueryAttributes( Map attr )
    {
        // Returns a new object instead of this one.
        return new OverlayUserProfile( this, attr );
    }
            
    UserProfile getSelf() { return this; }
        
    //
    // Get all subscriptions from the ancestors of this UserProfile.
    //
    // <p><b> Object references must be cloned. </b>
    public Map getInheritedSubscriptions()
    {
        // Ancestors are collected nearest first and then applied farthest first, so nearer ones
        // override. For example, grandparent A->g and parent A->p give A->p. The parent chain must
        // have no cycle, or this loop never ends.
        List pArr = new ArrayList();
        UserProfile entry = parent;
        while( entry != null )
        {
            pArr.add( entry );
            entry = entry.parent;
        }
        Map inherited = new HashMap();
        for( int i = pArr.size()-1; i >= 0; i-- )
        {
            entry = (UserProfile)pArr.get( i );
            inherited.putAll( entry.subscriptions );
        }
        return inherited;
    }

    //
    // Get all schedules from the ancestors of this UserProfile.
    //
    // <p><b> Object references must be cloned. </b>
    public Map getInheritedSchedules()
    {
        // Same order as getInheritedSubscriptions: the nearest ancestor's schedule wins by name.
        List pArr = new ArrayList();
        UserProfile entry = parent;
        while( entry != null )
        {
            pArr.add( entry );
            entry = entry.parent;
        }
        Map mergedSchedules = new HashMap();
        for( int i = pArr.size()-1; i >= 0; i-- )
        {
            entry = (UserProfile)pArr.get( i );
            mergedSchedules.putAll( entry.schedules );
        }
        return mergedSchedules;
    }
    
    /**
     * Resets only the parent and the counters. The protected constructor leaves userDn and the
     * maps null.
     */
    private final void resetState()
    {
        //
        // The parent UserProfile object.
        //
        parent = null;

        //
        // No users counted yet.
        //
        numberOfUsers = 0;

        //
        // No logged users counted yet.
        //
        numberOfLoggedUsers = 0;


    }
    
    /**
     * Ctor for object composition
     */
    public UserProfile( DN userDn, Map attributes, Map subcriptions , Map schedules, String implicitIspServiceName, UserProfile parent)
    {
        //
        // init state 'this'
        //
        resetState();

        // Stored by reference, so later changes by the caller show through this profile.
        this.userDn = userDn;
        this.attributes = attributes;
        this.subscriptions=subcriptions;
        this.schedules=schedules;
        this.implicitIspServiceName=implicitIspServiceName;
        this.parent=parent;
                
    }
    
    /**
     * Ctor used by derived classes
     */
    protected UserProfile()
    {
        //
        // init state 'this'
        //
        resetState();
                
    }
    
};
