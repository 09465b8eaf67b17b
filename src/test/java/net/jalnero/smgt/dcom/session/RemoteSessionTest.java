package net.jalnero.smgt.dcom.session;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.policy.eng.telnetDevice.NetScreenFiveGtDevice;
import net.jalnero.smgt.policy.eng.telnetDevice.TelnetDevice;

import org.apache.sshd.server.SshServer;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

import stub.junoscript.JunoscriptDevice;
import stub.junoscript.SshDeviceServer;
import stub.netconf.NetconfBackend;

/**
 * RemoteSession picks its transport from the connection URI: telnet, ssh or netconfOverCorba.
 */
public class RemoteSessionTest {

    private static RemoteSession open(String uri, String prompt) throws DcomException {
        Map env = new HashMap();
        env.put("connectionUri", uri);
        env.put("prompt", prompt);
        env.put("hostname", "router1");
        env.put("userName", "smgt");
        RemoteSession session = new RemoteSession();
        session.initialize(env);
        return session;
    }

    /** A reply larger than the 1024-byte read buffer of the timed read. */
    private static final String BIG;
    static {
        StringBuffer sb = new StringBuffer("<list>");
        for (int i = 0; i < 150; i++) {
            sb.append("<item>").append(1000 + i).append("</item>");
        }
        BIG = sb.append("</list>").toString();
    }

    private static void junoscript(RemoteSession session) throws DcomException {
        assertTrue(session.openSession().endsWith("router1-->"));
        assertTrue(session.isConnected());
        assertTrue(session.sendCommand("show version").startsWith("unknown command: show version"));
        assertTrue(session.sendCommand("junoscript").indexOf("<!-- session start") != -1);
        session.setPrompt("</rpc-reply>");
        assertTrue(session.sendCommand("<rpc><get-software-information/></rpc>").indexOf("<version>7.4R1</version>") != -1);
        String big = session.sendCommand("<rpc><get-big/></rpc>", 5000, 200, 3, 1, false);
        assertTrue(big, big.indexOf("<rpc-reply>" + BIG + "</rpc-reply>") != -1);
        session.closeSession();
        assertFalse(session.isConnected());
    }

    private static JunoscriptDevice device() {
        Map replies = new HashMap();
        replies.put("get-software-information", "<software-information><version>7.4R1</version></software-information>");
        replies.put("get-big", BIG);
        return new JunoscriptDevice("router1", "smgt", "secret", replies);
    }

    @Test(timeout = 30000)
    public void telnetUri() throws Exception {
        JunoscriptDevice device = device();
        int port = device.startTelnet(0, true);
        try {
            junoscript(open("telnet://127.0.0.1:" + port + "/", "-->"));
        } finally {
            device.stop();
        }
    }

    @Test(timeout = 30000)
    public void telnetDeviceFromParameterMap() throws Exception {
        JunoscriptDevice device = device();
        int port = device.startTelnet(0, true);
        try {
            Map params = new HashMap();
            params.put("deviceAddress", "127.0.0.1");
            params.put("port", String.valueOf(port));
            params.put("loginPrompt", "-->");
            params.put("passwordPrompt", "-->");
            params.put("prompt", "-->");
            params.put("loginID", "smgt");
            params.put("password", "secret");
            TelnetDevice telnet = new TelnetDevice();
            assertNotNull(telnet.setupTelnetSession(params));
            assertTrue(telnet.command("show version").startsWith("unknown command: show version"));
            // The device ends the session and closes the connection before the next prompt: the read ends.
            telnet.command("junoscript");
            assertNull(telnet.command("<rpc><request-end-session/></rpc>"));
            // A policy command on the dropped connection gets no result, and so does the policy.
            NetScreenFiveGtDevice netScreen = new NetScreenFiveGtDevice(telnet.getTelnetSession());
            assertNull(netScreen.defineTopPolicy("p1", "trust", "untrust", "http", true, "100", "2", "200"));
        } finally {
            device.stop();
        }
    }

    @Test(timeout = 30000)
    public void sshUri() throws Exception {
        SshServer sshd = SshDeviceServer.start(device(), "smgt", "secret");
        try {
            junoscript(open("ssh://smgt:secret@127.0.0.1:" + sshd.getPort() + "/", "-->"));
            try {
                open("ssh://smgt:wrong@127.0.0.1:" + sshd.getPort() + "/", "-->").openSession();
                fail("wrong password accepted");
            } catch (DcomException expected) {
            }
            // A host whose key is not in the user's known_hosts is refused.
            System.setProperty("user.home", Files.createTempDirectory("no-known-hosts").toString());
            try {
                open("ssh://smgt:secret@127.0.0.1:" + sshd.getPort() + "/", "-->").openSession();
                fail("unknown host key accepted");
            } catch (DcomException expected) {
            }
        } finally {
            sshd.stop(true);
        }
    }

    @Test(timeout = 30000)
    public void netconfOverCorbaUri() throws Exception {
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
            NetconfBackend backend = new NetconfBackend("<configuration><system><host-name>r1</host-name></system></configuration>", new HashMap());
            String uri = "netconfOverCorba:" + orb.object_to_string(poa.servant_to_reference(backend));

            RemoteSession session = open(uri, null);
            assertTrue(session.openSession().startsWith("<hello>"));
            String reply = session.sendCommand("<rpc><get-config><source><candidate/></source></get-config></rpc>");
            assertTrue(reply, reply.indexOf("<host-name>r1</host-name>") != -1);
            assertTrue(reply.endsWith("]]>]]>"));
            session.closeSession();
            assertFalse(session.isConnected());

            Map env = new HashMap();
            env.put("connectionUri", uri);
            RemoteSession anonymous = new RemoteSession();
            anonymous.initialize(env);
            try {
                anonymous.openSession();
                fail("session opened without a user");
            } catch (DcomException expected) {
            }
        } finally {
            orb.shutdown(false);
        }
    }

    @Test
    public void badUriOrState() throws Exception {
        try {
            open("ftp://127.0.0.1/", "#").openSession();
            fail("unsupported scheme accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            open("telnet://127.0.0.1:1/", "#").sendCommand("x");
            fail("sent on a closed session");
        } catch (DcomException expected) {
        }
        try {
            new RemoteSession().initialize(new HashMap());
            fail("missing connectionUri accepted");
        } catch (DcomException expected) {
        }
        try {
            new TelnetDevice("127.0.0.1", 1);
            fail("device made without a session");
        } catch (DcomException expected) {
        }
    }
    @Test(timeout = 30000)
    public void failedLoginKeepsThePasswordOutOfTheError() throws Exception {
        final java.net.ServerSocket server = new java.net.ServerSocket(0);
        new Thread() {
            public void run() {
                try (java.net.Socket s = server.accept()) {
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                    s.getOutputStream().write("login:".getBytes());
                    in.readLine();
                    s.getOutputStream().write("Password:".getBytes());
                    // The device drops the connection instead of answering the password.
                    in.readLine();
                } catch (java.io.IOException e) {
                }
            }
        }.start();
        TelnetSession session = new TelnetSession();
        session.setConnectionUri(new SessionUri("telnet://127.0.0.1:" + server.getLocalPort() + "/"));
        session.setPrompt("login:");
        session.openSession();
        session.setPrompt("Password:");
        session.sendCommand("smgt");
        session.setPrompt("$");
        try {
            session.sendCommand("secret");
            fail("read past the end of the stream");
        } catch (DcomException e) {
            assertEquals(e.getMessage(), -1, e.getMessage().indexOf("secret"));
        } finally {
            server.close();
        }
    }
}
