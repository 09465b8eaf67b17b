package net.jalnero.smgt.policy.om;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;

/**
 * A policy group: the policy lists applied to an interface (ingress and egress) when a service
 * or the interface's default policy is activated, with the parameters defined for the group. The
 * parameters the lists refer to are computed on demand; the parameter engine caches their
 * substitutions in the group.
 */
public class PolicyGroup extends PolicyObject {

    private final List ingressLists = new ArrayList();
    private final List egressLists = new ArrayList();
    private final ParameterFolder paramFolder;
    private boolean hasCachedParameters;
    private List cachedParameters;

    public List getIngressPolicyLists() {
        return ingressLists;
    }

    public List getEgressPolicyLists() {
        return egressLists;
    }

    public void addPolicyList(PolicyList l) {
        if (PolicyList.INGRESS.equalsIgnoreCase(l.getDirection()))
            ingressLists.add(l);
        else
            egressLists.add(l);
    }

    public ParameterFolder getParamFolder() {
        return paramFolder;
    }

    /** Adds the names of the parameters the group's rules and actions refer to. */
    public void getReferencedParams(Set names) {
        for (Iterator it = allLists().iterator(); it.hasNext();)
            ((PolicyList) it.next()).getReferencedParams(names);
    }

    /** The referenced parameters with the types of their definitions in the group. */
    public List getReferencedParams() {
        Set names = new TreeSet();
        getReferencedParams(names);
        List l = new ArrayList(names.size());
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            Parameter p = paramFolder.getParameter(name);
            l.add(new RefParameters.ParameterInfo(name, p == null ? Parameter.TYPE_STRING : p.getType()));
        }
        return l;
    }

    public synchronized boolean hasCachedParameters() {
        return hasCachedParameters;
    }

    public synchronized List getCachedParameters() {
        return cachedParameters;
    }

    public synchronized void setCachedParameters(List parameters) {
        cachedParameters = parameters;
        hasCachedParameters = true;
    }

    /** The group with its lists, rules and actions. */
    public void toXML(SAEObjectXMLHelper helper) {
        super.toXML(helper);
        for (Iterator it = allLists().iterator(); it.hasNext();) {
            PolicyList l = (PolicyList) it.next();
            l.toXML(helper);
            for (Iterator r = l.rulesIt(); r.hasNext();) {
                PolicyRule rule = (PolicyRule) r.next();
                rule.toXML(helper);
                for (Iterator a = rule.getActions().iterator(); a.hasNext();)
                    ((PolicyAction) a.next()).toXML(helper);
            }
        }
    }

    /** The group alone. */
    public void toXMLSimpleVersion(SAEObjectXMLHelper helper) {
        super.toXML(helper);
    }

    public String toLongString() {
        return "policy group " + getAbsoluteId() + " ingress=" + ingressLists + " egress=" + egressLists;
    }

    protected String getTypeName() {
        return "Policy group";
    }

    protected Map getFields() {
        Map m = super.getFields();
        m.put("Ingress lists", Integer.toString(ingressLists.size()));
        m.put("Egress lists", Integer.toString(egressLists.size()));
        return m;
    }

    private List allLists() {
        List l = new ArrayList(ingressLists);
        l.addAll(egressLists);
        return l;
    }

    public PolicyGroup(String name, String absoluteId) {
        super(name, absoluteId);
        paramFolder = new ParameterFolder(absoluteId);
    }
}
