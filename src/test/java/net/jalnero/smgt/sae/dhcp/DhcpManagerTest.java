/*
 * Checks the DHCP manager against the shipped options file by running main in a child JVM whose
 * working folder is a temporary copy holding etc/dhcp.options. main registers a manager, decodes a
 * raw discover, formats its options, renders the packet as XML, encodes an option string, and
 * prints one key=value line for each result. The test collects the child's whole output and looks
 * for the expected lines in it.
 */
package net.jalnero.smgt.sae.dhcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Properties;

import org.junit.Test;

/**
 * DhcpManager reads etc/dhcp.options from the SAE's working folder, so the check runs in a JVM
 * started in a folder holding the shipped file, as the SAE is.
 */
public class DhcpManagerTest {

    /** Run in the working folder: loads the options, classifies a discover, prints the results. */
    public static void main(String[] args) throws Exception {
        DhcpManager m = new DhcpManager();
        // With empty properties init still registers the instance that getInstance returns.
        m.init(new Properties(), new HashMap());
        System.out.println("registered=" + (DhcpManager.getInstance() == m));
        // giaddr 10.0.0.1, then DHCP-Message-Type DISCOVER, Requested-IP 192.168.1.5, option 150
        byte[] raw = { 10, 0, 0, 1, 53, 1, 1, 50, 4, (byte) 192, (byte) 168, 1, 5, (byte) 150, 2, 1, 2 };
        // The first four bytes are the giaddr, followed by options as code, length, value.
        DhcpPacketImpl discover = new DhcpPacketImpl(raw);
        System.out.println("giaddr=" + discover.getGiAddr());
        System.out.println("type=" + discover.getOption(53).getInt());
        System.out.println("requested=" + m.formatOption(discover.getOption(50), false));
        // Option 150 is fetched as -106, which is 150 - 256, the signed byte value of its code.
        System.out.println("unknown=" + m.formatOption(discover.getOption(-106), false));
        System.out.println("xml=" + net.jalnero.smgt.sae.portal.DhcpPacketXML.toXML(discover, null).replace('\n', ' '));
        System.out.println("encoded=" + hex(m.parseOptions("# reply\nrouter=10.1.2.3\nlease-time=3600").getBytes()));
        try {
            m.parseOptions("no-such-option=1");
            System.out.println("unknown name accepted");
        } catch (OptionError e) {
            System.out.println("unknown name refused");
        }
    }

    /**
     * Each byte becomes two lowercase hex digits; the mask keeps a negative byte's sign bits out
     * of the high digit.
     */
    private static String hex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++)
            sb.append(Character.forDigit((b[i] >> 4) & 0xf, 16)).append(Character.forDigit(b[i] & 0xf, 16));
        return sb.toString();
    }

    @Test(timeout = 60000)
    public void loadsTheOptionsFileAndClassifiesADiscover() throws Exception {
        Path dir = Files.createTempDirectory("sae");
        Files.createDirectories(dir.resolve("etc"));
        // The shipped file is copied under etc/ so it sits where the manager looks for it from its
        // working folder.
        Files.copy(Paths.get("002_smgt/etc/dhcp.options"), dir.resolve("etc/dhcp.options"));
        // The child uses the same java binary and class path, starts in the temporary folder, and
        // merges stderr into stdout so any stack trace ends up in the assertion message.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "--add-exports", "java.naming/com.sun.jndi.ldap=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
            DhcpManagerTest.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        // The output is read to its end before waitFor, so the child cannot block on a full pipe.
        for (int c; (c = in.read()) >= 0;)
            out.write(c);
        assertEquals(out.toString(), 0, p.waitFor());
        String s = out.toString();
        assertTrue(s, s.contains("registered=true"));
        assertTrue(s, s.contains("giaddr=10.0.0.1"));
        assertTrue(s, s.contains("type=1"));
        assertTrue(s, s.contains("requested=requested-ip-address=192.168.1.5"));
        assertTrue(s, s.contains("unknown=option-150=01:02"));
        // the packet's XML (a user session's classification context) holds its options
        assertTrue(s, s.matches("(?s).*xml=.*<value>192.168.1.5</value></dhcp-option>.*"));
        // Either the router option alone is accepted, or lease-time first as 33 04 00000e10
        // (0x0e10 is 3600) followed by the router option.
        assertTrue(s, s.contains("encoded=03040a010203") || s.contains("encoded=330400000e1003040a010203"));
        assertTrue(s, s.contains("unknown name refused"));
    }
}
