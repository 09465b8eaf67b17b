package net.jalnero.smgt.sae.router.junos.state;

import java.io.ObjectStreamException;

import net.jalnero.smgt.policy.po.junos.Role;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A <code>JunosProvisioningId</code> bound to a role, which allows
 * storing object IDs for firewall filter counters.
 */

public class FirewallFilterCounterId extends JunosProvisioningId {
    private static final long serialVersionUID = -2150359178637680105L;

    private Role role;

    private boolean directional;
    private String filterName;

    /**
     * Mark this ID as directional. This will generate an ID
     * for directional accounting.
     */

    public void markDirectional(){
        directional = true;
    }

    /**
     * Sets the filter name for this instance. The
     * filter name is used to generate the ID for directed
     * accounting, and is ignored on undirected ID creation.
     *
     * @param filterName The filter name.
     */

    public void setFilterName(String filterName){
        // On a directional ID this must be set before toElement, or string concatenation inserts
        // "null" into both names.
        this.filterName = filterName;
    }

    /**
     * Allows setting the namespace for this instance.
     *
     * @param nameSpace The namespace to set.
     */

    public void setNamespace(String nameSpace){
        this.nameSpace = nameSpace;
    }

    /**
     * Returns a firewall filter information request for this
     * instance, or <code>null</code> if this instance has no object ID.
     *
     * @param doc The document from which to create the elements.
     * @return The element created, or <code>null</code> if this instance has no object ID.
     */

    public Element toElement(Document doc){

        // Nulls are easy
        if (objectId == null || objectId.length() <= 0)
            return null;

        // Example: namespace "ns", filter "f", object ID "c". Undirected, this gives filtername
        // "ns" and counter "c". Directional on an input role, it gives "ns-f-i" and "c-f-i".
        Element frag = doc.createElement("get-firewall-filter-information");

        // First the name
        Element temp = doc.createElement("filtername");
        String filterName = this.nameSpace;

        // Directional names read role.isInput(), so role must not be null.
        if (directional)
            filterName = this.nameSpace + '-' + this.filterName +
                         (role.isInput() ? "-i" : "-o");

        temp.appendChild(doc.createTextNode(filterName));
        frag.appendChild(temp);

        // Add the counter
        temp = doc.createElement("counter");
        String counterName = objectId;

        if (directional)
            counterName += '-' + this.filterName +
                           (role.isInput() ? "-i" : "-o");

        temp.appendChild(doc.createTextNode(counterName));
        frag.appendChild(temp);

        // All done
        return frag;
    }

    /**
     * Returns the tag under which the result for this
     * <code>ProvisioningId</code> is returned. Returns the
     * empty string for roles other than filters.
     *
     * @return The tag under which this ID would usually be returned.
     */

    public String getTag(){
        // Non-filters always return nothing

        if ((role.getName().equals("inFilter")) ||
            (role.getName().equals("outFilter"))) {
            // Only the role names inFilter and outFilter map to a tag.
            return "firewall-information";
        }

        return "";
    }

    /**
     * Creates an instance of <code>RoleBoundProvisioningId</code> from this object.
     *
     * @exception ObjectStreamException If an error occurred when replacing itself.
     * @return An instance of <code>RoleBoundProvisioningId</code> into which this object is converted.
     */

    private final Object replaceForSerialization()
        throws ObjectStreamException{
        // The role is kept only by its name.
        return new RoleBoundProvisioningId(role.getName(),
                                           filterName,
                                           directional,
                                           nameSpace, objectId);
    }

    private Object writeReplace()
        throws ObjectStreamException{
        return replaceForSerialization();
    }

    private final void initDirectional(){
        directional = false;
    }

    /**
     * Instantiates <code>FirewallFilterCounterId</code>.
     *
     * @param role The role for which this ID is created.
     * @param ns The namespace to be set.
     * @param object The object ID to be set
     */

    public FirewallFilterCounterId(Role role, String ns, String object){
        super(ns, object);

        // IDs start undirected until markDirectional is called.
        initDirectional();
        this.role = role;
    }
}
