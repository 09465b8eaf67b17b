package net.jalnero.smgt.policy.po.junose;

import java.util.Collections;
import java.util.List;

import net.jalnero.smgt.policy.po.PlacementDescriptor;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpAttachmentPoint;

/**
 * A placement of COPS-PR policy entries on a JUNOSe router: the PIB tables (OIDs) its
 * entries live in, the interface side it is attached to (null for shared entries),
 * whether it is an attachment, ingress or sharable, and the processor class of the
 * driver (a group name lets roles share one processor).
 */
public class JunoseRole implements PlacementDescriptor {
    static final long serialVersionUID = 1L;

    private final String name;
    private final String groupName;
    private final String processorClassName;
    private final List types;
    private final JunoseIpAttachmentPoint attachmentPoint;
    private final boolean attachment;
    private final boolean ingress;
    private final boolean sharable;

    public JunoseRole(String name, String groupName, String processorClassName, List types,
                      JunoseIpAttachmentPoint attachmentPoint, boolean attachment, boolean ingress, boolean sharable) {
        this.name = name;
        this.groupName = groupName;
        this.processorClassName = processorClassName;
        this.types = types == null ? Collections.EMPTY_LIST : types;
        this.attachmentPoint = attachmentPoint;
        this.attachment = attachment;
        this.ingress = ingress;
        this.sharable = sharable;
    }

    public String getName() { return name; }

    public String getGroupName() { return groupName; }

    public String getProcessorClassName() { return processorClassName; }

    /** The OIDs of the PIB tables of the role's entries, the main table first. */
    public List getTypes() { return types; }

    public JunoseIpAttachmentPoint getAttachmentPoint() { return attachmentPoint; }

    public boolean isAttachment() { return attachment; }

    public boolean isIngress() { return ingress; }

    public boolean isSharable() { return sharable; }

    public boolean equals(Object o) {
        return o instanceof JunoseRole && ((JunoseRole) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return "JunoseRole(" + name + ')';
    }
}
