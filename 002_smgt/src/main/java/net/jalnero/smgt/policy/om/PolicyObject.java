package net.jalnero.smgt.policy.om;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;

/**
 * An object of the policy repository: its name (id) and the DN of its directory entry
 * (absolute id).
 */
public abstract class PolicyObject {

    private final String id;
    private final String absoluteId;

    public String getId() {
        return id;
    }

    public String getAbsoluteId() {
        return absoluteId;
    }

    /** The object type shown in listings. */
    protected abstract String getTypeName();

    /** The fields shown in listings, name to value. */
    protected Map getFields() {
        Map m = new HashMap();
        m.put("Name", id);
        m.put("DN", absoluteId);
        return m;
    }

    public void toXML(SAEObjectXMLHelper helper) {
        helper.addSAEObject(getTypeName(), getFields());
    }

    public String toLongString() {
        return toString();
    }

    public String toString() {
        return getTypeName() + "[" + absoluteId + "]";
    }

    protected PolicyObject(String id, String absoluteId) {
        this.id = id;
        this.absoluteId = absoluteId;
    }
}
