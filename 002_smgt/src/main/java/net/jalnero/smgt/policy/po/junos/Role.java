package net.jalnero.smgt.policy.po.junos;

import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.policy.po.PlacementDescriptor;

/**
 * A placement of configuration on a JUNOS router: the configuration tag and name
 * space of its objects, the interface attributes that attach them (input, output
 * filter), whether it is specific to one interface and needs the services PIC, and
 * the state handler class of the driver.
 */
public class Role implements PlacementDescriptor {
    static final long serialVersionUID = 1L;

    private String name = "";
    private String tag;
    private String namespace = "";
    private List attachment = new ArrayList();
    private boolean input;
    private boolean output;
    private boolean interfaceSpecific;
    private boolean servicePic;
    private String processorClassName;

    public Role() {
    }

    public Role(String name, String tag, String namespace, List attachment, boolean input, boolean output,
                boolean interfaceSpecific, boolean servicePic, String processorClassName) {
        this.name = name;
        this.tag = tag;
        this.namespace = namespace;
        this.attachment = attachment == null ? new ArrayList() : attachment;
        this.input = input;
        this.output = output;
        this.interfaceSpecific = interfaceSpecific;
        this.servicePic = servicePic;
        this.processorClassName = processorClassName;
    }

    public String getName() { return name; }

    /** No objects of this technology are shared between interfaces. */
    public boolean isSharable() { return false; }

    /** The configuration element of the role's objects. */
    public String getTag() { return tag; }

    /** The configuration path ("|" separated) the objects are kept under. */
    public String getNamespace() { return namespace; }

    /** The interface attributes the objects are attached by. */
    public List getAttachment() { return attachment; }

    public boolean isInput() { return input; }

    public boolean isOutput() { return output; }

    public boolean isInterfaceSpecific() { return interfaceSpecific; }

    public boolean attachServicePic() { return servicePic; }

    public String getProcessorClassName() { return processorClassName; }

    public boolean equals(Object o) {
        return o instanceof Role && ((Role) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return "Role(" + name + ')';
    }
}
