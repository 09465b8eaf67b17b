/*
 * Keeps one candidate document, parsed from the startup XML and shared by every session the
 * backend creates, locked in executeCmd so that an edit through one session shows in get-config on
 * all. An rpc's first child element names the operation, and text that does not parse raises
 * OperationError instead of giving a reply. edit-config walks the config's children against the
 * candidate's: an element with the same tag and equal "name" child text (both absent counts as
 * equal) is merged recursively if the incoming one has child elements, or else has its text
 * replaced; unmatched elements are imported and appended. Run from main, no replies are
 * configured, so every other rpc gets an rpc-error.
 */
package stub.netconf;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.jalnero.smgt.applmngt.OperationError;
import net.jalnero.smgt.applmngt.be.BackendPOA;
import net.jalnero.smgt.applmngt.be.NetConfSession;
import net.jalnero.smgt.applmngt.be.NetConfSessionHelper;
import net.jalnero.smgt.applmngt.be.NetConfSessionPOA;
import net.jalnero.smgt.applmngt.fe.FrontendPing;

import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the NETCONF backend (a server that commands devices, not rebuilt), served by the
 * ORB. createNetConfSession pings the caller's frontend and returns a session and a hello; the
 * session's executeCmd answers NETCONF 1.0 rpc text, each reply ending with "]]>]]>":
 * get-config returns the candidate configuration, edit-config merges its config into it
 * (elements matched by tag and "name" child), any other rpc gets the reply data configured for
 * its name, or an rpc-error.
 * Start: java stub.netconf.NetconfBackend configuration.xml [iorFile]; prints the IOR.
 */
public class NetconfBackend extends BackendPOA {

    private static final String HEADER = "<!-- *** NETCONF Response *** -->";
    private static final String END = "]]>]]>";

    private final Document candidate;
    private final Map replies;
    private int sessions;

    public NetconfBackend(String configurationXml, Map replies) throws Exception {
        this.candidate = parse(configurationXml).getOwnerDocument();
        this.replies = replies;
    }

    public NetConfSession createNetConfSession(FrontendPing frontend, String userName, int pid,
                                               StringHolder helloCapabilities) throws OperationError {
        if (userName == null || userName.length() == 0) {
            throw new OperationError("user name required");
        }
        frontend.ping();
        helloCapabilities.value = "<hello><capabilities><capability>urn:ietf:params:netconf:base:1.0</capability>"
            + "</capabilities><session-id>" + (++sessions) + "</session-id></hello>" + END;
        try {
            return NetConfSessionHelper.narrow(_default_POA().servant_to_reference(new Session()));
        } catch (Exception ex) {
            throw new OperationError(ex.toString());
        }
    }

    private class Session extends NetConfSessionPOA {
        public String executeCmd(String command, boolean xmlFormat) throws OperationError {
            Element op;
            try {
                op = firstChild(parse(command));
            } catch (Exception ex) {
                throw new OperationError("malformed rpc: " + ex.getMessage());
            }
            String name = op == null ? "" : op.getNodeName();
            String reply;
            synchronized (candidate) {
                if (name.equals("get-config")) {
                    reply = "<data>" + toXml(candidate.getDocumentElement()) + "</data>";
                } else if (name.equals("edit-config") && op.getElementsByTagName("config").getLength() > 0) {
                    merge((Element) op.getElementsByTagName("config").item(0), candidate);
                    reply = "<ok/>";
                } else if (replies.get(name) != null) {
                    reply = (String) replies.get(name);
                } else {
                    reply = "<rpc-error><error-message>unknown operation " + name + "</error-message></rpc-error>";
                }
            }
            return HEADER + "<rpc-reply>" + reply + "</rpc-reply>" + END;
        }
    }

    private static void merge(Element from, Node into) {
        for (Element e = firstChild(from); e != null; e = next(e)) {
            Element match = null;
            for (Element c = firstChild(into); c != null && match == null; c = next(c)) {
                if (c.getNodeName().equals(e.getNodeName()) && text(c, "name").equals(text(e, "name"))) {
                    match = c;
                }
            }
            if (match != null && firstChild(e) != null) {
                merge(e, match);
            } else if (match != null) {
                match.setTextContent(e.getTextContent());
            } else {
                into.appendChild((into instanceof Document ? (Document) into : into.getOwnerDocument()).importNode(e, true));
            }
        }
    }

    private static String text(Element e, String child) {
        for (Element c = firstChild(e); c != null; c = next(c)) {
            if (c.getNodeName().equals(child)) {
                return c.getTextContent();
            }
        }
        return "";
    }

    private static Element firstChild(Node n) {
        Node c = n.getFirstChild();
        while (c != null && c.getNodeType() != Node.ELEMENT_NODE) {
            c = c.getNextSibling();
        }
        return (Element) c;
    }

    private static Element next(Element e) {
        Node c = e.getNextSibling();
        while (c != null && c.getNodeType() != Node.ELEMENT_NODE) {
            c = c.getNextSibling();
        }
        return (Element) c;
    }

    private static Element parse(String xml) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return doc.getDocumentElement();
    }

    private static String toXml(Element e) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(e), new StreamResult(w));
            return w.toString();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        props.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
        props.put("OAIAddr", "127.0.0.1");
        ORB orb = ORB.init(new String[0], props);
        POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        poa.the_POAManager().activate();
        NetconfBackend backend = new NetconfBackend(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8), new HashMap());
        String ior = orb.object_to_string(poa.servant_to_reference(backend));
        if (args.length > 1) {
            Files.write(Paths.get(args[1]), ior.getBytes(StandardCharsets.US_ASCII));
        }
        System.out.println(ior);
        orb.run();
    }
}
