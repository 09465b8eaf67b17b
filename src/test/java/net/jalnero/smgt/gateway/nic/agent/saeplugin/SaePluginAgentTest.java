package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.NicTestSupport;
import net.jalnero.smgt.sae.sspPlugin.SyncPluginInterfaceHelper;

import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * The standalone SaePluginAgent host starts its plug-in agent, which binds its SAE port in the
 * naming service (JacORB's NameServer) under the agent's plug-in naming context.
 */
public class SaePluginAgentTest {

    @Test(timeout = 90000)
    public void bindsSaePortInNamingService() throws Exception {
        assertBound(false, "nicPlugins/sae1/saePort");
    }

    /** With mirroring on, the agent binds its mirror port as <host>.mirrorPort. */
    @Test(timeout = 90000)
    public void bindsMirrorPortWhenMirroring() throws Exception {
        assertBound(true, "nicPlugins/sae1/sa1.mirrorPort");
    }

    private void assertBound(boolean mirror, String name) throws Exception {
        NicTestSupport nic = new NicTestSupport();
        Process naming = null, agent = null;
        ORB orb = null;
        try {
            int port = NicTestSupport.freePort();
            nic.jvmArgs.add("-DOAPort=" + port);
            naming = nic.start("org.jacorb.naming.NameServer");
            nic.jvmArgs.clear();
            String ns = "corbaloc::127.0.0.1:" + port + "/NameService";
            nic.jvmArgs.add("-DORBInitRef.NameService=" + ns);
            nic.namespace("/hosts/sa1", "agent=/agents/sae1",
                "Logger.out.class=stream", "Logger.out.stream=stdout", "Logger.out.filter=/20-127");
            nic.namespace("/agents/sae1", "networkDataTypes=Ip,LoginName",
                "key.pluginAttributeNames=PA_USER_IP_ADDRESS", "value.pluginAttributeNames=PA_LOGIN_NAME",
                "eventSharingEnabled=false", "pluginNamingCtx=nicPlugins/sae1", "pushtoServer=/realms/r1/s1",
                "eventDbFilename=" + new File(nic.dir, "var/sae1.db").getAbsolutePath());
            if (mirror) {
                nic.namespace("/agents/sae1", "pluginMirroringEnabled=true", "redundancyCommunity=/communities/sae",
                    "saeagent.hostname=sa1");
                nic.namespace("/communities/sae", "members=sa1", "keepAliveTime=5");
            }
            nic.bootstrap("saeagent.hostname=sa1");
            agent = nic.start("net.jalnero.smgt.gateway.nic.agent.saeplugin.SaePluginAgent",
                "-DConfig.bootstrapFilename=etc/default.properties");

            Properties props = new Properties();
            props.setProperty("ORBInitRef.NameService", ns);
            orb = ORB.init(new String[0], props);
            org.omg.CORBA.Object bound = null;
            for (int i = 0; i < 100 && bound == null; i++) {
                try {
                    NamingContextExt root = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
                    bound = root.resolve_str(name);
                } catch (Exception e) {
                    Thread.sleep(300);
                }
            }
            assertTrue(name + " not bound\n" + nic.log(), bound != null);
            assertTrue(SyncPluginInterfaceHelper.narrow(bound) != null && !bound._non_existent());
        } finally {
            if (orb != null)
                orb.shutdown(false);
            if (agent != null) {
                agent.destroy();
                agent.waitFor();
            }
            nic.close(naming);
        }
    }
}
