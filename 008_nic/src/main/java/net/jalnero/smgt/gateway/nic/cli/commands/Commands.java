/*
 * Implements the NIC command-line operations. Each public command takes the CLI environment map,
 * an output writer, an error writer and a slot, then delegates to a NIC admin or access CORBA
 * reference and prints an XML or plain result. Both references are created lazily from IOR file
 * URLs through the shared ORB and cached on the instance, so every command after the first on the
 * same instance reuses them. Data and statistics commands go through showComponentData and
 * showComponentStats, which fold each returned record into one CliXMLHelper. Clearing scenario
 * data instead reads LDAP connection settings from the configuration tree and deletes runtime
 * entries under a dynamic DN, and only while the NIC host is not running.
 */
package net.jalnero.smgt.gateway.nic.cli.commands;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import net.jalnero.smgt.applmngt.fe.Frontend;
import net.jalnero.smgt.cli.Main;
import net.jalnero.smgt.cli.tree.data.om.CdItem;
import net.jalnero.smgt.cli.tree.data.om.DataNode;
import net.jalnero.smgt.cli.tree.meta.om.BadValueException;
import net.jalnero.smgt.cli.util.FrontendWriter;
import net.jalnero.smgt.gateway.nic.ResolverData;
import net.jalnero.smgt.gateway.nic.ResolverDataXML;
import net.jalnero.smgt.gateway.nic.StatisticsData;
import net.jalnero.smgt.gateway.nic.StatisticsDataXML;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.exception.NicException;
import net.jalnero.smgt.gateway.nic.protocol.Attr;
import net.jalnero.smgt.gateway.nic.protocol.CorbaFactory;
import net.jalnero.smgt.gateway.nic.protocol.FeatureNotFound;
import net.jalnero.smgt.gateway.nic.protocol.NICException;
import net.jalnero.smgt.gateway.nic.protocol.NicAccess;
import net.jalnero.smgt.gateway.nic.protocol.NicAccessHelper;
import net.jalnero.smgt.gateway.nic.protocol.NicAdminImpl;
import net.jalnero.smgt.gateway.nic.protocol.NicLocatorFeature;
import net.jalnero.smgt.gateway.nic.protocol.NicLocatorKey;
import net.jalnero.smgt.gateway.nic.protocol.NicLocatorValue;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.omg.CORBA.ORB;

/**
 * Handle the network identity configuration commands
 * The class implements CommandsOperations that provides the method interface definitions
 */
public class Commands implements CommandsOperations {
    /**
     * Both writers log under the NicCommands name; each debug message is guarded by isActive, so
     * its string is only built when debug logging is on.
     */
    private static final LogWriter error = LogWriter.getLogWriter("NicCommands", (byte) 50 ); 
    private static final LogWriter debug = LogWriter.getLogWriter("NicCommands", (byte) 10 ); 

    /**
     * Read once when the class is initialized, so both init methods use whatever ORB Main returned
     * at that time.
     */
    private static ORB theOrb = Main.getOrb();


    /**
     * Filled by getNicAccess and getNicAdmin on first use and then kept for the life of this
     * instance.
     */
    private NicAccess access;
    private NicAdminImpl admin;

    /**
     * Creates the admin reference only on first use; later calls return the cached one whatever
     * slot they pass, since the slot is not part of the cache.
     */
    private final NicAdminImpl getNicAdmin(int slot) {
        if(admin == null)
            admin = initAdminFeature(slot);
        return admin;
    }

    /**
     * NICException carries its text in a public message field rather than in getMessage, so that
     * field is read directly; if neither yields text, toString is used so the error writer never
     * prints null.
     */
    private final String getErrorMessage(Exception e) {
        String message = e instanceof NICException ? ((NICException)e).message : e.getMessage();
        return (message != null ? message : e.toString()); 
    }

    /**
     * Static and synchronized, so concurrent first calls from different instances build references
     * one at a time; the slot is only logged, and the IOR location is a fixed file URL handed to
     * NicAdminImpl together with the ORB.
     */
    public static synchronized NicAdminImpl initAdminFeature(int slot) {
        String ior = "file:///opt/UMC/nic/var/run/adm.ior";
        if(debug.isActive())
            debug.println("Obtained the NIC Admin Feature reference for slot "+slot);
        return new NicAdminImpl( theOrb, ior);
    }


    private final NicAccess getNicAccess(int slot) {
        if(access == null)
            access = initAccessFeature(slot);
        return access;
    }

    /**
     * Turns the file URL into an object reference through the ORB and narrows it to NicAccess; as
     * with the admin feature, the slot only appears in the debug message.
     */
    public static synchronized NicAccess initAccessFeature(int slot) {
        String ior = "file:///opt/UMC/nic/var/run/nic.ior";
        org.omg.CORBA.Object obj = theOrb.string_to_object(ior);
        if(debug.isActive())
            debug.println("Obtained the NIC Access Feature reference for slot "+slot);
        return  NicAccessHelper.narrow(obj);
    }

    /**
     * Shared by both restart commands: returns an XML message on success, and turns a NicException
     * or a missing admin reference into a plain Exception whose text the caller prints via
     * getErrorMessage.
     */
    private final String restartComponent(int slot, String name ) throws Exception{
        String message;
        NicAdminImpl nicAdmin = getNicAdmin(slot);
        CliXMLHelper helper = new CliXMLHelper();
        if(nicAdmin != null) {
            try {
                nicAdmin.restartComponent(name);
                message = "Successfully started component "+name;
                if(debug.isActive())
                    debug.println(message);
                helper.createMessage(message); 
                return helper.toXML();
            } catch (NicException nae) {
                message = "Failed to start component "+name+" due to "+nae;
                error.println(message);
                throw new Exception(message);
            }
        } else {
            message = "NIC component on slot "+slot+" is not available";
            error.println(message);
            throw new Exception(message);
        }
    }

    /**
     * Agent and resolver restarts differ only in the component name the user supplies; the XML
     * goes to out on success and only the message text goes to errWriter on failure.
     */
    public void restart_nic_agent(Map env,
                                  PrintWriter out,
                                  PrintWriter errWriter,
                                  int slot,
                                  String name) {
       try {
            out.println(restartComponent(slot, name));
       } catch (Exception ex) {
           errWriter.print(getErrorMessage(ex));
       }
    }


    public void restart_nic_resolver(Map env,
                                  PrintWriter out,
                                  PrintWriter errWriter,
                                  int slot,
                                  String name
                                 ) {
        try {
            out.println(restartComponent(slot, name));
        } catch (Exception ex) {
            errWriter.print(getErrorMessage(ex));
        }
    }


    public void show_resolver_data(Map env,
                                   PrintWriter out,
                                   PrintWriter errWriter,
                                   int slot,
                                   String name,
                                   int maxResults) {
        if(name == null || name.length() == 0)
            name = "/realms/*";
        try {
            out.println(showComponentData(slot, name, maxResults));
        } catch (Exception ex) {
            errWriter.print(getErrorMessage(ex));
        }
    }

    /**
     * Passes name, a null second argument and maxResults to the admin. A null or empty result
     * yields a single message under a nic-data root instead of record XML. NicException and a
     * missing admin reference are thrown as Exception, so callers print them to their error
     * writer.
     */
    public String showComponentData(int slot, String name, int maxResults) throws Exception{
        NicAdminImpl nicAdmin = getNicAdmin(slot);
        String message;
        if(nicAdmin != null) {
            try {
                List results = nicAdmin.getComponentData(name, null, maxResults);
                CliXMLHelper helper = null;
                if(results != null && !results.isEmpty()) {
                    Iterator it = results.iterator();
                    ResolverData rd;
                    while(it.hasNext()) {
                        rd = (ResolverData) it.next();
                        // The helper returned here is fed back in on the next iteration (the first
                        // call gets null), so after the loop it holds the XML for all records.
                        helper =  ResolverDataXML.toXML(rd, null, helper);
                        if(debug.isActive())
                            debug.println("Component "+name+" has the following data "+rd);
                    }
                } else {
                    message = "Data is not availiable for component "+name;
                    if(debug.isActive())
                        debug.println(message);
                    helper = new CliXMLHelper();
                    helper.setRoot("nic-data");
                    helper.createMessage(message); 
                }
                if(debug.isActive())
                    debug.println("Returning XML string: " + helper.toXML());
                 
                return helper.toXML();
            } catch (NicException nae) {
                message = "Failed to get data for component "+name+" due to "+nae;
                error.println(message);
                throw new Exception(message);
            }
        } else {
            message = "NIC component on slot "+slot+" is not availiable";
            error.println(message);
            throw new Exception(message);
        }        
    }

    public void show_data(Map env,
                         PrintWriter out,
                         PrintWriter errWriter,
                         int slot,
                         int maxResults) {
        try {
            // Unlike the agent and resolver commands, no default pattern replaces the empty name;
            // it is passed to the admin unchanged.
            String data = showComponentData(slot, "", maxResults);
            out.println(data);
        } catch (Exception ex) {
            errWriter.print(getErrorMessage(ex));
        }        
    }

    public void show_agent_data(Map env,
                               PrintWriter out,
                               PrintWriter errWriter,
                               int slot,
                               String name,
                               int maxResults) {
        if(name == null || name.length() == 0)
            name = "/agents/*";
        try {
            String data = showComponentData(slot, name, maxResults);
            out.println(data);
        } catch (Exception ex) {
            errWriter.print(getErrorMessage(ex));
        }
    }

    /**
     * Null values are skipped. A value starting with IOR: is replaced by the output of the
     * show.catior CLI command when that command returns 0; on a nonzero result or any exception
     * the raw IOR string is printed instead.
     */
    private final void printResult(String result, 
                                   PrintWriter out,
                                   Map env) {
        if(result != null) {
            // if it is IOR then assume a referenced server - 
            // run the show catior command and display its output instead of printing the ior
            if(result.startsWith("IOR:")) {
                try {
                    String cmdLine = "show.catior " + result;
                    StringWriter buf = new StringWriter();
                    // The frontend from the environment, if present, is wrapped for the
                    // sub-command; without one a null writer is passed.
                    Frontend fe = (Frontend)env.get("FE");
                    FrontendWriter fw = (fe != null ? new FrontendWriter(fe) : null);
                    int res = net.jalnero.smgt.cli.util.CmdExecutor.execute (cmdLine, buf, fw);
                    if (res == 0){
                        result = buf.toString();
                    }
                } catch (Exception ignored){
                }
            }
            out.println(result);
        }
    }

    public void test_nic_resolve(Map env,
                                 PrintWriter out,
                                 PrintWriter errWriter,
                                 int slot,
                                 String resolver,
                                 String keyStr,
                                 String[] constAry) {
        // Fetched before the constraints are parsed, so the access reference is created even when
        // parsing rejects the input.
        NicAccess nicAccess = getNicAccess(slot);
        // Used both when no constraints are given and as the third argument of the locator key.
        final Attr[] empty = new Attr[0];
        Attr[] constraints = null;
        if(constAry == null || constAry.length == 0)
            constraints = empty;
        else {
            int index;
            constraints = new Attr[constAry.length];
            for(int i = 0; i < constAry.length; i++) {
                // get constraints from the name and type
                index = constAry[i].indexOf(":");
                if(index < 2) {
                    String message  = "Invalid constraint "+constAry[i]+". Constraint must be in the form of <dataType>:<value>";
                    errWriter.println(message);
                    error.println(message);
                    return;
                }
                String name = constAry[i].substring(0, index);
                // Everything after the first colon, so any later colons stay in the value.
                String value = constAry[i].substring(index+1);
                constraints[i] = new Attr(name, new String[]{value});
            }
        }
        try {
            NicLocatorFeature loc = nicAccess.getLocatorFeature(resolver);
            if(debug.isActive())
            	    debug.println("Got locator feature "+loc);
            if (loc != null) {
                NicLocatorKey key = new NicLocatorKey(keyStr, constraints, empty);
                // Each returned value is printed on its own line; an empty array prints nothing.
                NicLocatorValue[] values = loc.lookup(key);
                String result;
                for(int i = 0; i < values.length; i++) {
                    result = values[i].value;
                    if(debug.isActive())
                        debug.println("Value for key "+keyStr+"="+result);
                    printResult(result, out, env);
                }
            } else {
                String result = "Failed to acquire locator feature for "+resolver;
                error.println(result);
                errWriter.println(result);
            }
        } catch (FeatureNotFound e) {
           String result = "Failed to resolve key "+keyStr+" for resolver "+resolver+" due to "+getErrorMessage(e);
           error.println(result);
           errWriter.println(getErrorMessage(e));
        } catch (NICException e) {
           String result = "Failed to resolve key "+keyStr+" for resolver "+resolver+" due to "+getErrorMessage(e);
           error.println(result); 
           errWriter.println(getErrorMessage(e));
        }
    }

    /**
     * Unlike showComponentData this never throws for NIC errors: a NicException or a missing admin
     * reference becomes an XML message under a nic-stats root and is returned as normal output,
     * while an empty result uses a nic-data root. Records are merged into one helper through
     * StatisticsDataXML the same way as for component data.
     */
    public String showComponentStats(int slot, String name) {
        NicAdminImpl nicAdmin = getNicAdmin(slot);
        String message;
        CliXMLHelper helper = null;
        if(nicAdmin != null) {
            try {
                List results = nicAdmin.getComponentStatistics(name);
                if(results != null && !results.isEmpty()) {
                    Iterator it = results.iterator();
                    StatisticsData sd;
                    while(it.hasNext()) {
                        sd = (StatisticsData) it.next();
                        helper = StatisticsDataXML.toXML(sd, null, helper);
                        if(debug.isActive())
                            debug.println("Component "+sd.getComponentName()+" has the following statistics "+
                                          "{"+sd.getComponentStats().toString()+"}");
                    }
                } else {
                    message = "No statistics available for component "+name;
                    helper = new CliXMLHelper();
                    helper.setRoot("nic-data");
                    helper.createMessage(message);
                    if(debug.isActive())
                        debug.println(message);
                }
            } catch (NicException nae) {
                message = "Failed to get component "+name+" statistics due to "+nae;
                helper = new CliXMLHelper();
                helper.setRoot("nic-stats");
                helper.createMessage(message);
                error.println(message);
            }
        } else {
            message = "NIC component on slot "+slot+" is not availiable";
            helper = new CliXMLHelper();
            helper.setRoot("nic-stats");
            helper.createMessage(message);
            error.println(message);
        }
        if(debug.isActive())
            debug.println("Returning XML string: " + helper.toXML());
        
        return helper.toXML();
    }

    /**
     * Because showComponentStats returns errors as XML, all statistics commands print to out and
     * none of them writes to errWriter.
     */
    public void show_statistics(Map env,
                                PrintWriter out,
                                PrintWriter errWriter,
                                int slot) {
        String data = showComponentStats(slot, "");
        out.println(data);
    }

    public void show_statistics_agent(Map env,
                                      PrintWriter out,
                                      PrintWriter errWriter,
                                      int slot,
                                      String name) {
        if(name == null || name.length() == 0)
            name = "/agents/*";
        String data = showComponentStats(slot, name);
        out.println(data);
    }

    public void show_statistics_resolver(Map env,
                                         PrintWriter out,
                                         PrintWriter errWriter,
                                         int slot,
                                         String name) {
        if(name == null || name.length() == 0)
            name = "/realms/*";
        out.println(showComponentStats(slot, name));
    }

    public void show_statistics_process(Map env,
                                      PrintWriter out,
                                      PrintWriter errWriter,
                                      int slot) {
        // The name process here and /hosts below are fixed names passed straight to the admin, not
        // patterns from the user.
        String data = showComponentStats(slot, "process");
        out.println(data);
    }

    public void show_statistics_nic_host(Map env,
                                      PrintWriter out,
                                      PrintWriter errWriter,
                                      int slot) {
        String data = showComponentStats(slot, "/hosts");
        out.println(data);
    }    

    /**
     * Builds a JNDI environment for the JDK LDAP provider with a simple bind using the given DN
     * and password; a NamingException is rewrapped with the URL and bind DN, but not the password,
     * in its message.
     */
    private final DirContext open(final String providerUrl,
            final String bindDn, final String password) throws Exception {
        // Creating the InitialContext
        DirContext theContext = null;
        try {
            Properties props = new Properties();
            props.put("java.naming.provider.url", providerUrl);
            props.put("java.naming.security.principal", bindDn);
            props.put("java.naming.security.credentials", password);
            props.put("java.naming.factory.initial",
                    "com.sun.jndi.ldap.LdapCtxFactory");
            props.put("java.naming.security.authentication", "simple");

            theContext = new InitialDirContext(props);
            if (debug.isActive())
                debug.println("Established Ldap connection to server "
                                + providerUrl + " authenticating as " + bindDn + '.');
            return theContext;
        } catch (NamingException e) {
              throw new Exception("Failed to connect to ldap server " + providerUrl
                    + " authenticating as " + bindDn + " due to " + e);
        }
    }

    /**
     * Deletes the direct children of baseDn, found by a one-level search with no count limit and a
     * 5000 ms time limit. Empty names and names beginning with ou are skipped, so
     * organisational-unit children stay. Relative names are made absolute by appending baseDn, all
     * names are gathered before any unbind, and entries are unbound in reverse search order. A
     * missing base DN counts as nothing to remove; any other naming error is logged with the last
     * name handled and rethrown.
     */
    private final void removeDynamicEntries(DirContext theContext,
            String baseDn)
            throws Exception {

        SearchControls searchControls = new SearchControls(
                SearchControls.ONELEVEL_SCOPE, 0, 5000, null, false, false);

        String filter = "(objectclass=*)";

        javax.naming.NamingEnumeration ne = null;
        List names = null;
        String name = null;
        try {
            ne = theContext.search(baseDn, filter, searchControls);
            if (ne == null)
                return;
            names = new ArrayList();
            while (ne.hasMore()) {
                SearchResult searchResult = (SearchResult) ne.next();
                name = searchResult.getName();
                if ("".equals(name))
                    continue;
                if (name.startsWith("ou"))
                    continue;
                name = name + ',' + baseDn;
                names.add(name);
            }

            int size = names.size();
            for (int i = size - 1; i >= 0; i--) {
                name = (String) names.get(i);
                theContext.unbind(name);
                if (debug.isActive())
                    debug.println("Removed object with dn " + name + '.');
            }
        } catch (NameNotFoundException nnfe) {
           return;
        } catch (NamingException ne1) {
            error.println("Failed to remove object with dn " + name
                    + " due to : " + ne1);
            throw ne1;
        }
    }

    /**
     * Resolves a CLI configuration path such as "slot 0 nic base-dn" through the command parser.
     * The node must exist, be a CdItem and have a visible value, otherwise an Exception names the
     * path; a BadValueException from the parser is rewrapped the same way.
     */
    private final String getAttributeValue(String path) throws Exception {
        try {
            DataNode node = net.jalnero.smgt.cli.tree.ConfigCommandParser.getInstance().getDataNode(path);
            if(node == null)
                throw new Exception("Configuration node " + path +" was not found.");
            if(!(node instanceof CdItem))
                throw new Exception("Invalid configuration node "+path);
            String val = ((CdItem) node).getFirstVisibleValue();
            if(val == null)
                throw new Exception("Configuration node "+path+" has no value.");
            return val;
        } catch (BadValueException e) {
            throw new Exception("Invalid configuration path "+path+" due to "+e);
        }
    }


    /**
     * Overload without a slot, fixed to slot 0; it is not declared in CommandsOperations.
     */
    public void clear_nic_scenario_data(Map env,
                                        PrintWriter out,
                                        PrintWriter errWriter) {
         clear_nic_scenario_data(env, out, errWriter, 0);
    }

    public void clear_nic_scenario_data(Map env,
                                        PrintWriter out,
                                        PrintWriter errWriter,
                                        int slot) {
        // A status of 0 is treated as the host running, and the command then refuses to touch
        // directory data.
        int status = net.jalnero.smgt.gateway.nic.cli.NicComponent.getNicStatus();
        if(status == 0) {
            errWriter.println("Nic Host is still running. Stop the host before executing this command.");
            return;
        }
        // Configuration paths are built by prefixing: for slot 1 the URL comes from "slot 1 nic
        // initial directory-connection url" and the base DN from "slot 1 nic base-dn".
        String basePrefix = "slot "+ slot + " nic ";
        String prefix =  basePrefix +"initial ";
        String dirPrefix = prefix + "directory-connection ";
        DirContext context = null;
        try {
            String base = getAttributeValue(basePrefix + "base-dn");
            String provider_url = getAttributeValue(dirPrefix + "url");
            String bindDn = getAttributeValue(dirPrefix + "principal");
            // The principal and the dynamic DN are expanded against the base DN; the stored
            // credentials are base64 text and are decoded before binding.
            bindDn = net.jalnero.smgt.cli.lib.UrlUtil.expandBase(bindDn, base);
            String password = getAttributeValue(dirPrefix + "credentials");
            password = net.jalnero.smgt.cli.lib.UrlUtil.base64decode(password);
            String dynamicDn = getAttributeValue(prefix + "dynamic-dn");
            // runtime-group is optional: when set, the dynamic DN gains a leading ou=<group>
            // component before expansion, and a failed lookup leaves the DN unchanged.
            try {
                String group = getAttributeValue(basePrefix + "runtime-group");
                dynamicDn = "ou="+group+','+dynamicDn;
            } catch(Exception ignore) {}
            dynamicDn = net.jalnero.smgt.cli.lib.UrlUtil.expandBase(dynamicDn, base);

            // Every failure from here back to the first config lookup ends in a single "Operation
            // failed" line on errWriter.
            context = open(provider_url, bindDn, password);
            removeDynamicEntries(context, dynamicDn);
            out.println("clear scenario-data completed.");
        } catch(Exception e) {
            error.println("Failed to clear nic scenario data due to "+getErrorMessage(e));
            errWriter.println("Operation failed due to "+getErrorMessage(e)); 
        } finally {
            try { if(context != null) context.close();
            } catch(NamingException ignore) {}
        }
    }

    /**
     * Runs the networkPublisher script with the appl argument through CmdExecutor, passing a null
     * output writer and errWriter; the slot is not used, and only IOException is caught here.
     */
    public void execute_network_publisher(Map env,
                                          PrintWriter out,
                                          PrintWriter errWriter,
                                          int slot) {
        try {
            net.jalnero.smgt.cli.util.CmdExecutor.execute("../nic/etc/networkPublisher appl",
                                                           null,
                                                           errWriter);
        } catch(java.io.IOException e) {
            error.println("Failed to execute network publisher due to " + getErrorMessage(e));
            errWriter.print(getErrorMessage(e));
        }
        
    }

    /**
     * Initializes NetworkDataFactory and CorbaFactory before any command runs, so each new
     * instance makes both calls.
     */
    public Commands() {
        NetworkDataFactory.initialize();
        CorbaFactory.initialize();
    }
}
