/*
 * A single shared object that runs LDAP reads through an LdapConnection's context: attribute
 * fetches by DN, and searches in one-level or object scope. Each read catches
 * CommunicationException, closes the connection so its next getContext reconnects, and rethrows so
 * the caller still sees the failure. Any other NamingException passes through and leaves the
 * connection open.
 */
package net.jalnero.smgt.sysman.agent;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;

/**
 * The LDAP reads of the JDB MIB tables. A failed connection is dropped so the next read reconnects.
 */
public class LdapSearch
{
    private static final LdapSearch instance = new LdapSearch();

    public static LdapSearch getInstance()
    {
        return instance;
    }

    public Attributes getAttributes(LdapConnection conn, String dn, String[] attrs)
            throws NamingException
    {
        try
        {
            return conn.getContext().getAttributes(dn, attrs);
        }
        catch (javax.naming.CommunicationException e)
        {
            // Dropping the broken context here is what makes the next read on this connection
            // reconnect.
            conn.close();
            throw e;
        }
    }

    public NamingEnumeration doOneLevelSearch(LdapConnection conn, String base, String filter,
            String[] attrs) throws NamingException
    {
        return search(conn, base, filter, attrs, SearchControls.ONELEVEL_SCOPE);
    }

    public NamingEnumeration doObjectScopeSearch(LdapConnection conn, String base, String filter,
            String[] attrs) throws NamingException
    {
        return search(conn, base, filter, attrs, SearchControls.OBJECT_SCOPE);
    }

    private NamingEnumeration search(LdapConnection conn, String base, String filter,
            String[] attrs, int scope) throws NamingException
    {
        SearchControls sc = new SearchControls();
        sc.setSearchScope(scope);
        // A null attrs array asks JNDI for all attributes of each result.
        sc.setReturningAttributes(attrs);
        try
        {
            // Only failures raised by the search call itself reach this catch, because the
            // returned enumeration is read later by the caller.
            return conn.getContext().search(base, filter, sc);
        }
        catch (javax.naming.CommunicationException e)
        {
            conn.close();
            throw e;
        }
    }

    /**
     * Private, so getInstance's object is the only one.
     */
    private LdapSearch()
    {
    }
}
