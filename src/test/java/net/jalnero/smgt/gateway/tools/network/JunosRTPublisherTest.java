/*
 * Checks the network publisher end to end. A JunoscriptDevice answers get-route-information over
 * telnet with a canned route reply, and a NicTestSupport installation supplies an in-process LDAP
 * directory and the CLI; a properties file ties the two together. The CLI command runs the
 * publisher once. The test then reads the router's entry back from the directory and looks for
 * interface names, prefixes and a routing-instance table in its interfacesConfig XML. The device
 * must be listening before the properties are written, because its port goes into them.
 */
package net.jalnero.smgt.gateway.tools.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.NicTestSupport;

import org.junit.Test;

import com.unboundid.ldap.sdk.Entry;

import stub.junoscript.JunoscriptDevice;

/**
 * JunosRTPublisher asks a router (the JUNOScript device stand-in) for its routes, turns them into
 * the interfaces of the router and writes them as interfacesConfig of orderedCimKeys=router1. It
 * runs as the CLI's execute_network_publisher runs it: etc/networkPublisher of an installation.
 */
public class JunosRTPublisherTest {

    @Test(timeout = 60000)
    public void publishesRouterInterfaces() throws Exception {
        String routes;
        // The sample is read as ISO-8859-1 so each byte becomes exactly one char, whatever the
        // platform's default charset.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("junoscript/SampleRouteInformation.xml")) {
            routes = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        Map replies = new HashMap();
        // The reply runs from the opening route-information tag up to, but not including, the
        // closing rpc-reply tag. It is keyed by the request element the publisher sends.
        replies.put("get-route-information", routes.substring(routes.indexOf("<route-information>"),
            routes.indexOf("</rpc-reply>")));
        JunoscriptDevice device = new JunoscriptDevice("router1", "smgt", "secret", replies);
        // Port 0 lets the device take any free port; the number it returns goes into the
        // properties below.
        int port = device.startTelnet(0, false);
        NicTestSupport nic = NicTestSupport.installation("007_gateway/etc/networkPublisher");
        try {
            // The base entry must exist before the publisher runs, since dir/baseDN names it and
            // the router's entry, orderedCimKeys=router1, sits directly beneath it.
            nic.ldif("dn: ou=network,o=umc\nobjectClass: organizationalUnit\nou: network\n");
            String r = "routers/router1/";
            // The routers/router1/ keys describe the one router: where to connect, the session
            // type, the telnet login the device was built with, and the request to send. The dir/
            // keys give JNDI the in-process directory's URL, bind identity and base DN.
            String cfg = r + "address=127.0.0.1\n" + r + "session_type=JUNOScript\n"
                + r + "junoscript-server.port=" + port + "\n"
                + r + "pi.version=1.0\n" + r + "pi.encoding=us-ascii\n"
                + r + "tags.version=1.0\n" + r + "tags.hostname=smgt\n" + r + "tags.release=7.4R1\n" + r + "tags.release_code=7.4R1\n"
                + r + "junoscript-authentication.username=smgt\n" + r + "junoscript-authentication.challenge_response=secret\n"
                + r + "junoscript-authentication.protocol=telnet\n"
                + r + "requests.request=<rpc><get-route-information/></rpc>\n"
                + "dir/java.naming.factory.initial=com.sun.jndi.ldap.LdapCtxFactory\n"
                + "dir/java.naming.provider.url=ldap://127.0.0.1:" + nic.ldap.getListenPort() + "\n"
                + "dir/java.naming.security.principal=cn=Directory Manager\n"
                + "dir/java.naming.security.credentials=password\n"
                + "dir/baseDN=ou=network,o=umc\n";
            Files.write(new File(nic.dir, "etc/networkPublisher.properties").toPath(), cfg.getBytes(StandardCharsets.ISO_8859_1));
            // A nonzero result fails here, before any directory check, so a failed run is not
            // mistaken for a missing entry.
            assertEquals(0, nic.cli("net.jalnero.smgt.gateway.nic.cli.commands.Commands", "execute_network_publisher", "0"));

            Entry e = nic.ldap.getEntry("orderedCimKeys=router1,ou=network,o=umc");
            // The installation's log is the failure message, since a missing entry gives no other
            // clue to what went wrong.
            assertTrue(nic.log(), e != null);
            String xml = e.getAttributeValue("interfacesConfig");
            assertTrue(xml, xml.contains("networkConfig") && xml.contains("fe-0/0/1.0") && xml.contains("({10.10.0.0/16})")
                && xml.contains("({192.0.2.5/32})") && xml.contains("fe-0/0/0.0"));
            // every table matching *inet.0 is taken, a routing instance's too
            assertTrue(xml, xml.contains("<family>private1__.inet.0</family>"));
        } finally {
            // Stopping the device and closing the installation in finally frees the telnet port
            // and the LDAP server even when an assertion fails.
            device.stop();
            nic.close(null);
        }
    }
}
