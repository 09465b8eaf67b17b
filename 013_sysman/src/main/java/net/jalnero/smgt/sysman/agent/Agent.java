/*
 * Starts the sysman SNMP sub-agent in a fixed order: AgentX session, MIB table registrations,
 * notification value factory, servant activation, the IOR file, and then a request to every other
 * component whose IOR file lies in the same directory. Failed group and system table registrations
 * are logged and skipped. A failure to register JuniSdxDesMib, to activate the POA or to store the
 * IOR ends start with an exception.
 */
package net.jalnero.smgt.sysman.agent;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;

import jax.AgentXSession;
import jax.AgentXTable;

import net.jalnero.smgt.sysman.agent.mibimpl.JuniSdxDesMib;
import net.jalnero.smgt.sysman.common.GroupDefinition;
import net.jalnero.smgt.sysman.common.PredefinedGroups;
import net.jalnero.smgt.sysman.infr.SystemManagement;
import net.jalnero.smgt.sysman.mi.InProcessHelper;
import net.jalnero.smgt.sysman.mi.MINotificationHelper;
import net.jalnero.smgt.sysman.mi.MINotificationValueFactoryImpl;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Start of the SNMP sub-agent: opens the AgentX session to the master agent, registers the MIB
 * tables of the predefined groups there, serves SMAgent (CorbaServant) and publishes its IOR as
 * smagent.ior in the sysman IOR directory, where components find it, then asks the components
 * already running (their IORs beside it) to register their MIs again.
 *
 * Settings (system properties): sysman.iordirectory, sysman.agentx.master (host:port, default
 * 127.0.0.1:705), and the JDBs to watch (JdbConfigManager).
 */
public class Agent
{
    /**
     * Value is host:port; the text after the last colon is the port.
     */
    public static final String PROP_MASTER = "sysman.agentx.master";

    /** The tables the agent fills itself: this machine's disks and sensors, and the JDBs. */
    private static final String[] SYSTEM_TABLES = { "JuniSdxDiskTableImpl",
            "JuniSdxDiskUsageTableImpl", "JuniSdxOperatingTableImpl",
            "JuniSdxJdbServerInfoTableImpl", "JuniSdxJdbResourcesStatTableImpl",
            "JuniSdxJdbOperationTableImpl", "JuniSdxJdbCommunityTableImpl" };

    /**
     * After start returns, main blocks in orb.run and serves CORBA requests until the ORB shuts
     * down.
     */
    public static void main(String[] args) throws Exception
    {
        Properties props = System.getProperties();
        ORB orb = ORB.init(args, props);
        start(orb, props.getProperty(SystemManagement.PROP_IORFOLDER, SystemManagement.DEFAULTIORFOLDER),
                props.getProperty(PROP_MASTER, "127.0.0.1:705"));
        orb.run();
    }

    public static AgentXSession start(ORB orb, String iorDir, String master) throws Exception
    {
        int colon = master.lastIndexOf(':');
        AgentXSession session = new AgentXSession(master.substring(0, colon),
                Integer.parseInt(master.substring(colon + 1)), "sysman agent");
        for (Iterator it = PredefinedGroups.getGroups().iterator(); it.hasNext();)
        {
            GroupDefinition group = (GroupDefinition) it.next();
            // A group whose table cannot be built or registered is logged and skipped, so the
            // other groups are still served.
            try
            {
                session.register(group.getTable());
            }
            catch (Exception e)
            {
                CorbaTrace.error("Cannot register the MIB table of " + group.getMiName() + ": " + e);
            }
        }
        for (int i = 0; i < SYSTEM_TABLES.length; i++)
        {
            try
            {
                // Each name is a class in the mibimpl package with a static, no-argument
                // getInstance that returns its table.
                session.register((AgentXTable) Class.forName("net.jalnero.smgt.sysman.agent.mibimpl."
                        + SYSTEM_TABLES[i]).getMethod("getInstance").invoke(null));
            }
            catch (Exception e)
            {
                CorbaTrace.error("Cannot register the MIB table " + SYSTEM_TABLES[i] + ": " + e);
            }
        }
        session.register(new JuniSdxDesMib());
        // notifications arrive as MINotification values
        ((org.omg.CORBA_2_3.ORB) orb).register_value_factory(MINotificationHelper.id(),
                new MINotificationValueFactoryImpl());
        // The session is set before the servant is published, so notifications that arrive after
        // activation have a session to use.
        CorbaServant servant = CorbaServant.getInstance();
        servant.setSession(session);

        POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        rootPOA.the_POAManager().activate();
        String ior = orb.object_to_string(rootPOA.servant_to_reference(servant));
        String dir = iorDir.endsWith("/") ? iorDir : iorDir + '/';
        new File(dir).mkdirs();
        // The agent's IOR is written before other components are contacted, so components asked to
        // register again can already find it.
        if (!SystemManagement.storeIOR(dir, SystemManagement.AgentIORFileName, ior))
        {
            throw new IllegalStateException("Cannot store the agent IOR in " + dir);
        }
        CorbaTrace.info("SMAgent is ready; AgentX session " + session.getSessionId());

        // list returns null when the directory cannot be read; the loop condition treats that as
        // no files.
        String[] iors = new File(dir).list();
        for (int i = 0; iors != null && i < iors.length; i++)
        {
            String name = iors[i];
            // Every other .ior file names a component; readIOR takes its base name, for example x
            // for x.ior.
            if (name.endsWith(".ior") && !name.equals(SystemManagement.AgentIORFileName + ".ior"))
            {
                try
                {
                    InProcessHelper.narrow(orb.string_to_object(SystemManagement.readIOR(
                            name.substring(0, name.length() - 4), dir))).registerAll();
                }
                catch (Exception e)
                {
                    // A component that does not answer is only logged at info level, and its IOR
                    // file stays in place.
                    CorbaTrace.info("Component " + name + " does not answer: " + e);
                }
            }
        }
        return session;
    }
}
