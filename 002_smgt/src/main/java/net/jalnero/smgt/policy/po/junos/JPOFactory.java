package net.jalnero.smgt.policy.po.junos;

import net.jalnero.smgt.exception.SMCException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Makes JUNOS configuration objects from what the router's configuration holds, when
 * the driver recovers its state: an element found under a role, or the name an
 * interface attribute refers to. An element whose name the SAE did not generate
 * gives an object without name.
 */
public class JPOFactory {

    private static final JPOFactory instance = new JPOFactory();

    public static JPOFactory getInstance() {
        return instance;
    }

    /** A configuration element held in a list of the role. */
    public JunosProvisioningObject fromElement(JunosIdChecker checker, Role role, Element element)
            throws SMCException {
        String name = childText(element, "name");
        return new JunosProvisioningObject(name != null && checker.isGenerated(name) ? name : null,
            element.getTagName(), 0, element);
    }

    /**
     * A configuration element that refers to an object of the role by name. An element with no
     * name (the service interface entry of a list, for example) refers to no object.
     */
    public JunosProvisioningObject fromReferenceElement(JunosIdChecker checker, Role role, Element element)
            throws SMCException {
        if (childText(element, "name") == null)
            throw new SMCException((short) 0, "No object reference in " + element.getTagName());
        return fromElement(checker, role, element);
    }

    /** The object of the role an interface attribute names. */
    public JunosProvisioningObject fromText(Role role, String name) throws SMCException {
        if (name == null || name.trim().length() == 0)
            throw new SMCException((short) 0, "No configuration name for role " + role.getName());
        return new JunosProvisioningObject(name.trim(), role.getTag(), 0, null);
    }

    private static String childText(Element element, String tag) {
        NodeList l = element.getChildNodes();
        for (int i = 0; i < l.getLength(); i++) {
            Node n = l.item(i);
            if (n instanceof Element && ((Element) n).getTagName().equals(tag))
                return n.getTextContent().trim();
        }
        return null;
    }
}
