package stub.junos;

import java.io.StringWriter;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.beepcore.beep.core.AbortChannelException;
import org.beepcore.beep.core.BEEPError;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.Message;
import org.beepcore.beep.core.MessageListener;
import org.beepcore.beep.core.ProfileRegistry;
import org.beepcore.beep.core.ReplyListener;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.core.StartChannelListener;
import org.beepcore.beep.core.StringOutputDataStream;
import org.beepcore.beep.transport.tcp.TCPSession;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for a JUNOS router (a device, not rebuilt) as the SAE's JUNOS driver sees it over BEEP:
 * it connects to the SAE, opens the notification profile with its open-connection properties (os, release, hostname),
 * sends notifications, and answers the JUNOScript rpcs on the channels the SAE starts:
 * lock/unlock-configuration, load-configuration (merged into a candidate configuration, with
 * replace="replace" and delete="delete" honoured), commit-configuration (candidate becomes the
 * committed configuration; a commit error can be set), get-configuration (of the parts the
 * request names) and abort; insert="before|after" moves a listed element. While one channel holds
 * the lock, the others cannot change or commit. A message may carry several rpcs. Other rpcs
 * get an empty rpc-reply. monitor-file subscribes to a log file: each line logged to it later
 * (logLine) goes to the subscribers as an ANS answer.
 * Start: java stub.junos.JunosBeepRouter saeHost saePort hostname release [configuration.xml];
 * without a file the router starts with the SAE's default groups (sdx, sdx-sessions) and one
 * interface.
 */
public class JunosBeepRouter implements StartChannelListener, MessageListener {
    public static final String NOTIFICATION_PROFILE = "http://jalnero.net/beep/jsdx-notification/1.0";
    public static final String JUNOSCRIPT_PROFILE = "http://jalnero.net/beep/JUNOSCRIPT";
    private static final String XNM = "http://xml.jalnero.net/xnm/1.1/xnm";

    private final String hostname;
    private final String release;
    private final Map<String, Integer> rpcCounts = new ConcurrentHashMap<>();
    private final Map<Message, String> monitors = new ConcurrentHashMap<>();
    private Document candidate = newConfiguration();
    private Document committed = newConfiguration();
    private Channel lockHolder;
    private volatile String commitError;
    private Session session;
    private Channel notifications;

    public JunosBeepRouter(String hostname, String release) {
        this.hostname = hostname;
        this.release = release;
    }

    /** Connects and opens the notification channel; returns the SAE's start data. */
    public String connect(String host, int port) throws Exception {
        ProfileRegistry registry = new ProfileRegistry();
        registry.addStartChannelListener(JUNOSCRIPT_PROFILE, this, null);
        session = TCPSession.createInitiator(new Socket(host, port), registry);
        notifications = session.startChannel(NOTIFICATION_PROFILE, "<os>junos</os><release>" + release
                + "</release><hostname>" + hostname + "</hostname>");
        return notifications.getStartData();
    }

    /** Sends a notification naming interfaces; returns the SAE's reply type (RPY or ERR). */
    public String notify(String what, String... interfaces) throws Exception {
        StringBuilder b = new StringBuilder("<notification whatishappening='" + what + "'>");
        for (String i : interfaces) {
            b.append("<interface><name>").append(i).append("</name></interface>");
        }
        return send(b.append("</notification>").toString());
    }

    public String keepalive() throws Exception {
        return send("<keepalive/>");
    }

    private String send(String xml) throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        notifications.sendMSG(new StringOutputDataStream(xml), new ReplyListener() {
            public void receiveRPY(Message m) { reply.complete("RPY"); }
            public void receiveERR(Message m) { reply.complete("ERR"); }
            public void receiveANS(Message m) throws AbortChannelException { reply.complete("ANS"); }
            public void receiveNUL(Message m) throws AbortChannelException { reply.complete("NUL"); }
        });
        return reply.get(20, TimeUnit.SECONDS);
    }

    public Session getSession() {
        return session;
    }

    /** Replaces the committed (and candidate) configuration with this configuration element. */
    public synchronized void setConfiguration(String xml) throws Exception {
        committed = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")));
        candidate = copy(committed);
    }

    /** Makes every later commit fail with this message (null: commits succeed). */
    public void setCommitError(String message) {
        commitError = message;
    }

    public int getRpcCount(String rpc) {
        return rpcCounts.getOrDefault(rpc, 0);
    }

    /** Logs a line to a file: every monitor of that file gets it as an answer. */
    public void logLine(String file, String line) throws BEEPException {
        for (Map.Entry<Message, String> m : monitors.entrySet()) {
            if (m.getValue().equals(file)) {
                m.getKey().sendANS(new StringOutputDataStream(line));
            }
        }
    }

    public synchronized String getCommittedConfiguration() {
        return toText(committed);
    }

    public void close() throws BEEPException {
        session.close();
    }

    // ---- the JUNOScript channels the SAE starts

    public boolean advertiseProfile(Session s) {
        return true;
    }

    public void startChannel(Channel channel, String profile, String data) {
        channel.setMessageListener(this);
    }

    public synchronized void closeChannel(Channel channel) {
        if (lockHolder == channel) {
            lockHolder = null;
        }
    }

    public void receiveMSG(Message message) throws BEEPError {
        StringBuilder reply = new StringBuilder();
        try {
            // one message may carry several rpcs, answered in order in one reply document
            String text = new String(message.getDataStream().getInputStream().readAllBytes(), "UTF-8")
                    .replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
            Element rpcs = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(("<rpcs>" + text + "</rpcs>").getBytes("UTF-8"))).getDocumentElement();
            for (Node rpc = rpcs.getFirstChild(); rpc != null; rpc = rpc.getNextSibling()) {
                if (!(rpc instanceof Element)) {
                    continue;
                }
                Element request = firstElement((Element) rpc);
                String name = request == null ? "" : request.getTagName();
                rpcCounts.merge(name, 1, Integer::sum);
                if (name.equals("monitor-file")) {
                    monitors.put(message, request.getTextContent().trim());
                    return;
                }
                reply.append(answer(message.getChannel(), name, request));
            }
            boolean several = reply.indexOf("<rpc-reply") != reply.lastIndexOf("<rpc-reply");
            message.sendRPY(new StringOutputDataStream(several ? "<rpc-reply>" + reply + "</rpc-reply>" : reply.toString()));
        } catch (BEEPException e) {
            throw new BEEPError(500, String.valueOf(e));
        } catch (Exception e) {
            throw new BEEPError(500, "bad rpc: " + e);
        }
    }

    private synchronized String answer(Channel channel, String name, Element request) {
        boolean lockedByOther = lockHolder != null && lockHolder != channel; // each channel is a session
        if (lockedByOther && !name.startsWith("get-") && !name.equals("abort")) {
            return error("configuration database locked by another session");
        }
        switch (name) {
        case "lock-configuration":
            lockHolder = channel;
            candidate = copy(committed);
            return "<rpc-reply/>";
        case "unlock-configuration":
            lockHolder = null;
            return "<rpc-reply/>";
        case "abort":
            candidate = copy(committed);
            return "<rpc-reply/>";
        case "load-configuration":
            Element config = firstElement(request);
            // Any rollback attribute sends the candidate back to the committed configuration in
            // this stub, whatever its number; JUNOS instead loads the numbered earlier commit,
            // with 0 being the active one.
            if (request.hasAttribute("rollback")) { // back to the committed configuration
                candidate = copy(committed);
            } else if (config != null) {
                if ("override".equals(request.getAttribute("action"))) {
                    candidate = newConfiguration();
                }
                merge(candidate.getDocumentElement(), config);
            }
            return "<rpc-reply><load-configuration-results><load-success/></load-configuration-results></rpc-reply>";
        case "commit-configuration":
            if (commitError != null) {
                return error(commitError);
            }
            // Here any child element at all turns the commit into a check that leaves the
            // committed configuration unchanged; JUNOS does this only for check and still commits
            // with children such as log.
            if (firstElement(request) == null) { // not a check
                committed = copy(candidate);
            }
            return "<rpc-reply><commit-results/></rpc-reply>";
        // This stub always answers from the committed configuration and ignores the database
        // attribute, while JUNOS reads the candidate unless the request asks for the committed
        // database.
        case "get-configuration":
            Element wanted = firstElement(request);
            if (wanted == null || firstElement(wanted) == null) {
                return "<rpc-reply>" + toText(committed) + "</rpc-reply>";
            }
            Document part = newConfiguration();
            select(committed.getDocumentElement(), wanted, part.getDocumentElement());
            return "<rpc-reply>" + toText(part) + "</rpc-reply>";
        // An rpc this stub does not know gets an empty rpc-reply, where JUNOS answers an unknown
        // rpc with an xnm:error.
        default:
            return "<rpc-reply/>";
        }
    }

    private static String error(String message) {
        return "<rpc-reply><xnm:error xmlns:xnm='" + XNM + "'><source-daemon>mgd</source-daemon><message>"
                + message + "</message></xnm:error></rpc-reply>";
    }

    /** Merges source's children into target: matched by tag and name child, leaves replaced. */
    private static void merge(Element target, Element source) {
        for (Node n = source.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element s = (Element) n;
            Element t = find(target, s);
            if (s.hasAttribute("insert")) { // moves the named element before/after its sibling
                Element ref = find(target, s.getTagName(), s.getAttribute("name"));
                if (t != null && ref != null && ref != t) {
                    target.insertBefore(t, "before".equals(s.getAttribute("insert")) ? ref : ref.getNextSibling());
                }
            } else if ("delete".equals(s.getAttribute("delete"))) {
                if (t != null) {
                    target.removeChild(t);
                }
            } else if (t == null || firstElement(s) == null || "replace".equals(s.getAttribute("replace"))) {
                Element imported = (Element) target.getOwnerDocument().importNode(s, true);
                imported.removeAttribute("replace");
                NodeList marked = imported.getElementsByTagName("*");
                for (int i = marked.getLength() - 1; i >= 0; i--) { // nothing there to delete
                    Element m = (Element) marked.item(i);
                    m.removeAttribute("replace");
                    if (m.hasAttribute("delete")) {
                        m.getParentNode().removeChild(m);
                    }
                }
                if (t == null) {
                    target.appendChild(imported);
                } else {
                    target.replaceChild(imported, t);
                }
            } else {
                merge(t, s);
            }
        }
    }

    /**
     * What get-configuration answers for a request: the parts of the configuration it names (by
     * tag, and by name child or text), whole where the request goes no deeper than the name.
     */
    private static void select(Element from, Element request, Element into) {
        for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element r = (Element) n;
            String name = childText(r, "name");
            if (name == null && firstElement(r) == null && r.getTextContent().trim().length() > 0) {
                name = r.getTextContent().trim();
            }
            boolean deeper = false;
            for (Node c = r.getFirstChild(); c != null; c = c.getNextSibling()) {
                deeper |= c instanceof Element && !((Element) c).getTagName().equals("name");
            }
            for (Node c = from.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (!(c instanceof Element) || !((Element) c).getTagName().equals(r.getTagName())
                        || (name != null && !name.equals(childText((Element) c, "name")))) {
                    continue;
                }
                Element copy = (Element) into.getOwnerDocument().importNode(c, !deeper);
                if (deeper) {
                    if (name != null) {
                        Element nm = into.getOwnerDocument().createElement("name");
                        nm.setTextContent(name);
                        copy.appendChild(nm);
                    }
                    select((Element) c, r, copy);
                }
                into.appendChild(copy);
            }
        }
    }

    private static Element find(Element parent, Element like) {
        return find(parent, like.getTagName(), childText(like, "name"));
    }

    private static Element find(Element parent, String tag, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)
                    && (name == null || name.equals(childText((Element) n, "name")))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element e, String tag) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }

    private static Element firstElement(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Document newConfiguration() {
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            d.appendChild(d.createElement("configuration"));
            return d;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Document copy(Document d) {
        Document c = newConfiguration();
        c.replaceChild(c.importNode(d.getDocumentElement(), true), c.getDocumentElement());
        return c;
    }

    private static String toText(Document d) {
        try {
            StringWriter w = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty("omit-xml-declaration", "yes");
            t.transform(new DOMSource(d), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        JunosBeepRouter router = new JunosBeepRouter(args[2], args[3]);
        router.setConfiguration(args.length > 4 ? new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args[4])), "UTF-8")
                : "<configuration><groups><name>sdx</name></groups><groups><name>sdx-sessions</name></groups>"
                + "<interfaces><interface><name>ge-0/0/0</name><unit><name>0</name></unit></interface></interfaces></configuration>");
        System.out.println("Connected; SAE start data: " + router.connect(args[0], Integer.parseInt(args[1])));
        while (router.getSession().getState() < Session.SESSION_STATE_CLOSED) {
            Thread.sleep(10000);
            router.keepalive();
        }
    }
}
