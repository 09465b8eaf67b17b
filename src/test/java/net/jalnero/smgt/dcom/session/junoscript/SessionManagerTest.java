/*
 * Runs SessionManager end to end: each test builds a router configuration as XML, maps it to an
 * SmgtObject, opens the session, executes the configured requests and closes it, then reads the
 * result list kept under the hostname. The requests go over telnet or ssh to an in-process stub
 * Junoscript device, or are answered from a folder of reply files while results are written to
 * another folder. A last test loads the shipped configuration and checks its hostname and its
 * request list in order.
 */
package net.jalnero.smgt.dcom.session.junoscript;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.dcom.session.CommandResultTuple;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;

import org.apache.sshd.server.SshServer;
import org.junit.Test;

import stub.junoscript.JunoscriptDevice;
import stub.junoscript.SshDeviceServer;

/**
 * SessionManager runs each router's requests over telnet, ssh and replayed files.
 */
public class SessionManagerTest {

    /**
     * The first configured request, and the command the first result tuple must echo back.
     */
    private static final String GET_ITF = "<rpc><get-interface-information/></rpc>";

    private static JunoscriptDevice device() {
        // The stub's replies are keyed by RPC element name; get-route-information has no reply
        // here, and assertReplies expects that second result to contain "syntax error".
        Map replies = new HashMap();
        replies.put("get-interface-information", "<interface-information><physical-interface><name>ge-0/0/0</name></physical-interface></interface-information>");
        // The username and password must match the ones config writes into
        // junoscript-authentication, or the login is refused, as the second telnet run shows.
        return new JunoscriptDevice("router1", "smgt", "secret", replies);
    }

    /** A routers configuration as junoscript/routerConfig.xml holds it. */
    private static SmgtObject config(String address, int port, String protocol, String password, String extra) throws Exception {
        // Arguments are spliced into the XML unescaped, so they must not contain markup
        // characters; extra lands right after session_type, and the requests sit in CDATA so their
        // angle brackets survive as text.
        String xml = "<configuration><router name='router'><hostname>router1</hostname><address>" + address + "</address>"
            + "<session_type>JUNOScript</session_type>" + extra
            + "<junoscript-server name='junoscript-server'><port>" + port + "</port></junoscript-server>"
            + "<pi name='pi'><version>1.0</version><encoding>us-ascii</encoding></pi>"
            + "<tags name='tags'><version>1.0</version><hostname>smgt</hostname><release>7.4R1</release><release_code>7.4R1</release_code></tags>"
            + "<junoscript-authentication name='junoscript-authentication'><username>smgt</username><challenge_response>" + password
            + "</challenge_response><protocol>" + protocol + "</protocol></junoscript-authentication>"
            + "<requests name='requests'><request><![CDATA[" + GET_ITF + "]]></request><request><![CDATA[<rpc><get-route-information/></rpc>]]></request></requests>"
            + "</router></configuration>";
        SmgtXmlMapping mapping = new SmgtXmlMapping("configuration", "junoscript/configuration.properties");
        return GenericFactory.eINSTANCE.getFactory(mapping).createSmgtObject(xml);
    }

    /**
     * Open, execute, close in that order; the returned list is null when router1 got no session,
     * since executeCommands then has no entry for it.
     */
    private static List run(SmgtObject config) {
        SessionManager manager = new SessionManager(config);
        manager.openRouterSession(null);
        Map results = manager.executeCommands(null);
        manager.closeRouterSession(null);
        return (List) results.get("router1");
    }

    private static void assertReplies(List results) {
        // Exactly one tuple per configured request, in configuration order.
        assertEquals(2, results.size());
        CommandResultTuple first = (CommandResultTuple) results.get(0);
        assertEquals(GET_ITF, first.getCommand());
        assertTrue(first.getResult(), first.getResult().indexOf("<name>ge-0/0/0</name>") != -1);
        // The reply must run up to its closing rpc-reply, so the whole answer was read.
        assertTrue(first.getResult().trim().endsWith("</rpc-reply>"));
        assertTrue(((CommandResultTuple) results.get(1)).getResult().indexOf("syntax error") != -1);
    }

    @Test(timeout = 30000)
    public void requestsOverTelnet() throws Exception {
        JunoscriptDevice device = device();
        // Port 0 lets the stub pick a free port; the port actually bound is returned and fed into
        // junoscript-server.
        int port = device.startTelnet(0, false);
        try {
            assertReplies(run(config("127.0.0.1", port, "telnet", "secret", "")));
            // A refused login leaves the router without a session, so nothing runs.
            assertNull(run(config("127.0.0.1", port, "telnet", "wrong", "")));
        } finally {
            device.stop();
        }
    }

    @Test(timeout = 30000)
    public void requestsOverSsh() throws Exception {
        JunoscriptDevice device = device();
        // The password holds the URI's delimiters and an escape; the session URI carries it intact.
        SshServer sshd = SshDeviceServer.start(device, "smgt", "s@c:r/t;%41 x");
        try {
            // For ssh the port travels in the address as host:port, so the junoscript-server port
            // is 0.
            assertReplies(run(config("127.0.0.1:" + sshd.getPort(), 0, "ssh", "s@c:r/t;%41 x", "")));
        } finally {
            sshd.stop(true);
        }
    }

    @Test(timeout = 30000)
    public void requestsFromFiles() throws Exception {
        File in = Files.createTempDirectory("junoscript-in").toFile();
        // A sibling of the input folder that does not exist yet; the output assertions need the
        // manager to create it.
        File out = new File(in.getParentFile(), in.getName() + "-out");
        // Named after hostname and the 1-based request index; only request 1 gets a reply file.
        FileWriter w = new FileWriter(new File(in, "router1_1.xml"));
        w.write("<rpc-reply><interface-information/></rpc-reply>");
        w.close();
        // No device listens on port 1, and the results still come from the input folder; TRUE and
        // true spell the two flags in different case.
        List results = run(config("127.0.0.1", 1, "telnet", "secret",
            "<enable-file-input>TRUE</enable-file-input><input_dir>" + in + "</input_dir>"
            + "<enable-file-output>true</enable-file-output><output_dir>" + out + "</output_dir>"));
        // The replayed reply comes back with a trailing newline added.
        assertEquals("<rpc-reply><interface-information/></rpc-reply>\n", ((CommandResultTuple) results.get(0)).getResult());
        // With no router1_2.xml, the second request ends as a raised exception instead of stopping
        // the run.
        assertTrue(((CommandResultTuple) results.get(1)).isExceptionRaised());
        assertEquals("<rpc-reply><interface-information/></rpc-reply>\n",
                     new String(Files.readAllBytes(new File(out, "router1_1.xml").toPath())));
        // File.length() is 0 for a missing file as well, so this holds whether router1_2.xml is
        // empty or absent.
        assertEquals(0, new File(out, "router1_2.xml").length());
    }

    @Test
    public void shippedRouterConfiguration() throws Exception {
        SmgtObject routers = SessionManager.loadConfigurationFile("junoscript/routerConfig.xml");
        SmgtObject router = (SmgtObject) routers.getContainerClasses().get(0);
        assertEquals("router1", router.getAttributeFirstValue("hostname"));
        SmgtObject requests = (SmgtObject) router.getContainerClasses("requests", null).get(0);
        // The request values come back without their CDATA wrapping, in file order.
        assertEquals(Arrays.asList(new String[] {GET_ITF, "<rpc><get-route-information/></rpc>"}), requests.getAttributeValues("request"));
    }
}
