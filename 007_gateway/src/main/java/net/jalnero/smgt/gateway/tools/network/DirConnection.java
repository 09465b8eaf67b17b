/*
 * Keeps one JNDI directory context and writes per-router entries that hold interface
 * configuration. init stores and normalizes the properties, closes any earlier context, opens a
 * new InitialDirContext, reads baseDN and builds the shared objectclass attribute;
 * updateRouterEntry needs all three. updateRouterEntry first replaces the interface and
 * objectclass attributes of an existing entry. Only when that entry does not exist does it fall
 * back to createRouterEntry to bind a new one. close clears the connection flag and closes the
 * context.
 */
package net.jalnero.smgt.gateway.tools.network;

import java.util.Properties;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DirUtils;

public class DirConnection
{
    
    /**
     * Object class values that initDirAttr puts, in this order, into the objectclass attribute
     * sent with every router update and creation.
     */
    private final static String[] OC_NAMES =
        new String[] {"top", 
                      "umcRouter",
                      "dlm1Chassis",
                      "dlm1PhysicalFrame",
                      "dlm1PhysicalPackage",
                      "dlm1PhysicalElement",
                      "dlm1ManagedElement",
                      "dlm1ManagedSystemElement",
                      "umcClassificationProfile"};

    /**
     * Naming attribute of each router entry; updateRouterEntry builds the DN as this name, '=',
     * the router name, ',' and baseDN.
     */
    public final static String ROUTER_NAME_LDAP_ATTR = "orderedCimKeys";
    /**
     * Holds the interface configuration text; it is the only data attribute rewritten on every
     * update.
     */
    public final static String IF_CONFIG_LDAP_ATTR = "interfacesConfig";
    /**
     * Written only when a new entry is created with a non-null address; updates never change it.
     */
    public final static String ROUTER_ADDRESS_LDAP_ATTR = "dlmOtherIdentifyingInfo";
    /**
     * The model attribute gets ROUTER_TYPE_DEFAULT_VALUE, and only when an entry is created.
     */
    public final static String ROUTER_TYPE_LDAP_ATTR = "dlmModel";
    public final static String ROUTER_TYPE_DEFAULT_VALUE = "JUNOS";
    /**
     * Set to IF_CLACL_DEFAULT_VALUE when an entry is created; later updates leave whatever value
     * it holds by then.
     */
    public final static String IF_CLACL_LDAP_ATTR = "interfaceClassification";
    public final static String IF_CLACL_DEFAULT_VALUE = "# Insert interface classifier here";
    
    private static LogWriter deb = LogWriter.getLogWriter("DirConnection", (byte) 10);
    private static LogWriter info = LogWriter.getLogWriter("DirConnection", (byte) 20);
    private static LogWriter err = LogWriter.getLogWriter("DirConnection", (byte) 50);
    
    /**
     * All the configuration properties
     */
    private Properties theProperties;
    
    /**
     * The directory context to be used for the directory update operations 
     */
    private DirContext dirContext;
    
    
    /**
     * Suffix appended to every router DN, read from the baseDN property after a successful
     * connect.
     */
    private String baseDN;


    /**
    * The objectClass attribute common for all routers
    */
    private Attribute ocAttr;

   /**
    * Cleared by close and set by markConnectionUp; connectedToDataSource also requires a non-null
    * context.
    */
   private boolean isConnectionUp;


    /**
     * Must run before any update. A NamingException while connecting is logged and rethrown as
     * RuntimeException, so initDirAttr is reached only after a successful connect.
     */
    public void init(Properties props)
    {
        theProperties = props;
        DirUtils.normalizeProperties(theProperties);
        try
        {
            // Releases a context left by an earlier init before the field is overwritten; on first
            // use the context is null and only the flag is cleared.
            close();
            // Properties is a Hashtable, so it serves directly as the JNDI environment.
            dirContext = new InitialDirContext(theProperties);
            markConnectionUp();
            baseDN = theProperties.getProperty("baseDN");
            if (deb.isActive())
                deb.println("Successfully connected to directory.");
        }
        catch (NamingException e)
        {
                err.println("Unable to connect to directory due to " + e);
                throw new RuntimeException("Unable to connect to directory due to " + e, e);
        }
        initDirAttr();
    }

    private final void initDirAttr()
    {
        ocAttr = new BasicAttribute("objectclass");
        for (int i = 0; i < DirConnection.OC_NAMES.length; ++i)
            ocAttr.add(DirConnection.OC_NAMES[i]);
    }


    public boolean connectedToDataSource()
    {
        return isConnectionUp && dirContext != null;
    }


    /**
     * Clears the flag before closing, so connectedToDataSource reports false even when closing
     * fails; the context reference is kept, and a close error is only logged.
     */
    public void close()
    {
        isConnectionUp = false;
        try
        {
            if (dirContext != null)
                dirContext.close();
        }
        catch (NamingException e)
        {
            err.println("Failed during disconnecting from the directory due to " + e);
        }
    }

    /**
     * Builds a new entry from the interface configuration, the shared objectclass values, the
     * address when present, and fixed model and classifier values. A null configuration creates
     * nothing, so removing the configuration of an unknown router leaves the directory unchanged.
     * Bind failures are only logged.
     */
    private final void createRouterEntry(String routerDN, String routerName, String routerAddress,
            String interfacesConfig, Attribute ifConfigAttr)
    {
        //No point in creating router entries without any interface configuration
        if (interfacesConfig == null)
            return;
        Attributes attrs = new BasicAttributes();
        attrs.put(ifConfigAttr);
        attrs.put(ocAttr);
        if (routerAddress != null)
        {
            Attribute address = new BasicAttribute(DirConnection.ROUTER_ADDRESS_LDAP_ATTR);
            address.add(routerAddress);
            attrs.put(address);
        }
        Attribute address = new BasicAttribute(DirConnection.ROUTER_TYPE_LDAP_ATTR);
        address.add(DirConnection.ROUTER_TYPE_DEFAULT_VALUE);
        attrs.put(address);
        //Add a placeholder interface classifier attribute
        address = new BasicAttribute(DirConnection.IF_CLACL_LDAP_ATTR);
        address.add(DirConnection.IF_CLACL_DEFAULT_VALUE);
        attrs.put(address);
        try
        {
            // Binding a null object with attributes creates an entry made only of those
            // attributes.
            dirContext.bind(routerDN, null, attrs);
            if (deb.isActive())
                deb.println("Successfully created directory entry for router " + routerName +
                        " at dn " + routerDN);
        }
        catch (NamingException e)
        {
            err.println("Failed to create router entry " + routerDN + " due to " + e);
        }
    }

    /**
     * Example: router r1 with baseDN o=net gives DN orderedCimKeys=r1,o=net. Both modifications
     * replace whole attributes; with a null configuration the interface attribute has no values,
     * and replacing with an empty attribute removes it from the entry.
     */
    protected void updateRouterEntry(String routerName, String routerAddress,
            String interfacesConfig)
    {
        String routerDN = DirConnection.ROUTER_NAME_LDAP_ATTR + '=' + routerName + ',' + baseDN;
        ModificationItem[] mi = new ModificationItem[2];
        Attribute ifConfigAttr = new BasicAttribute(DirConnection.IF_CONFIG_LDAP_ATTR);
        if (interfacesConfig != null)
            ifConfigAttr.add(interfacesConfig);
        mi[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ifConfigAttr);
        mi[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ocAttr);
        try
        {
            dirContext.modifyAttributes(routerDN, mi);
            if (deb.isActive())
                deb.println("Sucessfully updated directory entry for router " + routerName + 
                        " at dn " + routerDN);
        }
        catch (NameNotFoundException e)
        {
            // Only a missing entry leads to creation, and the interface attribute already built
            // for the update is reused for the new entry.
            info.println("Router entry " + routerDN + " does not exist in directory; " +
                    "attempting to create it.");
            createRouterEntry(routerDN, routerName, routerAddress, interfacesConfig, ifConfigAttr);
        }
        catch (NamingException e)
        {
            // Any other naming error is logged and this router's entry is left as it was.
            err.println("Failed to update router entry " + routerDN + " due to " + e);
        }
    }
    private final void markConnectionUp()
    {
        this.isConnectionUp = true;
    }


    /**
     * 
     * Create an instance of <code>DirConnection</code> with default settings.
     */
    public DirConnection()
    {
        super();
        // Sets the flag before any context exists; connectedToDataSource still returns false until
        // init assigns dirContext.
        markConnectionUp();
    }

}
