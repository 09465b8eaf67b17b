/*
 * SaeTestServer.start(null) boots an SAE with no extra settings. start() then builds a client ORB
 * from Main.theSystemProperties and narrows the engine from the reference stored under SAEExt.ior.
 * The single test uses only that remote reference: it checks the feature names, the failure for an
 * unknown feature, and the answers of several Admin commands on an SAE that has no router, service
 * or user yet.
 */
package net.jalnero.smgt.sae.saeimpl;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.admin.Admin;
import net.jalnero.smgt.sae.admin.AdminHelper;
import net.jalnero.smgt.sae.sae.FeatureNotInstalled;
import net.jalnero.smgt.sae.sae.ServiceActivationEngine;
import net.jalnero.smgt.sae.sae.ServiceActivationEngineHelper;
import net.jalnero.smgt.testutil.SaeTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;

/**
 * The SAE's external interface behind the start checks: the components of components.registry
 * run (SaeTestServer), ServiceActivationEngineImpl publishes its IOR, and a client ORB gets the
 * features of the directory namespace (sae.ldif) from it and runs Admin commands.
 */
public class SaeExternalInterfaceJobTest {
    private static SaeTestServer sae;
    private static ORB client;
    private static ServiceActivationEngine engine;

    @BeforeClass
    public static void start() throws Exception {
        sae = SaeTestServer.start(null);
        // The client ORB takes the SAE's own properties, and the IOR is read from them, so the SAE
        // has to be started before this line.
        client = ORB.init(new String[0], Main.theSystemProperties);
        engine = ServiceActivationEngineHelper.narrow(
                client.string_to_object(Main.theSystemProperties.getProperty("SAEExt.ior")));
    }

    @AfterClass
    public static void stop() {
        if (client != null) client.shutdown(false);
        if (sae != null) sae.stop();
    }

    @Test(timeout = 60000)
    public void featuresAndAdminCommands() throws Exception {
        List names = Arrays.asList(engine.getFeatureNames());
        // containsAll rather than equality: other feature names may be present, and only these
        // three are required.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("SAEAccess", "Admin", "EventNotification")));
        try {
            engine.getFeature("NoSuchFeature");
            fail("unknown feature");
        } catch (FeatureNotInstalled expected) {
        }
        Admin admin = AdminHelper.narrow(engine.getFeature("Admin"));
        String threads = admin.showThreads();
        // The thread listing must name the main thread.
        assertTrue(threads, threads.contains("main"));
        // No router, service or user yet: each list is the empty message list.
        String empty = "<sdx:lom-message/></sdx:list-of-messages>";
        assertTrue(admin.showRouters("", "brief", 10).endsWith(empty));
        assertTrue(admin.showServices("", false, "brief", 10).endsWith(empty));
        assertTrue(admin.showUsers(false, "brief", 10).endsWith(empty));
        String process = admin.showStatisticsProcess();
        assertTrue(process, process.contains("<number-threads>"));
        String sessions = admin.showStatisticsSessions();
        // No subscriber has logged in to this SAE, so the login count is zero.
        assertTrue(sessions, sessions.contains("<number-logins>0</number-logins>"));
        String reload = admin.requestLoadServices();
        assertTrue(reload, reload.contains("reloaded from the directory"));
    }
}
