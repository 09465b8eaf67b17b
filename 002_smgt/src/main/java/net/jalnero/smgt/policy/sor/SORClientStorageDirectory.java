/*
 * Turns directory search results into policy objects and assembles them into a tree. createObject
 * picks the object kind from an entry's objectclass values. loadSubTree runs the caller's search
 * and sorts the objects by depth. It then registers each object in the caller's map under its
 * trimmed DN and links it to the parent found in that map. loadParameters and findPolicyGroups run
 * flat searches, for parameters and for group DNs. A NamingException from any of the three
 * searches is rethrown as SMCException code 5000.
 */
package net.jalnero.smgt.policy.sor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.policy.om.Parameter;
import net.jalnero.smgt.policy.om.ParameterFolder;
import net.jalnero.smgt.policy.om.PolicyAction;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.om.PolicyList;
import net.jalnero.smgt.policy.om.PolicyObject;
import net.jalnero.smgt.policy.om.PolicyRule;
import net.jalnero.smgt.policy.om.junose.PolicyQosAttachmentAction;
import net.jalnero.smgt.policy.om.util.AbsoluteIdUtil;

/**
 * Reads the repository from the directory. A policy group (objectclass policyGroup,
 * policyGroupName) holds policy lists (policyList: policyListName, policyListDirection ingress
 * or egress), a list holds rules (policyRule: policyRuleName, policyRulePrecedence,
 * policyRuleClassifier), a rule holds actions (policyAction: policyActionName, policyActionType,
 * policyActionSetting "name=value" values). Parameters (policyParameter: parameterName,
 * parameterValue, parameterType) stand under the parameter base or under a policy group.
 */
public class SORClientStorageDirectory {

    /** The policy object of an entry, null for an entry of no repository class. */
    public static PolicyObject createObject(String dn, Attributes attrs) throws NamingException {
        // Trimming here matters because the DN becomes the object's absolute id. loadSubTree and
        // parentOf look ids up by trimmed DNs, so an untrimmed key would never be found.
        dn = AbsoluteIdUtil.trimSpaces(dn);
        Attribute oc = attrs.get("objectclass");
        if (oc == null)
            return null;
        // The checks run in this order, so an entry that carries several of these objectclasses
        // becomes the first kind that matches. hasValue ignores case.
        if (hasValue(oc, "policyGroup"))
            return new PolicyGroup(get(attrs, "policyGroupName", dn), dn);
        if (hasValue(oc, "policyList"))
            return new PolicyList(get(attrs, "policyListName", dn), dn,
                    get(attrs, "policyListDirection", PolicyList.EGRESS));
        // A precedence that is not an integer makes parseInt throw an unchecked
        // NumberFormatException rather than a NamingException. A missing precedence counts as 0,
        // and a missing classifier stays null.
        if (hasValue(oc, "policyRule"))
            return new PolicyRule(get(attrs, "policyRuleName", dn), dn,
                    Integer.parseInt(get(attrs, "policyRulePrecedence", "0").trim()),
                    get(attrs, "policyRuleClassifier", null));
        if (hasValue(oc, "policyAction")) {
            // The LinkedHashMap keeps settings in attribute value order. A name that repeats keeps
            // its last value.
            Map settings = new LinkedHashMap();
            Attribute s = attrs.get("policyActionSetting");
            for (int i = 0; s != null && i < s.size(); i++) {
                String v = (String) s.get(i);
                int eq = v.indexOf('=');
                // Values with no '=' or with an empty name are skipped. For example, "rate = 100"
                // gives rate -> 100, while "=x" and "flag" are dropped.
                if (eq > 0)
                    settings.put(v.substring(0, eq).trim(), v.substring(eq + 1).trim());
            }
            String type = get(attrs, "policyActionType", "");
            String name = get(attrs, "policyActionName", dn);
            // Only the QoS attachment type gets its own subclass; every other type, including a
            // missing one (""), becomes a plain PolicyAction.
            if (PolicyQosAttachmentAction.TYPE.equals(type))
                return new PolicyQosAttachmentAction(name, dn, settings);
            return new PolicyAction(name, dn, type, settings);
        }
        // When parameterType is absent, Parameter.TYPE_STRING is used as text and then parsed
        // back.
        if (hasValue(oc, "policyParameter"))
            return new Parameter(get(attrs, "parameterName", dn), dn, get(attrs, "parameterValue", null),
                    Integer.parseInt(get(attrs, "parameterType", "" + Parameter.TYPE_STRING).trim()));
        return null;
    }

    /**
     * Reads the entry of the DN and everything under it, and links each object to its parent;
     * factoryMap receives every object by DN. Returns the object of the DN.
     */
    public static PolicyObject loadSubTree(DirContext ctx, String dn, String filter,
            SearchControls controls, HashMap factoryMap) throws SMCException {
        List objects = new ArrayList();
        try {
            // The filter and controls are the caller's, so it is their scope that decides whether
            // the base entry itself is returned.
            NamingEnumeration en = ctx.search(dn, filter, controls);
            while (en.hasMore()) {
                SearchResult r = (SearchResult) en.next();
                PolicyObject o = createObject(r.getNameInNamespace(), r.getAttributes());
                // Entries of no repository class are dropped and never reach factoryMap.
                if (o != null)
                    objects.add(o);
            }
        } catch (NamingException e) {
            throw new SMCException((short) 5000, "Failed to read policies under " + dn + ": " + e, e);
        }
        // parents before their children
        Collections.sort(objects, new Comparator() {
            public int compare(Object a, Object b) {
                return depth(((PolicyObject) a).getAbsoluteId()) - depth(((PolicyObject) b).getAbsoluteId());
            }
        });
        for (Iterator it = objects.iterator(); it.hasNext();) {
            PolicyObject o = (PolicyObject) it.next();
            factoryMap.put(o.getAbsoluteId(), o);
            // A parent left in factoryMap by an earlier load is linked as well. A missing parent
            // gives null, and link then does nothing.
            link(o, factoryMap.get(parentOf(o.getAbsoluteId())));
        }
        // Returns null when the search did not return the base entry or when that entry is of no
        // repository class.
        return (PolicyObject) factoryMap.get(AbsoluteIdUtil.trimSpaces(dn));
    }

    /** The parameters under the base, as a folder. */
    public static ParameterFolder loadParameters(DirContext ctx, String base) throws SMCException {
        ParameterFolder folder = new ParameterFolder(AbsoluteIdUtil.trimSpaces(base));
        HashMap map = new HashMap();
        map.put(folder.getAbsoluteId(), folder);
        SearchControls c = SORDirectoryProperties.getSearchControls();
        try {
            // The search covers every depth under the base, so parameters that stand under policy
            // groups also land in this one folder.
            NamingEnumeration en = ctx.search(base, "(objectclass=policyParameter)", c);
            while (en.hasMore()) {
                SearchResult r = (SearchResult) en.next();
                PolicyObject o = createObject(r.getNameInNamespace(), r.getAttributes());
                // The instanceof test also drops null results and other object kinds.
                if (o instanceof Parameter)
                    folder.addParameter((Parameter) o);
            }
        } catch (NamingException e) {
            throw new SMCException((short) 5000, "Failed to read parameters under " + base + ": " + e, e);
        }
        return folder;
    }

    /** The DNs of the policy groups under the base that match the filter. */
    public static List findPolicyGroups(DirContext ctx, String base, String filter) throws SMCException {
        List dns = new ArrayList();
        // A null or default filter gives the objectclass test alone. Any other filter is ANDed
        // with it, so "(cn=gold)" becomes "(&(cn=gold)(objectclass=policyGroup))".
        String f = (filter == null || filter.equals(SORDirectoryProperties.DEFAULT_SEARCH_FILTER))
                ? "(objectclass=policyGroup)" : "(&" + filter + "(objectclass=policyGroup))";
        SearchControls c = SORDirectoryProperties.getSearchControls();
        // getSearchControls returns a new instance on each call, so narrowing the returned
        // attributes affects this search only.
        c.setReturningAttributes(new String[] { "policyGroupName" });
        try {
            NamingEnumeration en = ctx.search(base, f, c);
            while (en.hasMore())
                dns.add(((SearchResult) en.next()).getNameInNamespace());
        } catch (NamingException e) {
            throw new SMCException((short) 5000, "Failed to find policy groups under " + base + ": " + e, e);
        }
        return dns;
    }

    /**
     * The parent arrives as an Object straight from factoryMap. A null parent or any other pairing
     * is ignored, so an action found directly under a list is not attached. A parameter under a
     * group goes into that group's parameter folder.
     */
    private static void link(PolicyObject child, Object parent) {
        if (parent instanceof PolicyGroup) {
            if (child instanceof PolicyList)
                ((PolicyGroup) parent).addPolicyList((PolicyList) child);
            else if (child instanceof Parameter)
                ((PolicyGroup) parent).getParamFolder().addParameter((Parameter) child);
        } else if (parent instanceof PolicyList && child instanceof PolicyRule) {
            ((PolicyList) parent).addRule((PolicyRule) child);
        } else if (parent instanceof PolicyRule && child instanceof PolicyAction) {
            ((PolicyRule) parent).addAction((PolicyAction) child);
        }
    }

    /**
     * A DN that fails to parse gives depth 0.
     */
    private static int depth(String dn) {
        try {
            return new DN(dn).size();
        } catch (NamingException e) {
            return 0;
        }
    }

    /**
     * A DN with fewer than two components, or one that fails to parse, gives the empty string.
     */
    private static String parentOf(String dn) {
        try {
            DN d = new DN(dn);
            return d.size() < 2 ? "" : AbsoluteIdUtil.trimSpaces(d.getPrefix(d.size() - 1).toString());
        } catch (NamingException e) {
            return "";
        }
    }

    /**
     * Values are compared through String.valueOf and without regard to case.
     */
    private static boolean hasValue(Attribute a, String v) throws NamingException {
        for (int i = 0; i < a.size(); i++)
            if (v.equalsIgnoreCase(String.valueOf(a.get(i))))
                return true;
        return false;
    }

    /**
     * Only the first value is read. An attribute that is missing or has no values gives the
     * default.
     */
    private static String get(Attributes attrs, String name, String def) throws NamingException {
        Attribute a = attrs.get(name);
        return a == null || a.size() == 0 ? def : String.valueOf(a.get());
    }

    private SORClientStorageDirectory() {
    }
}
