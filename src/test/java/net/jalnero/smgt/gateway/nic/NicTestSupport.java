package net.jalnero.smgt.gateway.nic;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

/**
 * Test support for the NIC programs: an in-process directory on a free loopback port holding a
 * static and a dynamic configuration tree, a bootstrap file pointing at it, and the programs
 * started in their own JVM from a work folder.
 */
public class NicTestSupport {
    public static final String STATIC = "ou=staticConfiguration,ou=Configuration,o=umc";
    public static final String DYNAMIC = "ou=dynamicConfiguration,ou=Configuration,o=umc";

    public final File dir;
    /** Extra JVM options of the started programs. */
    public final List<String> jvmArgs = new ArrayList<>();
    public final InMemoryDirectoryServer ldap;
    /** The folder of an installation, removed as a whole on close. */
    private File install;

    public NicTestSupport() throws Exception {
        this(Files.createTempDirectory("nic").toFile());
    }

    /** Uses the given work folder. */
    public NicTestSupport(File workDir) throws Exception {
        dir = workDir;
        new File(dir, "var/run").mkdirs();
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("o=umc");
        cfg.addAdditionalBindCredentials("cn=Directory Manager", "password");
        cfg.setSchema(null);
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
        ldap = new InMemoryDirectoryServer(cfg);
        ldap.startListening();
        ldif("dn: o=umc\nobjectClass: organization\no: umc\n\n"
             + "dn: ou=Configuration,o=umc\nobjectClass: organizationalUnit\nou: Configuration\n\n"
             + "dn: " + STATIC + "\nobjectClass: organizationalUnit\nou: staticConfiguration\n\n"
             + "dn: " + DYNAMIC + "\nobjectClass: organizationalUnit\nou: dynamicConfiguration\n");
    }

    /** Adds the LDIF records. */
    public void ldif(String text) throws Exception {
        LDIFReader r = new LDIFReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        for (com.unboundid.ldap.sdk.Entry e; (e = r.readEntry()) != null;)
            ldap.add(e);
    }

    /** Adds a static configuration namespace such as "/hosts/h1" (its parents too) with the properties. */
    public void namespace(String ns, String... props) throws Exception {
        String dn = STATIC;
        for (String part : ns.substring(1).split("/")) {
            dn = "ou=" + part + "," + dn;
            if (ldap.getEntry(dn) == null)
                ldif("dn: " + dn + "\nobjectClass: organizationalUnit\nobjectClass: umcConfiguration\nou: " + part + "\n");
        }
        for (String p : props)
            ldap.modify(dn, new com.unboundid.ldap.sdk.Modification(
                com.unboundid.ldap.sdk.ModificationType.ADD, "configProperties", p));
    }

    /**
     * Configures host h1 with server /realms/r1/s1 (role sae, Ip to SaeId), a PropertiesAgent
     * loading the mappings from a file, and the locator /nicLocators/loc1.
     */
    public void propertiesHost(String mappings) throws Exception {
        File data = new File(dir, "data.properties");
        Files.write(data.toPath(), mappings.getBytes(StandardCharsets.ISO_8859_1));
        namespace("/hosts/h1", "server=/realms/r1/s1", "agent=/agents/props",
            "Logger.out.class=stream", "Logger.out.stream=stdout", "Logger.out.filter=/20-127");
        namespace("/realms/r1", "transition.1=Ip:SaeId:sae");
        namespace("/realms/r1/s1", "role=sae");
        namespace("/agents/props",
            "classname=net.jalnero.smgt.gateway.nic.agent.props.PropertiesAgent",
            "networkDataTypes=Ip,SaeId", "pushtoRole=r1:sae", "publishingInterval=1",
            "dataSource=" + data.getAbsolutePath());
        namespace("/nicLocators/loc1", "nic.server=/realms/r1/s1", "nic.keytype=Ip", "nic.valuetype=SaeId");
        bootstrap("nic.hostname=h1");
    }

    /** Writes the bootstrap file etc/default.properties of the work folder, with the extra lines. */
    public File bootstrap(String... lines) throws IOException {
        List<String> l = new ArrayList<>(Arrays.asList(lines));
        l.add("Config.java.naming.factory.initial=com.sun.jndi.ldap.LdapCtxFactory");
        l.add("Config.java.naming.provider.url=ldap://127.0.0.1:" + ldap.getListenPort());
        l.add("Config.java.naming.security.principal=cn=Directory Manager");
        l.add("Config.java.naming.security.credentials=password");
        l.add("Config.net.jalnero.smgt.lib.config.staticConfigDN=" + STATIC);
        l.add("Config.net.jalnero.smgt.lib.config.dynamicConfigDN=" + DYNAMIC);
        l.add("Config.net.jalnero.smgt.lib.config.polling_timeout=500");
        File f = new File(dir, "etc/default.properties");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), l);
        return f;
    }

    /**
     * An installation as README lays it out, in a temporary folder: the work folder <install>/nic
     * holds the shipped scripts (paths such as 008_nic/etc/nichost) in etc/ and the class path in
     * lib/classpath; <install>/cli is the working folder of the CLI.
     */
    public static NicTestSupport installation(String... scripts) throws Exception {
        File install = Files.createTempDirectory("umc").toFile();
        NicTestSupport s = new NicTestSupport(new File(install, "nic"));
        for (String script : scripts) {
            File f = new File(s.dir, "etc/" + new File(script).getName());
            f.getParentFile().mkdirs();
            Files.copy(new File(script).toPath(), f.toPath());
            f.setExecutable(true);
        }
        new File(s.dir, "lib").mkdirs();
        Files.write(new File(s.dir, "lib/classpath").toPath(),
            System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).getBytes());
        new File(install, "cli").mkdirs();
        s.install = install;
        return s;
    }

    /** Runs the CLI (cli.Main with the arguments) in <install>/cli, JAVA_OPTS keeping the ORBs of the scripts' programs on loopback; returns its exit status. */
    public int cli(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "--add-exports", "java.naming/com.sun.jndi.ldap=ALL-UNNAMED", "-cp", new String(Files.readAllBytes(new File(dir, "lib/classpath").toPath()))));
        cmd.addAll(jvmArgs);
        cmd.add("net.jalnero.smgt.cli.Main");
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(new File(dir.getParentFile(), "cli")).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "cli.log")));
        pb.environment().put("JAVA_OPTS", "-DOAIAddr=127.0.0.1");
        Process p = pb.start();
        if (!p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS))
            throw new AssertionError("CLI " + Arrays.asList(args) + " did not end; log: " + log());
        return p.exitValue();
    }

    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** Starts the main class in a JVM of its own, in the work folder, ORB bound to loopback. */
    public Process start(String main, String... args) throws IOException {
        return startIn(dir, main, args);
    }

    /** Starts the main class in a JVM of its own, in the given folder, ORB bound to loopback. */
    public Process startIn(File cwd, String main, String... args) throws IOException {
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> cmd = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "--add-exports", "java.naming/com.sun.jndi.ldap=ALL-UNNAMED",
            "-Djacorb.implname=" + main.substring(main.lastIndexOf('.') + 1), "-DOAIAddr=127.0.0.1",
            "-cp", cp));
        cmd.addAll(jvmArgs);
        cmd.add(main);
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).directory(cwd).redirectErrorStream(true)
            .redirectOutput(new File(cwd, main.substring(main.lastIndexOf('.') + 1) + ".log")).start();
    }

    /** Waits for a file of the work folder to exist with content other than old; returns its text. */
    public String await(String path, String old, long millis) throws Exception {
        File f = new File(dir, path);
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(200)) {
            if (f.length() > 0) {
                String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).trim();
                if (!s.equals(old))
                    return s;
            }
        }
        throw new AssertionError(path + " not written in " + millis + " ms; log: " + log());
    }

    public String log() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (File d : new File[] { dir, new File(dir, "var") })
            for (File f : d.listFiles((x, n) -> n.endsWith(".log")))
                sb.append(new String(Files.readAllBytes(f.toPath()))).append('\n');
        return sb.length() > 4000 ? sb.substring(sb.length() - 4000) : sb.toString();
    }

    public void close(Process p) throws Exception {
        if (p != null && p.isAlive()) {
            p.destroy();
            p.waitFor(10, java.util.concurrent.TimeUnit.SECONDS);
        }
        ldap.shutDown(true);
        File top = install != null ? install : dir;
        if (top.getPath().startsWith(System.getProperty("java.io.tmpdir")))
            try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(top.toPath())) {
                files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
    }
}
