package net.jalnero.smgt.policy.om;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters defined at one place of the repository (the global parameter folder, or those
 * of a policy group), by name. cacheSubsts() keeps their substitution texts (name=value) for the
 * parameter engine.
 */
public class ParameterFolder extends PolicyObject {

    private final Map parameters = new LinkedHashMap();
    private List substs = Collections.EMPTY_LIST;

    public synchronized Collection getParameters() {
        return new ArrayList(parameters.values());
    }

    public synchronized Parameter getParameter(String name) {
        return (Parameter) parameters.get(name);
    }

    /** Adds the parameter, replacing one of the same name. */
    public synchronized void addParameter(Parameter p) {
        parameters.put(p.getName(), p);
    }

    public synchronized void deleteChild(String name) {
        parameters.remove(name);
    }

    /** Keeps the substitution text of every parameter that has a value. */
    public synchronized void cacheSubsts() {
        List l = new ArrayList();
        for (Iterator it = parameters.values().iterator(); it.hasNext();) {
            Parameter p = (Parameter) it.next();
            if (p.getValue() != null)
                l.add(p.getName() + "=" + p.getValue());
        }
        substs = Collections.unmodifiableList(l);
    }

    public synchronized List getCachedSubsts() {
        return substs;
    }

    protected String getTypeName() {
        return "Parameter folder";
    }

    public ParameterFolder(String absoluteId) {
        super("parameters", absoluteId);
    }
}
