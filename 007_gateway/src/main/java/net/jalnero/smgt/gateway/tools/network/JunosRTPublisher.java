/*
 * Reads router, transform and directory settings from a namespaced configuration store. It
 * collects route information from each configured router over sessions, turns it into interface
 * configuration XML and writes that XML into the directory, one pass per run. main loads the
 * configuration files and starts logging, then constructs the publisher and calls init and run in
 * that order. init builds a tree of router settings for the SessionManager, creates a
 * JunosRTTransformer with its filter properties and opens a DirConnection. run opens sessions,
 * executes commands, hands each router's results to processRouter and closes the sessions in a
 * finally block.
 */
package net.jalnero.smgt.gateway.tools.network;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.datalayer.mapping.ObjectAdapter;
import net.jalnero.smgt.dcom.session.CommandResultTuple;
import net.jalnero.smgt.dcom.session.junoscript.SessionManager;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigMgrFactory;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.logging.Log;
import net.jalnero.smgt.lib.logging.LogInitException;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
* This class should retrieve layer 3 configuration
* information from an underlying network and push
* this data to the corresponding directory attributes.
* It is expected to be a component of pipeline like:
* network -> {@link JunosRTPublisher} -> directory.
* 
*/
public class JunosRTPublisher
{
    private static LogWriter err = LogWriter.getLogWriter("JunosRTPublisher", (byte) 50);
    private static LogWriter info = LogWriter.getLogWriter("JunosRTPublisher", (byte) 20);
    private static LogWriter debug = LogWriter.getLogWriter("JunosRTPublisher", (byte) 10);
    
    
    /**
     * Configuration store passed to the constructor; init reads every namespace through it.
     */
    private ConfigMgr confMan;
    
    /**
     * Properties of the root namespace "/", read in the constructor; they may name other
     * namespaces through routersNs, transformNs and dirNs, and main reads loggingNs the same way.
     */
    private Properties rootProps;
    
    private SessionManager sessionMan;
    
    private DirConnection dirConnect;

    private JunosRTTransformer transformer;
    
    /**
     * Must follow the constructor and precede run. Each namespace falls back to a NetworkConstants
     * default when the root property is absent, e.g. no routersNs gives /routers. A missing
     * namespace raises ConfigUnavailableException, and a directory failure surfaces as the
     * RuntimeException thrown by DirConnection.init.
     */
    public void init() throws ConfigUnavailableException
    {
        //Get all the router properties
        String routersNs = rootProps.getProperty("routersNs", NetworkConstants.ROUTERS_NS);
        SmgtObject routersConfig = getRoutersConfig(routersNs);
        //Init the session manager
        sessionMan = new SessionManager(routersConfig);
        //Initialize the data transformer
        String transformNs = rootProps.getProperty("transformNs", NetworkConstants.TRANSFORM_NS);
        Properties transformProps = confMan.getConfig(transformNs);
        transformer = new JunosRTTransformer();
        transformer.init(transformProps);
        //Initialize the directory connection
        String dirNs = rootProps.getProperty("dirNs", NetworkConstants.DIRECTORY_NS);
        Properties dirProps = confMan.getConfig(dirNs);
        dirConnect = new DirConnection();
        dirConnect.init(dirProps);
    }
    
    /**
     * Builds a container tagged and named configuration that holds one child tagged router for
     * each member namespace of routersNs. Each child comes from that namespace's properties,
     * serialized as key=value lines and converted by ObjectAdapter. The children follow the Set's
     * iteration order.
     */
    private final SmgtObject getRoutersConfig(String routersNs) throws ConfigUnavailableException
    {
        SmgtObject routersConfig = GenericFactory.eINSTANCE.createSmgtObject();
        routersConfig.setTag("configuration");
        routersConfig.setName("configuration");
        //Get all the routers under routersNs
        Set routers = confMan.getGroupMembership(routersNs);
        
        
        for (Iterator it = routers.iterator(); it.hasNext();)
        {
            String routerNs = it.next().toString();
            Properties routerProps = confMan.getConfig(routerNs);
            //Turn the properties into a string to load them into a SmgtObject
            StringBuffer propsBuf = new StringBuffer();
            for (Iterator pit = routerProps.entrySet().iterator(); pit.hasNext();)
            {
                Map.Entry prop = (Map.Entry) pit.next();
                if (propsBuf.length() > 0)
                    propsBuf.append('\n');
                propsBuf.append(prop.getKey()).append('=').append(prop.getValue());
            }
            String propsStr = propsBuf.toString();
            // The entries are joined as "a=1\nb=2". An empty Properties yields an empty string.
            SmgtObject routerConfig = ObjectAdapter.eInstance.become(propsStr,
                                                                     "sdx.cfg.properties.String");
            routerConfig.setTag("router");
            routerConfig.setName("router");
            //Check if we have to add an hostname attribute
            String routerName = routerConfig.getAttributeFirstValue("hostname");
            // When the properties carry no hostname, the name is taken from the namespace path
            // after the routers namespace and one separator character, e.g. routersNs /routers and
            // routerNs /routers/edge1 give edge1.
            if (routerName == null)
            {
                //Add the name of the router as hostname attribute
                routerName = routerNs.substring(routersNs.length() + 1);
                routerConfig.addAttribute("hostname", routerName);
            }
            if (debug.isActive())
                debug.println("Adding configuration for router " + routerName + '.');
            routersConfig.addContainer(routerConfig);
        }
        return routersConfig;
    }

    /**
     * Update the directory once based on the route information in the network.
     */
    private final boolean run()
    {
        boolean bOperationStatus = true;
        try
        {
        // When opening fails, no command runs and only an error is logged; the finally block still
        // closes the sessions.
        if (sessionMan.openRouterSession(null))
        {
                // Results are keyed by router name, and each value is a List whose first element
                // processRouter reads as a CommandResultTuple.
                Map results = sessionMan.executeCommands(null);
                //Process each tuple
                for (Iterator it = results.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) it.next();
                    // No address is passed, so new directory entries created on this path get no
                    // address attribute.
                    processRouter((String) entry.getKey(), null, (List) entry.getValue());
                }
                return bOperationStatus;
        }
        err.println("Please verify your configuration files at least one router is unreacheable");
        return bOperationStatus;
        }
        finally
        {
            // Sessions are closed on every path.
            sessionMan.closeRouterSession(null);
        }
    }
    
    /**
     * Only the first command result is used. A failed or empty result leaves the directory entry
     * untouched. A result that the transformer turns into null, because nothing matched or parsing
     * failed, removes the stored interface configuration of an existing entry and creates no new
     * one.
     */
    private final void processRouter(String routerName, String routerAddress, List cmdResults)
    {
        if (debug.isActive())
        {
            debug.println("==============================================");
            debug.println("Processing route table entries for router " + routerName);
        }
        CommandResultTuple results = (CommandResultTuple) cmdResults.get(0);
        if (!results.isExceptionRaised() && results.getResult() != null)
        {
            String rtString = results.getResult();
            //Transform the return information
            SmgtObject interfacesConfig = transformer.transformToInterfaceConfig(rtString);
            // The transformed tree is stored as XML text in the interface configuration attribute.
            if (interfacesConfig != null)
            {
                //Update the interface configuration information in the directory entry
                dirConnect.updateRouterEntry(routerName, routerAddress, interfacesConfig.toXml());
            }
            else
            {
                info.println("No interface configuration information for router " + routerName + 
                        " was retrieved. Current directory information will be removed.");
                //Update the interface configuration information in the directory entry
                dirConnect.updateRouterEntry(routerName, routerAddress, null);
            }
        }
        else
        {
            err.println("Routing Information command failed for router " + routerName + 
                    ". Directory entry will not be updated.");
        }
        if (debug.isActive())
        {
            debug.println("Finished processing route table entries for router " + routerName);
            debug.println("==============================================");
        }
    }

    public static void main(String[] args) throws Exception
    {
        String configFilesString = System.getProperty("config.file");
        assert configFilesString != null;
        // config.file holds a comma-separated list, e.g. a.cfg,b.cfg gives two files loaded
        // together by ConfigMgrFactory. The asserts only act when assertions are enabled.
        String[] configFiles = configFilesString.split(",");
        assert configFiles != null;
        ConfigMgr confMgr = ConfigMgrFactory.getConfigMgr(configFiles);
        Properties rootProps = confMgr.getConfig("/");
        //Init Logging subsystem
        String loggingNs = rootProps.getProperty("loggingNs", NetworkConstants.LOGGING_NS);
        try
        {
            // A logging failure, and below any init failure, ends the process with exit status 2
            // before any router is contacted.
            Log.init(confMgr, loggingNs);
        }
        catch (LogInitException e)
        {
            err.println("FATAL: Problem initializing logfiles: " + e + 
                    ". Application is shutting down.");
            System.exit(2);
        }
        // The constructor reads the root namespace again, and a ConfigUnavailableException there
        // propagates out of main.
        JunosRTPublisher rt = new JunosRTPublisher(confMgr);
        try
        {
        rt.init();
        }
        catch (Exception e)
        {
            err.println("FATAL: Failed to initialize networkPublisher due to: " + e +
                    ". Application is shutting down.");
            System.exit(2);
        }
        //Run a single update pass
        rt.run();
    }
    
    /**
     * Only stores the store and the root properties; nothing connects until init.
     */
    public JunosRTPublisher(ConfigMgr confMgr) throws ConfigUnavailableException
    {
        super();
        this.confMan = confMgr;
        this.rootProps = confMgr.getConfig("/");
    }
}
