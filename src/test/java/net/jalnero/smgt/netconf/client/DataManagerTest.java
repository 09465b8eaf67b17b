package net.jalnero.smgt.netconf.client;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.datalayer.impl.DataManipulationServiceImpl;
import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.eom.generic.SmgtObject;

import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

import stub.netconf.NetconfBackend;

/**
 * DataManager reads, edits and runs NETCONF rpcs through a backend served by the ORB, or reads a
 * local stub file.
 */
public class DataManagerTest {

    private static SmgtObject find(SmgtObject root, String path) throws Exception {
        return (SmgtObject) DataManipulationServiceImpl.getInstance().lookup(root, path, true).get(0);
    }

    @Test(timeout = 30000)
    public void loginGetSetExecuteOverBackend() throws Exception {
        Properties props = new Properties();
        props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        props.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
        props.put("OAIAddr", "127.0.0.1");
        // The session's own ORB, made on first use, listens on this address too.
        System.setProperty("OAIAddr", "127.0.0.1");
        ORB orb = ORB.init(new String[0], props);
        try {
            POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
            poa.the_POAManager().activate();
            Map replies = new HashMap();
            replies.put("get-node-information", "<node><name>interfaces</name><children-level>1</children-level></node>");
            replies.put("get-system-uptime-information", "<system-uptime-information><uptime>42</uptime></system-uptime-information>");
            NetconfBackend backend = new NetconfBackend(
                "<configuration><interfaces><interface><name>ge-0/0/0</name><description>uplink</description></interface></interfaces>"
                + "<system><host-name>r1</host-name></system></configuration>", replies);

            DataManager dm = new DataManager();
            Map env = new HashMap();
            env.put("connectionUri", "netconfOverCorba:" + orb.object_to_string(poa.servant_to_reference(backend)));
            dm.initialize(env);
            dm.login("smgt");

            SmgtObject config = (SmgtObject) dm.getData("/configuration").get(0);
            assertEquals("uplink", find(config, "configuration/interfaces/interface").getAttributeFirstValue("description"));

            Map args = new HashMap();
            args.put("host-name", "r2");
            dm.setData("configuration/system", args);
            config = (SmgtObject) dm.getData("configuration/system").get(0);
            assertEquals("r2", find(config, "configuration/system").getAttributeFirstValue("host-name"));
            assertEquals("ge-0/0/0", find(config, "configuration/interfaces/interface").getAttributeFirstValue("name"));

            SmgtObject uptime = dm.executeCommand("get-system-uptime-information", null);
            assertEquals("42", uptime.getAttributeFirstValue("uptime"));
            SmgtObject node = (SmgtObject) dm.getMetaData("configuration/interfaces", 1).get(0);
            assertEquals("interfaces", node.getAttributeFirstValue("name"));
            try {
                dm.executeCommand("get-nothing", null);
                fail("rpc-error not raised");
            } catch (DcomException expected) {
                assertEquals("unknown operation get-nothing", expected.getMessage());
            }
            dm.logout();
        } finally {
            orb.shutdown(false);
        }
    }

    @Test
    public void getDataFromStubFile() throws Exception {
        File stub = File.createTempFile("netconf-stub", ".xml");
        FileWriter w = new FileWriter(stub);
        w.write("<rpc-reply><document><configuration><system><host-name>stub</host-name></system>"
                + "<interfaces><interface><name>ge-0/0/1</name></interface></interfaces></configuration></document></rpc-reply>");
        w.close();
        DataManager dm = new DataManager();
        Map env = new HashMap();
        env.put("remoteSession", "false");
        env.put("getDataStubPath", stub.getPath());
        dm.initialize(env);
        List data = dm.getData("configuration/system");
        SmgtObject config = (SmgtObject) data.get(0);
        assertEquals("stub", find(config, "configuration/system").getAttributeFirstValue("host-name"));
        assertEquals(1, config.getContainerClasses().size());
        // The cached file keeps the other sections.
        config = (SmgtObject) dm.getData("configuration/interfaces").get(0);
        assertEquals("ge-0/0/1", find(config, "configuration/interfaces/interface").getAttributeFirstValue("name"));
        try {
            dm.setData("configuration/system", new HashMap());
            fail("a stub file took an edit");
        } catch (DcomException expected) {
        }
    }
}
