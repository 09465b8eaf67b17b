/*
 * Declares the contract for a configured service: named attribute keys, scope-dependent attribute
 * lookup, locations and fragments, plugin event publishers, activation counters and CLI XML
 * output. Callers pass a scope DN or a sorted set of scopes, and the returned value can differ per
 * scope. ServiceActivator reads the SSP_TYPE attribute through getFieldByScopes to choose a
 * session factory. ServiceXmlBuilder synchronizes on an instance while it reads the name, the
 * counters and getDefinition to build XML.
 */
package net.jalnero.smgt.sae.service;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.naming.directory.Attributes;

import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.sae.plugin.AuthPluginEventPublisher;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.util.SSG_Exception;

public interface Service {

    /**
     * Attribute names passed as the name argument of the getField family and related lookups.
     */
    public static final String POLICY_GROUP_REF = "policyGroupRef";
    public static final String DESCRIPTION = "description";
    public static final String LABELED_URI = "labeledURI";
    public static final String SSP_DESIGN_AND_GRAPHICS = "sspDesignAndGraphics";
    public static final String SSP_SERVICE_IP = "sspServiceIP";
    public static final String DNS_NAMES = "dnsnames";
    public static final String DNS_IPS = "dnsips";
    public static final String DNS_PORTS = "dnsports";
    public static final String SSP_CATEGORY = "sspCategory";
    public static final String SSP_GATEWAY = "sspGateway";
    public static final String AVAILABLE = "available";
    public static final String SSP_SERVICE_IP_MASK = "sspServiceIPMask";
    public static final String SSP_SERVICE_IP_PORT = "sspServiceIPPort";
    public static final String QOS = "qos";
    public static final String SSP_SESSION_TIME_OUT = "sspSessionTimeOut";
    public static final String SSP_RADIUS_CLASS = "sspRadiusClass";
    public static final String DOMAIN_NAME = "domainName";
    public static final String RADIUS_ACCT_INTERIM_INTERVAL = "radiusAcctInterimInterval";
    public static final String SSP_TIME_OUT = "sspTimeOut";
    public static final String STATUS = "status";
    public static final String TRACK_PLUG = "trackPlug";
    public static final String PERMANENT = "permanent";
    public static final String ACTIVATE_ONLY = "activateOnly";
    public static final String SESSION_VOLUME_QUOTA = "sessionVolumeQuota";
    /**
     * Unlike its neighbours this key starts with '@'; the constant alone does not show how
     * implementations treat it.
     */
    public static final String GENERIC = "@generic";
    public static final String PCMM_APPLICATION_TYPE = "pcmmApplicationType";
    public final static String PARAMETER_SUBSTITUTION = "parameterSubstitution";
    public final static String FIXED_PARAMETER = "fixedParameter";
    
    public static final String AUTHENTICATION_REQUIRED = "authenticationRequired";
    public static final String SHARED_SERVICE_REF = "sharedServiceRef";
    public static final String IS_VISIBLE = "isVisible";
    public static final String SERVICE_FRAGMENT = "serviceFragment";
    /**
     * Character code 29, the ASCII group separator control character, kept as a char constant for
     * splitting or joining values.
     */
    public final static char GROUP_SEPARATOR = 29;

    public static final String SERVICE_SCRIPT = "serviceScript";
    public static final String SERVICE_SCRIPT_TYPE = "serviceScriptType";
    public static final String SERVICE_SCRIPT_CLASS = "serviceScriptClass";

    public static final String CREATE_TIMESTAMP = "createTimestamp";
    public static final String MODIFY_TIMESTAMP = "modifyTimestamp";

    /**
     * Key whose scoped value ServiceActivator casts to String and uses as the lookup key into its
     * session factory map.
     */
    public static final String SSP_TYPE = "sspType";
    /**
     * ISP, Aggregate, Infrastructure, Normal and Script are plain string constants grouped after
     * SSP_TYPE.
     */
    public static final String ISP = "ISP";
    public static final String AGGREGATE = "Aggregate";
    public static final String INFRASTRUCTURE = "Infrastructure";
    public static final String NORMAL = "Normal";
    public static final String SCRIPT = "Script";

    public final static int MAX_CODE = 16;
    
    /**
     * TYPE_NONE through TYPE_14 are the consecutive integers 0 to 14.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;
    public static final int TYPE_12 = 12;

    
    public static final int TYPE_13 = 13;
    public static final int TYPE_14 = 14;
    
    /**
     * Redeclared here only as part of the contract; the signature matches Object.equals.
     */
    public boolean equals(Object compareTo);
    
    /**Returns <tt>true</tt> if the service contains the location
     * @param tuple the tuple identifying a location.  
     */
    public boolean containsLocation(String tuple);
    
    /**
     * ServiceXmlBuilder writes a name element only when this returns non-null.
     */
    public String getName();
    
    /** Returns an attribute for a scope.*/
    public Object getField(String name, String scopeDn);
    
    /** Returns an attribute for a scope.*/
    public Object getField(String name, String scopeDn, boolean replacable);
    
    /**
     * Resolves an attribute against an ordered set of scopes, such as the set returned by
     * UserSession.getScopes().
     */
    public Object getFieldByScopes(String name, SortedSet scopes);
    
    /**
     * Like getFieldByScopes, but the result also carries the scope entry that supplied the value.
     */
    public ServiceEntryDn getFieldAndScopeByScopes(String name, SortedSet scopes);

    public Set getFragmentServices(SortedSet scopes);
    
    public Map getRedundantFragments(SortedSet scopes);
    
    public void setAvailable(boolean value);
    
    public boolean getAvailable();
    
    public void dump();
    
    public AuthPluginEventPublisher getAuthEventPublisher(SortedSet scopeDns);
    
    public TrackingPluginEventPublisher getTrackingEventPublisher(SortedSet scopeDns);

    /** @return <code>true</code> if this service has a generic attribute list
     */ 
    public boolean haveGenericService();

    /**
     * Determine if new service attributes will affect any session
     * 
     * @param scopeDn
     * @param newService - proposed new service attributes
     */
    public int sessionsNeedReactivation(String scopeDn, Attributes newService);

    /**
     * Compare new service attributes with installed service and determine if packet changes are necessary
     * 
     * @param scopeDn
     * @param newService - proposed new service
     * @return change information
     */
    public AggregateChanges getAggregateChanges(String scopeDn, Attributes newService);
 
    /**
     * Takes the same scope DN and proposed attributes as sessionsNeedReactivation and
     * getAggregateChanges.
     */
    public void removeScriptImplCache(String scopeDn, Attributes newService);
    
    public void removeLocation(String scopeDn);

    /**
     * ServiceXmlBuilder casts each element to a Map and writes String[] values as one value
     * element per array item.
     */
    public List getDefinition();

    public boolean usedAttributeIsFromScope(String attrName, String scopeDn, UserSession session);

    // CLI Returns
    public void toXML(SAEObjectXMLHelper oXML);
    public void toXMLSimpleVersion(SAEObjectXMLHelper oXML);

    // collected for services
    public int activations();
    public int deactivations();
    public int numCurrentlyActive();
    public int activationErrors();
    /**
     * The increment and decrement methods adjust the value this getter returns, so each increment
     * needs a matching decrement.
     */
    public int getInProcessOfActv();
    public void incrementInProcessOfActv();
    public void decrementInProcessOfActv();

    /**
     * Declared to throw SSG_Exception, so callers must handle a failed check.
     */
    public void sanityCheck() throws SSG_Exception;
    /** @return true if the this service is currently available */
    public boolean isCurrentlyAvailable(SortedSet userScopes);

    /** @return true if this service instance has been replaced by a new one.*/     
    public boolean replaced();

    /** Sets this service as replaced.*/
    public void setToReplaced();

    /**
     * Get the service location iterator.
     */
    public Iterator getServiceLocationIterator();

    /**
     * Get the service location size.
     */
    public int getServiceLocationSize();
    
    /**
     * Returns a Map for a schema entry name, unlike the scoped single-value getters.
     */
    public Map getAttributes(String schemaEntry);

    /**
     * comparing two int arrays
     */
    public boolean compareArrays(int[] a, int[] b);

    /**
     * comparing two object arrays
     */
    public boolean compareArrays(Object[] a, Object[] b);
}
