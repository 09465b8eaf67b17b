package net.jalnero.smgt.lib.logging;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.jalnero.smgt.sae.componentFactory.ConfigurationException;

public class LoggingComponentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 20000)
    public void fileStreamAndSyslogLoggersFilterAndRotate() throws Exception {
        File log = new File(tmp.getRoot(), "t.log");
        File alt = new File(tmp.getRoot(), "t.log.1");
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int oldPort = Syslog.port;
        LoggingComponent comp = new LoggingComponent();
        try (DatagramSocket syslogd = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            syslogd.setSoTimeout(5000);
            Syslog.port = syslogd.getLocalPort();
            System.setOut(new PrintStream(out, true));

            Properties p = new Properties();
            p.setProperty("f.class", "file");
            p.setProperty("f.filename", log.getPath());
            p.setProperty("f.altfile", alt.getPath());
            p.setProperty("f.maxsize", "1");
            p.setProperty("f.filter", "LogTestA/info-");
            p.setProperty("s.class", "stream");
            p.setProperty("s.stream", "stdout");
            p.setProperty("s.filter", "!LogTestA,LogTestB/debug-");
            p.setProperty("s.format", "<{3}> {2}");
            p.setProperty("y.class", "syslog");
            p.setProperty("y.hostname", "127.0.0.1");
            p.setProperty("y.facility", "1");
            p.setProperty("y.filter", "LogTestB/error-");
            p.setProperty("n.class", "file");  // no filter: left out
            comp.init(p, null);

            LogWriter a = LogWriter.getLogWriter("LogTestA", Log.INFO);
            LogWriter aDebug = LogWriter.getLogWriter("LogTestA", Log.DEBUG);
            LogWriter b = LogWriter.getLogWriter("LogTestB", Log.ERROR);
            aDebug.println("not for the file");
            char[] line = new char[200];
            java.util.Arrays.fill(line, 'x');
            for (int i = 0; i < 12; i++) a.println(i + new String(line));  // 2 KB passed at line 8
            b.println("to syslog");

            DatagramPacket pk = new DatagramPacket(new byte[512], 512);
            syslogd.receive(pk);
            String msg = new String(pk.getData(), 0, pk.getLength());
            assertTrue(msg, msg.startsWith("<11>") && msg.endsWith("to syslog"));  // USER|ERR
        } finally {
            System.setOut(oldOut);
            Syslog.port = oldPort;
            comp.init(new Properties(), null);  // removes every consumer again
        }
        String rotated = new String(Files.readAllBytes(alt.toPath()));
        String current = new String(Files.readAllBytes(log.toPath()));
        assertTrue(rotated.contains(">>>> file size limit"));
        assertTrue(rotated.contains("] 0xxx") && current.contains("] 11xxx") && !current.contains("] 0xxx"));
        assertFalse((rotated + current).contains("not for the file"));
        String console = out.toString();
        assertTrue(console, console.contains("<LogTestB> to syslog"));
        assertFalse(console.contains("xxxx"));
    }

    @Test
    public void badLoggerConfigurationsAreRefused() throws Exception {
        String[][] bad = {
            {"q.class", "file", "q.filter", "/"},
            {"q.class", "stream", "q.stream", "stdlog", "q.filter", "/"},
            {"q.class", "syslog", "q.filter", "/"},
            {"q.class", "pigeon", "q.filter", "/"},
            {"noField", "x"},
        };
        for (String[] kv : bad) {
            Properties p = new Properties();
            for (int i = 0; i < kv.length; i += 2) p.setProperty(kv[i], kv[i + 1]);
            try {
                new LoggingComponent().init(p, null);
                fail("accepted " + p);
            } catch (ConfigurationException expected) {
            }
        }
    }

    @Test
    public void loggerMgrFactoryReadsLoggerPrefixedProperties() throws Exception {
        File log = new File(tmp.getRoot(), "m.log");
        Properties p = new Properties();
        p.setProperty("Logger.m.class", "file");
        p.setProperty("Logger.m.filename", log.getPath());
        p.setProperty("Logger.m.filter", "LogTestC/info-");
        p.setProperty("other.m.class", "stream");
        LoggerMgrFactory f = new LoggerMgrFactory();
        f.initialize(p);
        f.createInstance();
        LogWriter.getLogWriter("LogTestC", Log.INFO).println("hello");
        p.setProperty("Logger.m.filter", "LogTestC/error-");
        f.reload(p);
        LogWriter.getLogWriter("LogTestC", Log.INFO).println("dropped");
        f.reload(new Properties());
        assertEquals(0, openHandles(log));
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains("hello"));
        assertFalse(text.contains("dropped"));
    }

    @Test
    public void reconfigureKeepsOneOpenFileAndClosesItOnRemoval() throws Exception {
        File log = new File(tmp.getRoot(), "r.log");
        Properties p = new Properties();
        p.setProperty("r.class", "file");
        p.setProperty("r.filename", log.getPath());
        p.setProperty("r.filter", "LogTestD/info-");
        LoggingComponent comp = new LoggingComponent();
        comp.init(p, null);
        comp.reconfigure(p, null);
        assertEquals(1, openHandles(log));
        comp.reconfigure(new Properties(), null);
        assertEquals(0, openHandles(log));
    }

    /** The descriptors of this process open on the file (Linux /proc). */
    private static int openHandles(File f) throws Exception {
        int n = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(f.toPath().toRealPath())) n++;
            } catch (java.io.IOException closedMeanwhile) {
            }
        }
        return n;
    }
}
