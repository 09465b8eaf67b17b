/*
 * Starts an SSH server on a free loopback port, with a generated host key and a single user and
 * password, whose shell hands the channel's streams to the given JunoscriptDevice. It then writes
 * that host key into a fresh known_hosts and points user.home at it, so SSH clients in this JVM
 * accept the server's key.
 */
package stub.junoscript;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.PublicKey;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Test helper: an SSH server on 127.0.0.1 whose shell is the device stand-in.
 */
public final class SshDeviceServer {

    public static SshServer start(final JunoscriptDevice device, final String user, final String password) throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Authenticates a password login only if both the user and the password match those given
        // to start.
        sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        // Each shell channel gets its own Command, whose streams SSHD sets before calling start.
        sshd.setShellFactory(channel -> new Command() {
            private InputStream in;
            private OutputStream out;
            private ExitCallback exit;
            public void setInputStream(InputStream in) { this.in = in; }
            public void setOutputStream(OutputStream out) { this.out = out; }
            public void setErrorStream(OutputStream err) { }
            public void setExitCallback(ExitCallback exit) { this.exit = exit; }
            public void start(ChannelSession channel, Environment env) {
                // serve blocks for the whole session, so it runs on its own thread and start
                // returns at once; however serve ends, exit code 0 then closes the channel.
                new Thread(() -> {
                    try {
                        device.serve(in, out, true);
                    } catch (Exception ex) {
                        // channel closed
                    }
                    exit.onExit(0);
                }).start();
            }
            public void destroy(ChannelSession channel) { }
        });
        sshd.start();
        // The clients check host keys against ~/.ssh/known_hosts: this server's key is put in one
        // under a home of this test's own.
        File home = Files.createTempDirectory("ssh-home").toFile();
        new File(home, ".ssh").mkdir();
        // This is the key the provider serves to clients, so known_hosts lists the key they will
        // see.
        PublicKey key = sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic();
        // A port other than 22 is written as [host]:port in known_hosts.
        Files.write(new File(home, ".ssh/known_hosts").toPath(),
            ("[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(key) + "\n").getBytes());
        // This changes user.home for the whole JVM, for every later test in it.
        System.setProperty("user.home", home.getPath());
        return sshd;
    }

    /**
     * Not instantiable; start is the only entry point.
     */
    private SshDeviceServer() {
    }
}
