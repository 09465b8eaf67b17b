/*
 * Parses XML replies from a router into RpcReply objects and serializes DOM documents back to
 * text. Every parse method reads the stream through the one namespace-aware DocumentBuilder built
 * in the constructor and treats the document's first child as the root. It then looks for error
 * elements in the xnm namespace before anything else; when any exist, parseErrorReply fills the
 * reply and the reply-specific reading is skipped. parseClearFlowsReply adds a summary message,
 * parseTagRecord adds a filter accounting record, and toXmlString uses the shared
 * TransformerFactory.
 */
package net.jalnero.smgt.sae.router.junos;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.jalnero.smgt.lib.util.DOMUtil;
import net.jalnero.smgt.sae.router.junos.rpc.AccountingRecord;
import net.jalnero.smgt.sae.router.junos.rpc.RpcReply;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class RpcReplyParser extends DefaultHandler {
    private DocumentBuilder documentBuilder;
    private TransformerFactory transformerFactory;

    final Document newDocument() {
        return this.documentBuilder.newDocument();
    }

    /**
     * Synchronized because every parse goes through the one DocumentBuilder, and a JAXP
     * DocumentBuilder is not safe for concurrent use.
     */
    final synchronized Document parseDocument(InputStream inputStream) throws IOException, SAXException {
        return this.documentBuilder.parse(inputStream);
    }

    /**
     * Runs an identity transform into a StringWriter; newTransformer() with no stylesheet copies
     * the tree unchanged. The first match of the declaration pattern is then removed from the
     * resulting text.
     */
    final String toXmlString(Document d) {
        Transformer transformer = null;
        try {
            transformer = this.transformerFactory.newTransformer();
        } catch (TransformerConfigurationException e) {
        }
        StringWriter stringWriter = new StringWriter();
        try {
            transformer.transform(new DOMSource(d), new StreamResult(stringWriter));
        } catch (TransformerException e2) {
        }
        // strip the XML declaration
        return stringWriter.toString().replaceFirst("<\\?xml version=.* encoding=.*\\?>", "");
    }

    /**
     * Returns null when the document has no first child, and an error reply when any xnm error
     * element appears below the root. Otherwise it returns a new RpcReply with nothing set by this
     * method.
     */
    final RpcReply parseReply(InputStream inputStream) throws IOException, SAXException {
        RpcReply reply = null;
        Element rootElem = (Element) parseDocument(inputStream).getFirstChild();
        if (rootElem != null) {
            // The namespace-qualified lookup searches all descendants and depends on
            // setNamespaceAware(true) in the constructor. Without it, elements would carry no
            // namespace URI and none would match.
            NodeList errorNodes = rootElem.getElementsByTagNameNS("http://xml.jalnero.net/xnm/1.1/xnm", "error");
            if (errorNodes.getLength() > 0) {
                reply = parseErrorReply(errorNodes);
            } else {
                reply = new RpcReply();
            }
        }
        return reply;
    }

    final RpcReply parseClearFlowsReply(InputStream inputStream) throws IOException, SAXException {
        RpcReply reply = null;
        Document sourceDoc = parseDocument(inputStream);
        Element rootElem = (Element) sourceDoc.getFirstChild();
        if (rootElem != null) {
            NodeList errorNodes = rootElem.getElementsByTagNameNS("http://xml.jalnero.net/xnm/1.1/xnm", "error");
            if (errorNodes.getLength() > 0) {
                reply = parseErrorReply(errorNodes);
            } else {
                reply = new RpcReply();
                // The message always starts with the success line. One CRLF-prefixed line is added
                // for each of interface-name, service-set-name and conversations-removed that is
                // present, using only the first occurrence of each. For example, with only
                // conversations-removed=4 the message ends "...router\r\nNumber of flows removed
                // in the service set: 4".
                StringBuffer msg = new StringBuffer();
                msg.append("Sucessfully sent the clear flows operational command to the router");
                // getElementsByTagName matches the qualified tag name, and item(0) is null on an
                // empty list, so an absent element simply drops its line.
                NodeList nodeList = sourceDoc.getElementsByTagName("interface-name");
                if (nodeList.item(0) != null) {
                    msg.append(new StringBuffer("\r\nName of the adaptice services interface: ").append(nodeList.item(0).getTextContent()).toString());
                }
                nodeList = sourceDoc.getElementsByTagName("service-set-name");
                if (nodeList.item(0) != null) {
                    msg.append(new StringBuffer("\r\nName of the service set: ").append(nodeList.item(0).getTextContent()).toString());
                }
                nodeList = sourceDoc.getElementsByTagName("conversations-removed");
                if (nodeList.item(0) != null) {
                    msg.append(new StringBuffer("\r\nNumber of flows removed in the service set: ").append(nodeList.item(0).getTextContent()).toString());
                }
                reply.setMessage(msg.toString());
            }
        }
        return reply;
    }

    /**
     * Gives the same result as parseReply; no reply-specific content is read.
     */
    final RpcReply parseSimpleReply(InputStream inputStream) throws IOException, SAXException {
        return parseReply(inputStream);
    }

    /**
     * Fills an AccountingRecord only when tagName is "firewall-information" and the first element
     * with that tag has a filter-information child. For any other tag, or when no such element
     * exists, the successful reply has no accounting record set by this method.
     */
    final RpcReply parseTagRecord(InputStream inputStream, String tagName) throws IOException, SAXException {
        RpcReply reply = null;
        Element rootElem = (Element) parseDocument(inputStream).getFirstChild();
        if (rootElem != null) {
            NodeList errorNodes = rootElem.getElementsByTagNameNS("http://xml.jalnero.net/xnm/1.1/xnm", "error");
            if (errorNodes.getLength() > 0) {
                reply = parseErrorReply(errorNodes);
            } else {
                reply = new RpcReply();
                // Elements named tagName are searched among all descendants of the root, and only
                // the first match is used.
                NodeList nodeList = rootElem.getElementsByTagName(tagName);
                if (nodeList.getLength() > 0) {
                    AccountingRecord accountingRecord = new AccountingRecord();
                    if ("firewall-information".equals(tagName) && DOMUtil.getNamedChildElement((Element) nodeList.item(0), "filter-information") != null) {
                        accountingRecord.setTypeFilter();
                        // The filter, counter and count elements are looked up inside the
                        // filter-information child of the firewall-information element.
                        Element filterInfoElement = DOMUtil.getNamedChildElement((Element) nodeList.item(0), "filter-information");
                        Element filterNameElement = DOMUtil.getNamedChildElement(filterInfoElement, "filter-name");
                        // Node type 3 is Node.TEXT_NODE. A value is copied only when the element
                        // exists and its first child is text, so an empty element, or one starting
                        // with a comment or CDATA, leaves the record's default "" in place.
                        if (!(filterNameElement == null || filterNameElement.getFirstChild() == null || filterNameElement.getFirstChild().getNodeType() != (short) 3)) {
                            accountingRecord.setFilterName(filterNameElement.getFirstChild().getNodeValue());
                        }
                        Element counterNameElement = DOMUtil.getNamedChildElement(filterInfoElement, "counter-name");
                        if (!(counterNameElement == null || counterNameElement.getFirstChild() == null || counterNameElement.getFirstChild().getNodeType() != (short) 3)) {
                            accountingRecord.setCounterName(counterNameElement.getFirstChild().getNodeValue());
                        }
                        Element packetCountElement = DOMUtil.getNamedChildElement(filterInfoElement, "packet-count");
                        if (!(packetCountElement == null || packetCountElement.getFirstChild() == null || packetCountElement.getFirstChild().getNodeType() != (short) 3)) {
                            // packetCount and byteCount stay "" when skipped, and
                            // AccountingRecord.getPacketCount and getByteCount then throw
                            // NumberFormatException from Long.parseLong.
                            accountingRecord.setPacketCount(packetCountElement.getFirstChild().getNodeValue());
                        }
                        Element byteCountElement = DOMUtil.getNamedChildElement(filterInfoElement, "byte-count");
                        if (!(byteCountElement == null || byteCountElement.getFirstChild() == null || byteCountElement.getFirstChild().getNodeType() != (short) 3)) {
                            accountingRecord.setByteCount(byteCountElement.getFirstChild().getNodeValue());
                        }
                        reply.setAccountingRecord(accountingRecord);
                    }
                }
            }
        }
        return reply;
    }

    // keeps the first value found for each field across all error elements
    private final RpcReply parseErrorReply(NodeList errorNodes) {
        // setError is called before the loop, so it applies even when no error element supplies
        // any of the five fields.
        RpcReply reply = new RpcReply();
        reply.setError();
        for (int i = 0; i < errorNodes.getLength(); i++) {
            Element sourceDaemonElement = DOMUtil.getNamedChildElement((Element) errorNodes.item(i), "source-daemon");
            // The hasChildNodes check guarantees getFirstChild is non-null before its type is
            // tested. The value is read only from a first child that is a text node (type 3).
            if (!(sourceDaemonElement == null || !sourceDaemonElement.hasChildNodes() || sourceDaemonElement.getFirstChild().getNodeType() != (short) 3)) {
                // Each field is set only while its getter equals "". With two errors, where both
                // carry a message but only the second has source-daemon, the source comes from the
                // second and the message from the first (given the getters start out as "").
                if (reply.getSource().equals("")) {
                    reply.setSource(sourceDaemonElement.getFirstChild().getNodeValue());
                }
            }
            Element messageElement = DOMUtil.getNamedChildElement((Element) errorNodes.item(i), "message");
            if (!(messageElement == null || !messageElement.hasChildNodes() || messageElement.getFirstChild().getNodeType() != (short) 3)) {
                if (reply.getMessage().equals("")) {
                    reply.setMessage(messageElement.getFirstChild().getNodeValue());
                }
            }
            Element pathElement = DOMUtil.getNamedChildElement((Element) errorNodes.item(i), "edit-path");
            if (!(pathElement == null || !pathElement.hasChildNodes() || pathElement.getFirstChild().getNodeType() != (short) 3)) {
                if (reply.getPath().equals("")) {
                    reply.setPath(pathElement.getFirstChild().getNodeValue());
                }
            }
            Element statementElement = DOMUtil.getNamedChildElement((Element) errorNodes.item(i), "statement");
            if (!(statementElement == null || !statementElement.hasChildNodes() || statementElement.getFirstChild().getNodeType() != (short) 3)) {
                if (reply.getStatement().equals("")) {
                    reply.setStatement(statementElement.getFirstChild().getNodeValue());
                }
            }
            Element tokenElement = DOMUtil.getNamedChildElement((Element) errorNodes.item(i), "token");
            if (!(tokenElement == null || !tokenElement.hasChildNodes() || tokenElement.getFirstChild().getNodeType() != (short) 3)) {
                if (reply.getToken().equals("")) {
                    reply.setToken(tokenElement.getFirstChild().getNodeValue());
                }
            }
        }
        return reply;
    }

    /**
     * External general and parameter entities and the external DTD are switched off, so parsing
     * does not pull in outside content. A parser that rejects these features makes construction fail with a
     * RuntimeException.
     */
    RpcReplyParser() {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is what lets the getElementsByTagNameNS lookups in the parse
            // methods find xnm error elements.
            documentBuilderFactory.setNamespaceAware(true);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            this.documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // Kept for toXmlString, which makes a new Transformer from it on each call.
            this.transformerFactory = TransformerFactory.newInstance();
        } catch (ParserConfigurationException pce) {
            throw new RuntimeException(pce);
        }
    }
}
