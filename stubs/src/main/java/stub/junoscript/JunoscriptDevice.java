/*
 * Reads each connection one byte at a time into a buffer, and whenever the buffer holds "</rpc>"
 * it cuts out the text from "<rpc>" (or the buffer's start) through that tag, parses it, and takes
 * the first element inside the root as the operation; text that fails to parse gives an empty name
 * and so a syntax error. Login state lives per connection in serve, so a failed request-login also
 * logs out a shell session, and until a login succeeds every other rpc gets "not logged in".
 * startTelnet runs the accept loop on a daemon thread with one thread per socket; stop closes the
 * listener, which ends that loop.
 */
package stub.junoscript;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for a router's JUNOScript server (a device, not rebuilt): enough of the protocol for
 * the dcom sessions. It greets with a session-start comment, answers request-login against one
 * user, answers every other rpc with the reply body configured for the rpc's element name (or an
 * error), and ends on request-end-session. Over telnet it speaks JUNOScript at once; as a shell
 * (ssh, or telnet in shell mode) it prompts "hostname-->" and starts JUNOScript on the command
 * "junoscript", with the user already logged in.
 * Start: java stub.junoscript.JunoscriptDevice port hostname user password [replyDir [shell]];
 * replyDir holds one {rpc-name}.xml reply body per rpc.
 */
public class JunoscriptDevice {

    private final String hostname;
    private final String user;
    private final String password;
    private final Map replies;
    private ServerSocket server;

    public JunoscriptDevice(String hostname, String user, String password, Map replies) {
        this.hostname = hostname;
        this.user = user;
        this.password = password;
        this.replies = replies;
    }

    /**
     * Listens on 127.0.0.1 (port 0 picks a free one) and serves each connection in its own thread.
     * Returns the port.
     */
    public int startTelnet(int port, final boolean shell) throws IOException {
        server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread("junoscript-device") {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        new Thread("junoscript-connection") {
                            public void run() {
                                try {
                                    serve(s.getInputStream(), s.getOutputStream(), shell);
                                } catch (IOException ex) {
                                    // connection dropped
                                } finally {
                                    try { s.close(); } catch (IOException ex) { }
                                }
                            }
                        }.start();
                    } catch (IOException ex) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        if (server != null) {
            server.close();
        }
    }

    /**
     * Serves one connection until the session ends or the stream closes.
     */
    public void serve(InputStream in, OutputStream out, boolean shell) throws IOException {
        boolean loggedIn = shell;
        if (shell) {
            while (true) {
                write(out, hostname + "-->");
                String line = readLine(in);
                if (line == null) {
                    return;
                }
                if (line.trim().equals("junoscript")) {
                    break;
                }
                if (line.trim().length() > 0) {
                    write(out, "unknown command: " + line.trim() + "\n");
                }
            }
        }
        // The release attribute is fixed in this stub, whereas a real device reports the release
        // it runs.
        write(out, "<?xml version=\"1.0\" encoding=\"us-ascii\"?>\n<junoscript version=\"1.0\" hostname=\""
              + hostname + "\" release=\"7.4R1\">\n<!-- session start at " + new Date() + " -->\n");
        StringBuffer buf = new StringBuffer();
        int c;
        while ((c = in.read()) != -1) {
            buf.append((char) c);
            int end = buf.indexOf("</rpc>");
            if (end == -1) {
                continue;
            }
            int start = buf.indexOf("<rpc>");
            String rpc = buf.substring(start == -1 ? 0 : start, end + 6);
            buf.delete(0, end + 6);
            Element op = parseOperation(rpc);
            String name = op == null ? "" : op.getNodeName();
            if (name.equals("request-end-session")) {
                write(out, "<rpc-reply><end-session/></rpc-reply>\n</junoscript>\n");
                return;
            } else if (name.equals("request-login")) {
                loggedIn = user.equals(text(op, "username")) && password.equals(text(op, "challenge-response"));
                write(out, "<rpc-reply><authentication-response><status>" + (loggedIn ? "success" : "fail")
                      + "</status><login-name>" + text(op, "username")
                      + "</login-name></authentication-response></rpc-reply>\n");
            } else if (!loggedIn) {
                write(out, error("not logged in"));
            } else if (replies.get(name) != null) {
                write(out, "<rpc-reply>" + replies.get(name) + "</rpc-reply>\n");
            } else {
                write(out, error("syntax error: " + name));
            }
        }
    }

    private static String error(String message) {
        return "<rpc-reply><error><message>" + message + "</message></error></rpc-reply>\n";
    }

    private static Element parseOperation(String rpc) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(rpc.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    return (Element) n;
                }
            }
        } catch (Exception ex) {
            // not well-formed: no operation
        }
        return null;
    }

    private static String text(Element op, String tag) {
        return op.getElementsByTagName(tag).getLength() == 0 ? "" : op.getElementsByTagName(tag).item(0).getTextContent();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        Map replies = new HashMap();
        if (args.length > 4) {
            File[] files = new File(args[4]).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                String name = files[i].getName();
                if (name.endsWith(".xml")) {
                    replies.put(name.substring(0, name.length() - 4), new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
                }
            }
        }
        int port = new JunoscriptDevice(args[1], args[2], args[3], replies)
            .startTelnet(Integer.parseInt(args[0]), args.length > 5 && args[5].equals("shell"));
        System.out.println("JUNOScript device stand-in listening on 127.0.0.1:" + port);
        Thread.sleep(Long.MAX_VALUE);
    }
}
