/*
 * Declares the service-side data manager on top of DataManager. It covers reads of the scope-to-VR
 * mapping, service names, mutex groups and schedules, per-service tracking and auth plugin lists,
 * and starters for directory listeners on services, mutex groups, scopes, schedules and VRs. The
 * read methods report failure with DataManagerException, while the directory-entry helpers
 * getScope and getAttrValue pass JNDI NamingException through.
 */
package net.jalnero.smgt.sae.datamgr;

import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;

import net.jalnero.smgt.sae.service.Scope;
import net.jalnero.smgt.sae.service.ScopeVrManager;
import net.jalnero.smgt.sae.service.ServiceMutexGroupManager;
import net.jalnero.smgt.sae.service.ServiceScheduleManager;
import net.jalnero.smgt.sae.util.ReadWriteLock2;

public interface ServiceDataManager
    extends DataManager
{
    // config params
    public final static String SERVICE_DATA_SOURCE_COMPONENT =
        "ServiceDataSource.component";

    /**
     * Declares DataManagerException, unlike getScopeVrsMapping below, which declares no checked
     * exception.
     */
    public ScopeVrManager readScopeVrMapping()
        throws DataManagerException;

    /**
     * Reads all service names.
     * @return Iterator (String serviceName)
     */
    public Iterator serviceNames()
        throws DataManagerException;

    public ServiceMutexGroupManager readMutexGroups()
        throws DataManagerException;

    public ServiceScheduleManager readServiceSchedules()
        throws DataManagerException;

    public void startServiceLdapListener();

    public void startServiceMutexGroupLdapListener();

    public void startServiceScopeLdapListener();

    public void startServiceScheduleLdapListener();

    public void startServiceVrLdapListener();

    public ReadWriteLock2 getLock();

    /**
     * Returns a JNDI Context, the same type that UserDataManager exposes.
     */
    public Context getDirectoryAccess();

    public Scope getScope(SearchResult scopeResult)
        throws NamingException;

    public ScopeVrManager getScopeVrsMapping();

    public List getTrackingPlugins(String serviceName)
        throws DataManagerException;

    public Object getAttrValue(Attribute attr)
        throws NamingException;

    /**
     * Builds a scope DN string from the scope name, whether it was internally generated, and its
     * parent; it declares no exception.
     */
    public String getScopeDnString(String scopeName, boolean internallyGenerated,
            String parent);

    public String getSubscriberRefExpr(String serviceDn)
        throws DataManagerException;

    public String getTimestamp(String formatter);

    public List getAuthPlugins(String serviceName)
        throws DataManagerException;
}
