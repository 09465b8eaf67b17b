/*
 * Configures the accounting file listener through properties, feeds it stop events built as
 * proxies, and checks the CSV files it writes. Output file, interval, fields and header template
 * come from "Plugin.acct.*", and each column's header is "<template>.<field>". Records show up on
 * disk some time after trackingStop, so each test polls the directory for up to about 5 seconds
 * before comparing. The cases cover quoting, a log that cannot be opened at first, a reload with
 * other fields, and rotation at the interval.
 */
package net.jalnero.smgt.sae.plugin;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;

/**
 * The accounting file plug-in: a stop event of a service session becomes one CSV record under
 * the configured header, in the columns configured.
 */
public class FileTrackingPluginTest {

    /** An event answering the named getters from the map and anything else with a default. */
    private static Object event(Class type, final Map values) {
        // Calls are looked up by method name only, whatever their arguments.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                if (values.containsKey(m.getName()))
                    return values.get(m.getName());
                Class r = m.getReturnType();
                // Primitive getters not in the map get zero or false, since returning null from
                // the proxy would fail when unboxed.
                if (r == int.class) return Integer.valueOf(0);
                if (r == long.class) return Long.valueOf(0);
                if (r == boolean.class) return Boolean.FALSE;
                return null;
            }
        });
    }

    /** The lines of the one file in dir once it holds count of them (up to 5 s), else the last read. */
    private static List logLines(File dir, int count) throws Exception {
        List lines = null;
        // 100 tries 50 ms apart is about 5 seconds; lines counts only when the directory holds
        // exactly one file.
        for (int i = 0; i < 100; i++) {
            File[] files = dir.listFiles();
            if (files.length == 1 && (lines = Files.readAllLines(files[0].toPath())).size() == count)
                break;
            Thread.sleep(50);
        }
        return lines;
    }

    @Test(timeout = 20000)
    public void aStopEventIsWrittenAsOneRecord() throws Exception {
        File dir = Files.createTempDirectory("acct").toFile();
        Properties p = new Properties();
        p.setProperty("Plugin.acct.file", new File(dir, "acct").getPath());
        // 1440 minutes is one day, so both lines stay in a single file.
        p.setProperty("Plugin.acct.interval", "1440");
        p.setProperty("Plugin.acct.fields", "STATUS,PA_LOGIN_NAME,PA_SERVICE_NAME,PA_SESSION_TIME,PA_RADIUS_CLASS,PA_TERMINATE_CAUSE");
        p.setProperty("Plugin.acct.template", "hdr");
        p.setProperty("hdr.STATUS", "status");
        p.setProperty("hdr.PA_LOGIN_NAME", "login");
        p.setProperty("hdr.PA_SERVICE_NAME", "service");
        p.setProperty("hdr.PA_SESSION_TIME", "time");
        p.setProperty("hdr.PA_RADIUS_CLASS", "class");
        p.setProperty("hdr.PA_TERMINATE_CAUSE", "cause");
        FileTrackingPluginEventListener listener = new FileTrackingPluginEventListener();
        // init returns the listener it configured.
        assertSame(listener, listener.init("acct", p));

        Map v = new HashMap();
        v.put("getLoginName", "smith, \"js\"");
        v.put("getServiceName", "video");
        v.put("getSessionTime", Integer.valueOf(125));
        // Several class values are joined with a tab in one column.
        v.put("getRadiusClass", new String[] { "c1", "c2" });
        v.put("getTerminateCause", Integer.valueOf(7));
        // STATUS comes from the event's kind, "stop" for a stop event.
        listener.trackingStop((StopTrackingPluginEvent) event(StopServiceTrackingPluginEvent.class, v));
        listener.shutdown();

        List lines = logLines(dir, 2);
        assertEquals("status,login,service,time,class,cause", lines.get(0));
        assertEquals("stop,\"smith, \"\"js\"\"\",video,125,c1\tc2,7", lines.get(1));
    }

    /** A record that cannot open the log is lost, but once the directory exists records are written. */
    @Test(timeout = 20000)
    public void recordsAreWrittenOnceTheLogCanBeOpened() throws Exception {
        // The "later" directory does not exist yet, so the first record cannot open its file.
        File dir = new File(Files.createTempDirectory("acct").toFile(), "later");
        Properties p = new Properties();
        p.setProperty("Plugin.acct.file", new File(dir, "acct").getPath());
        p.setProperty("Plugin.acct.fields", "STATUS,PA_LOGIN_NAME");
        p.setProperty("Plugin.acct.template", "hdr");
        p.setProperty("hdr.STATUS", "status");
        p.setProperty("hdr.PA_LOGIN_NAME", "login");
        FileTrackingPluginEventListener listener = new FileTrackingPluginEventListener();
        assertSame(listener, listener.init("acct", p));
        Map v = new HashMap();
        v.put("getLoginName", "joe");
        listener.trackingStop((StopTrackingPluginEvent) event(StopServiceTrackingPluginEvent.class, v));
        // Once the directory exists, the second record is written, under a header.
        assertTrue(dir.mkdir());
        listener.trackingStop((StopTrackingPluginEvent) event(StopServiceTrackingPluginEvent.class, v));
        listener.shutdown();

        List lines = logLines(dir, 2);
        // Only the last line is checked, because the first record is lost.
        assertEquals("stop,joe", lines.get(lines.size() - 1));
    }

    /** A reload with other fields in the same period writes on in a new file under the new header. */
    @Test(timeout = 20000)
    public void aReloadWithOtherFieldsStartsAFileUnderItsHeader() throws Exception {
        File dir = Files.createTempDirectory("acct").toFile();
        Properties p = new Properties();
        p.setProperty("Plugin.acct.file", new File(dir, "acct").getPath());
        p.setProperty("Plugin.acct.fields", "STATUS,PA_LOGIN_NAME");
        p.setProperty("Plugin.acct.template", "hdr");
        p.setProperty("hdr.STATUS", "status");
        p.setProperty("hdr.PA_LOGIN_NAME", "login");
        // The header for the service column is there from the start, so the reload below finds it.
        p.setProperty("hdr.PA_SERVICE_NAME", "service");
        Map v = new HashMap();
        v.put("getLoginName", "joe");
        v.put("getServiceName", "video");
        FileTrackingPluginEventListener listener = new FileTrackingPluginEventListener();
        listener.init("acct", p);
        listener.trackingStop((StopTrackingPluginEvent) event(StopServiceTrackingPluginEvent.class, v));
        p.setProperty("Plugin.acct.fields", "STATUS,PA_SERVICE_NAME");
        // The second init, in the same period, switches the columns.
        listener.init("acct", p);
        listener.trackingStop((StopTrackingPluginEvent) event(StopServiceTrackingPluginEvent.class, v));
        listener.shutdown();

        // Files are compared as a set of line lists, so file names and listing order do not
        // matter.
        Set expected = new HashSet(Arrays.asList(
                Arrays.asList("status,login", "stop,joe"), Arrays.asList("status,service", "stop,video")));
        Set logs = null;
        for (int i = 0; i < 100 && !expected.equals(logs); i++) {
            Thread.sleep(50);
            logs = new HashSet();
            for (File f : dir.listFiles())
                logs.add(Files.readAllLines(f.toPath()));
        }
        assertEquals(expected, logs);
    }

    /** The interval is minutes and seconds: with "0:1" a record a second after the first goes to a new file. */
    @Test(timeout = 20000)
    public void theLogRotatesAtTheIntervalInSeconds() throws Exception {
        File dir = Files.createTempDirectory("acct").toFile();
        Properties p = new Properties();
        p.setProperty("Plugin.acct.file", new File(dir, "acct").getPath());
        // "0:1" is 0 minutes and 1 second.
        p.setProperty("Plugin.acct.interval", "0:1");
        p.setProperty("Plugin.acct.fields", "STATUS,PA_LOGIN_NAME");
        p.setProperty("Plugin.acct.template", "hdr");
        p.setProperty("hdr.STATUS", "status");
        p.setProperty("hdr.PA_LOGIN_NAME", "login");
        Map v = new HashMap();
        v.put("getLoginName", "joe");
        FileTrackingPluginEventListener listener = new FileTrackingPluginEventListener();
        listener.init("acct", p);
        listener.trackingStop((StopTrackingPluginEvent) event(StopServiceTrackingPluginEvent.class, v));
        // Sleeping 1.1 seconds puts the second record past the interval, so it must start a new
        // file with its own header.
        Thread.sleep(1100);
        listener.trackingStop((StopTrackingPluginEvent) event(StopServiceTrackingPluginEvent.class, v));

        List log = Arrays.asList("status,login", "stop,joe");
        List logs = null;
        // Both expected files hold the same lines, so the listing order cannot change the
        // comparison.
        for (int i = 0; i < 100 && !Arrays.asList(log, log).equals(logs); i++) {
            Thread.sleep(50);
            logs = new ArrayList();
            for (File f : dir.listFiles())
                logs.add(Files.readAllLines(f.toPath()));
        }
        // Shutdown comes after polling here, so the second file is written before shutdown.
        listener.shutdown();
        assertEquals(Arrays.asList(log, log), logs);
    }
}
