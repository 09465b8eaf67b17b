package net.jalnero.smgt.policy.om;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.lib.subst.SubstitutionFormatException;
import net.jalnero.smgt.lib.subst.impl.ExprNode;

/**
 * An action of a policy rule: its type (as the router translators know it, e.g. "filter",
 * "rate-limit", "qos-attachment") and its settings, name to value expression. A value may refer
 * to parameters by name.
 */
public class PolicyAction extends PolicyObject {

    private final String type;
    private final Map settings;

    public String getType() {
        return type;
    }

    /** Settings, name to value expression (unmodifiable). */
    public Map getSettings() {
        return settings;
    }

    public String getSetting(String name) {
        return (String) settings.get(name);
    }

    /** Adds the names of the parameters the settings refer to; a value that does not parse adds none. */
    void getReferencedParams(Set names) {
        for (Iterator it = settings.values().iterator(); it.hasNext();) {
            try {
                names.addAll(ExprNode.variablesOf((String) it.next()));
            } catch (SubstitutionFormatException e) {
                // a plain text value refers to no parameter
            }
        }
    }

    protected String getTypeName() {
        return "Policy action";
    }

    protected Map getFields() {
        Map m = super.getFields();
        m.put("Type", type);
        m.putAll(settings);
        return m;
    }

    public String toString() {
        return type + settings;
    }

    public PolicyAction(String name, String absoluteId, String type, Map settings) {
        super(name, absoluteId);
        this.type = type;
        this.settings = Collections.unmodifiableMap(settings);
    }
}
