/*
 * Registers test servants with the SMAgent's CorbaServant through a JacORB ORB that is started
 * once for the class, then reads the MIB tables to check the results. A multi-row group such as
 * Comp gains one row per registered MI and loses it on unregisterMI or componentLost. A single-row
 * group such as DataManager keeps only the latest MI, and an MI name that no group shows is
 * refused with OperationFailed. Ids of live rows are not handed out again after the id counter
 * wraps. CorbaServant and the tables come from getInstance, so the multi-row tests compare sizes
 * with the count taken before and unregister what they added.
 */
package net.jalnero.smgt.sysman.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import net.jalnero.smgt.sysman.agent.mibimpl.JuniSdxCompTable;
import net.jalnero.smgt.sysman.agent.mibimpl.JuniSdxSaeDataMgrTable;
import net.jalnero.smgt.sysman.infr.SystemManagement;
import net.jalnero.smgt.sysman.infr.SystemManagementException;
import net.jalnero.smgt.sysman.mi.CompMIPOA;
import net.jalnero.smgt.sysman.mi.DataManagerMIPOA;
import net.jalnero.smgt.sysman.mi.ManagementInterfaceHelper;
import net.jalnero.smgt.sysman.mi.OperationFailed;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAPackage.ServantAlreadyActive;
import org.omg.PortableServer.Servant;

import jax.AgentXOID;
import jax.AgentXVarBind;

/**
 * The SMAgent servant's rules: rows per MI group, single-row groups, unknown MIs, lost components.
 */
public class CorbaServantTest {

    /**
     * Set once in startOrb and used by every test; stopOrb shuts it down without waiting for
     * pending calls.
     */
    private static ORB orb;
    private static POA poa;

    /**
     * Every Comp reports slot 3, status 1 and version "7.1"; only the name differs, so two
     * instances give two rows.
     */
    static class Comp extends CompMIPOA {
        final String name;
        Comp(String name) { this.name = name; }
        public int slot() { return 3; }
        public String name() { return name; }
        public int operStatus() { return 1; }
        public int adminStatus() { return 1; }
        public String version() { return "7.1"; }
        public String getClassName() { return "Comp"; }
    }

    /**
     * The users count passed in is returned by numberUsersRead, which lets the test tell which of
     * two registered DataManagers the table reads.
     */
    static class DataManager extends DataManagerMIPOA {
        final int users;
        DataManager(int users) { this.users = users; }
        public int numberServiceProfilesWritten() { return 0; }
        public int numberServicesRead() { return 0; }
        public int numberServiceProfilesRead() { return 0; }
        public int numberUsersRead() { return users; }
        public int numberUsersWritten() { return 0; }
        public int numberServicesWritten() { return 0; }
        public String getClassName() { return "DataManager"; }
    }

    @BeforeClass
    public static void startOrb() throws Exception {
        Properties props = new Properties();
        // Selects JacORB for both the ORB and its singleton; OAIAddr binds the object adapter to
        // the loopback address.
        props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        props.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
        props.put("OAIAddr", "127.0.0.1");
        orb = ORB.init(new String[0], props);
        poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        // Until the POA manager is activated, requests to servants' references are held rather
        // than dispatched.
        poa.the_POAManager().activate();
    }

    @AfterClass
    public static void stopOrb() {
        orb.shutdown(false);
    }

    /**
     * servant_to_reference on the RootPOA activates the servant implicitly, and its reference is
     * narrowed to ManagementInterface for registerMI.
     */
    private static net.jalnero.smgt.sysman.mi.ManagementInterface ref(Servant s) throws Exception {
        return ManagementInterfaceHelper.narrow(poa.servant_to_reference(s));
    }

    @Test(timeout = 20000)
    public void multiRowGroupAddsRowsAndLostComponentLosesThem() throws Exception {
        CorbaServant agent = CorbaServant.getInstance();
        JuniSdxCompTable table = JuniSdxCompTable.getInstance();
        int before = table.size();
        short a = agent.registerMI("NIC", "Comp", ref(new Comp("nic")));
        short b = agent.registerMI("SAE", "Comp", ref(new Comp("sae")));
        assertEquals(before + 2, table.size());
        // the row of slot 3, name "sae" answers the MI's version
        AgentXOID version = new AgentXOID(new long[] { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 2, 1, 2, 3, 1, 5, 3, 's', 'a', 'e' });
        AgentXVarBind vb = table.getElement(version);
        // The version string comes back from Comp.version() on the "sae" servant through its
        // registered reference.
        assertEquals("7.1", new String(vb.bytesValue()));

        // Losing the NIC component removes only the row registered under NIC, so SAE's row remains
        // until it is unregistered.
        agent.componentLost("NIC", "Comp", null);
        assertEquals(before + 1, table.size());
        agent.unregisterMI("SAE", "Comp", b);
        assertEquals(before, table.size());
    }

    @Test(timeout = 20000)
    public void idsOfLiveRowsAreNotIssuedAgainAfterTheCounterWraps() throws Exception {
        CorbaServant agent = CorbaServant.getInstance();
        JuniSdxCompTable table = JuniSdxCompTable.getInstance();
        int before = table.size();
        short kept = agent.registerMI("NIC", "Comp", ref(new Comp("kept")));
        net.jalnero.smgt.sysman.mi.ManagementInterface churn = ref(new Comp("churn"));
        // a component that registers and leaves again runs the id counter once around
        for (int i = 0; i < Short.MAX_VALUE; i++) {
            short id = agent.registerMI("SAE", "Comp", churn);
            assertTrue(id != kept);
            agent.unregisterMI("SAE", "Comp", id);
        }
        agent.unregisterMI("NIC", "Comp", kept);
        assertEquals(before, table.size());
    }

    @Test(timeout = 20000)
    public void singleRowGroupKeepsOnlyTheLatestMi() throws Exception {
        CorbaServant agent = CorbaServant.getInstance();
        // A single-row group always answers id 0; the second registration replaces the first,
        // which is why the table holds one row and reports 9 users, not 5.
        assertEquals(0, agent.registerMI("SAE", "DataManager", ref(new DataManager(5))));
        assertEquals(0, agent.registerMI("SAE", "DataManager", ref(new DataManager(9))));
        JuniSdxSaeDataMgrTable table = JuniSdxSaeDataMgrTable.getInstance();
        assertEquals(1, table.size());
        AgentXVarBind users = table.getElement(new AgentXOID(new long[] { 1, 3, 6, 1, 4, 1, 4874, 6, 1, 3, 1, 10, 1, 3, 0 }));
        assertEquals(9, users.intValue());
    }

    @Test(timeout = 20000)
    public void unknownMiIsRefused() throws Exception {
        try {
            // "NoSuchMI" is a name no MIB group shows, so registerMI throws OperationFailed.
            CorbaServant.getInstance().registerMI("SAE", "NoSuchMI", ref(new Comp("x")));
            fail("registered an MI no MIB group shows");
        } catch (OperationFailed expected) {
        }
    }

    /**
     * A component whose ORB has no root POA is not initialised, so a later initialize can retry; once
     * initialised, a servant the POA already serves is refused, not kept without its reference.
     */
    @Test(timeout = 20000)
    public void initializeRetriesAfterRootPoaFails() throws Exception {
        Properties props = new Properties();
        // A temporary IOR folder; a successful initialize writes Comp.ior there.
        props.setProperty(SystemManagement.PROP_IORFOLDER, Files.createTempDirectory("ior").toString());
        props.setProperty(SystemManagement.PROP_AUTOUNREGMI, "false");
        try {
            // ORB.init() with no arguments returns the singleton ORB, which has no root POA, so
            // initialize fails and leaves the component uninitialised.
            SystemManagement.initialize(ORB.init(), "Comp", props);
            fail("initialised without a root POA");
        } catch (SystemManagementException expected) {
        }
        SystemManagement.initialize(orb, "Comp", props);
        assertTrue(new File(props.getProperty(SystemManagement.PROP_IORFOLDER), "Comp.ior").exists());
        Comp active = new Comp("active");
        // Activating the servant here first makes register's own activation fail, and register
        // passes the ServantAlreadyActive on.
        poa.activate_object(active);
        try {
            SystemManagement.register(active);
            fail("registered a servant the POA could not activate");
        } catch (ServantAlreadyActive expected) {
        }
    }
}
