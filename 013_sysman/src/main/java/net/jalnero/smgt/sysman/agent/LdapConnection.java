/*
 * Holds the address, slot, login and SSL settings of one LDAP server, and builds a JNDI directory
 * context from them only when first asked. getContext creates the context on its first call and
 * returns the same one until close discards it; the next getContext then opens a fresh connection.
 * Both methods lock the instance, so threads that share the object share one context.
 */
package net.jalnero.smgt.sysman.agent;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * A connection to one JDB (LDAP server) that the agent monitors, opened on first use. Its slot
 * is the JDB's index in the MIB tables.
 */
public class LdapConnection
{
    private final String host;
    private final int port;
    private final int slot;
    private final String principal;
    private final String credentials;
    private final boolean secure;
    private final String socketFactory;
    /**
     * Null until the first getContext succeeds, and null again after close.
     */
    private DirContext context;

    public LdapConnection(String host, int port, int slot, String principal, String credentials,
            boolean secure, String socketFactory)
    {
        this.host = host;
        this.port = port;
        this.slot = slot;
        this.principal = principal;
        this.credentials = credentials;
        this.secure = secure;
        this.socketFactory = socketFactory;
    }

    public String getHost() { return host; }

    public int getSlot() { return slot; }

    public String getHostAndPort() { return host + ':' + port; }

    /**
     * A connection with the same credentials to another server (a community neighbor); a null
     * port keeps this connection's port.
     */
    public LdapConnection deriveConnectionWith(String otherHost, String otherPort, boolean isSecure,
            String socketFactoryName)
    {
        // Example: with this port 1389, a null otherPort keeps 1389 and "636" gives 636, while a
        // non-numeric port throws NumberFormatException. The new object starts unconnected, and it
        // gets the socket factory only when isSecure is true.
        return new LdapConnection(otherHost, otherPort == null ? port : Integer.parseInt(otherPort),
                slot, principal, credentials, isSecure, isSecure ? socketFactoryName : null);
    }

    public synchronized DirContext getContext() throws NamingException
    {
        if (context == null)
        {
            Hashtable env = new Hashtable();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, "ldap://" + getHostAndPort());
            // With a null principal, no principal or credentials are put into the environment.
            if (principal != null)
            {
                env.put(Context.SECURITY_PRINCIPAL, principal);
                env.put(Context.SECURITY_CREDENTIALS, credentials);
            }
            if (secure)
            {
                env.put(Context.SECURITY_PROTOCOL, "ssl");
                if (socketFactory != null)
                {
                    env.put("java.naming.ldap.factory.socket", socketFactory);
                }
            }
            // If this constructor throws, context stays null and the next call tries again.
            context = new InitialDirContext(env);
        }
        return context;
    }

    public synchronized void close()
    {
        if (context != null)
        {
            try
            {
                context.close();
            }
            catch (NamingException e)
            {
                // already closed
            }
            // Cleared even when close failed, so the next getContext always builds a new context.
            context = null;
        }
    }
}
