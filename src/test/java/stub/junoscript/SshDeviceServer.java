package stub.junoscript;

import java.io.InputStream;
import java.io.OutputStream;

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
        sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        sshd.setShellFactory(channel -> new Command() {
            private InputStream in;
            private OutputStream out;
            private ExitCallback exit;
            public void setInputStream(InputStream in) { this.in = in; }
            public void setOutputStream(OutputStream out) { this.out = out; }
            public void setErrorStream(OutputStream err) { }
            public void setExitCallback(ExitCallback exit) { this.exit = exit; }
            public void start(ChannelSession channel, Environment env) {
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
        return sshd;
    }

    private SshDeviceServer() {
    }
}
