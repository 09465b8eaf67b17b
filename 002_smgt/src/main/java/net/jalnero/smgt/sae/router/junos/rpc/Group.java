/*
 * Models one configuration group: its name, session states, member interfaces, service PIC names
 * and an installed-policies element tree. getEmbeddedObjects and getInstalledObjects query that
 * tree with a "|"-separated tag path. They use matchesPath to keep only elements whose chain of
 * ancestor tags ends in that path. Both need setInstalledPolicies to have been called first.
 */
package net.jalnero.smgt.sae.router.junos.rpc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.util.DOMUtil;
import net.jalnero.smgt.sae.router.junos.EmbeddedObjectProvider;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Group implements EmbeddedObjectProvider {
    private String name;
    private List sessionStates;
    private List interfaces;
    private List servicePics;
    private Element installedPolicies;
    private List policyElements;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void addSessionState(State sessionState) {
        this.sessionStates.add(sessionState);
    }

    public List getSessionStates() {
        return this.sessionStates;
    }

    public void addInterface(Interface intf) {
        this.interfaces.add(intf);
    }

    public List getInterfaces() {
        return this.interfaces;
    }

    /**
     * For each matching element named by the last path segment, maps the text of its name child to
     * the list of its other child elements. For example, path "a|b" over
     * <a><b><name>x</name><c/><d/></b></a> gives {x=[c, d]}. The LinkedHashMap keeps document
     * order, and a repeated name replaces the earlier list in its original position.
     */
    public Map getEmbeddedObjects(String path) {
        Element curChildElem;
        String[] pathnames = path.split("\\|");
        // getElementsByTagName searches all descendants of installedPolicies in document order,
        // and matchesPath then filters the results by ancestry.
        NodeList nodeList = this.installedPolicies.getElementsByTagName(pathnames[pathnames.length - 1]);
        int objCnt = nodeList.getLength();
        Map objs = new LinkedHashMap(objCnt);
        for (int i = 0; i < objCnt; i++) {
            int j;
            Element e = (Element) nodeList.item(i);
            if (!matchesPath(e, pathnames, true)) {
                continue;
            }
            Element nameElement = DOMUtil.getNamedChildElement(e, "name");
            NodeList childNodes = e.getChildNodes();
            List objList = new ArrayList(childNodes.getLength());
            for (j = 0; j < childNodes.getLength(); j++) {
                Node node = childNodes.item(j);
                if (node.getNodeType() == (short) 1) {
                    curChildElem = (Element) node;
                    if (curChildElem != nameElement && matchesPath(curChildElem, pathnames, false)) {
                        objList.add(curChildElem);
                    }
                }
            }
            objs.put(nameElement.getFirstChild().getNodeValue(), objList);
        }
        return objs;
    }

    public List getInstalledObjects(String path) {
        String[] pathnames = path.split("\\|");
        NodeList nodeList = this.installedPolicies.getElementsByTagName(pathnames[pathnames.length - 1]);
        int objCnt = nodeList.getLength();
        List objs = new ArrayList(objCnt);
        for (int i = 0; i < objCnt; i++) {
            Element e = (Element) nodeList.item(i);
            if (matchesPath(e, pathnames, true)) {
                objs.add(e);
            }
        }
        return objs;
    }

    public void addServicePIC(String intf) {
        this.servicePics.add(intf);
    }

    public boolean hasServicePIC() {
        boolean retval = false;
        if (this.servicePics.size() > 0) {
            retval = true;
        }
        return retval;
    }

    // walks up from the element (or its parent) checking the tag names against the path, last first
    private static final boolean matchesPath(Element child, String[] pathnames, boolean sameElement) {
        Element parent;
        if (sameElement) {
            parent = child;
        } else {
            parent = (Element) child.getParentNode();
        }
        // The path only has to match the innermost tags, so with "b|c", a c inside b inside a
        // matches. Reaching a non-Element parent (the Document, or null for a detached node) ends
        // the walk. It returns true only if the first segment was just matched, so a c directly
        // under the document for "b|c" fails.
        for (int j = pathnames.length - 1; j >= 0; j--) {
            if (!parent.getTagName().equals(pathnames[j])) {
                return false;
            }
            Node up = parent.getParentNode();
            if (!(up instanceof Element)) {
                return j == 0;
            }
            parent = (Element) up;
        }
        return true;
    }

    public void setInstalledPolicies(Element installedPolicies) {
        this.installedPolicies = installedPolicies;
    }

    /**
     * Callers of the two query methods should check this, since both dereference
     * installedPolicies.
     */
    public boolean hasInstalledPolicies() {
        boolean retval = false;
        if (this.installedPolicies != null) {
            retval = true;
        }
        return retval;
    }

    private final void initDefaults() {
        this.name = "";
        this.sessionStates = new ArrayList();
        this.interfaces = new ArrayList();
        this.servicePics = new ArrayList();
        this.policyElements = new ArrayList();
    }

    public Group() {
        initDefaults();
    }
}
