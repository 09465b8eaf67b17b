package net.jalnero.smgt.sae.policy.parameter;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.subst.Substitution;
import net.jalnero.smgt.lib.subst.SubstitutionFormatException;
import net.jalnero.smgt.lib.subst.internalif.Expr;
import net.jalnero.smgt.lib.subst.internalif.InternalSubst;
import net.jalnero.smgt.lib.subst.internalif.InternalSubstEngine;
import net.jalnero.smgt.lib.subst.internalif.InternalSubstEngineFactory;
import net.jalnero.smgt.lib.subst.internalif.ListExpr;
import net.jalnero.smgt.lib.subst.internalif.SubstitutionException;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.om.util.AbsoluteIdUtil;
import net.jalnero.smgt.policy.sor.SORClient;
import net.jalnero.smgt.policy.sor.util.SORStorageUtil;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * This engine uses the InternalSubstEngine to acquire the value of referenced
 * parameters.
 */
public class PEnSubstEngineImpl extends ParameterEngine2 implements
        ParameterResolver {

    /** Substitution Engine. */
    public InternalSubstEngine substEngine;

    /**
     * Unlike flattenToMap, every entry must be grounded and values are strings. A ListExpr becomes
     * a List of its element strings; anything else becomes one String. A later entry with the same
     * variable replaces an earlier one, and a null list gives an empty map.
     */
    protected Map buildParamMap(List subList) throws SSG_Exception {
        Map prop = new HashMap();
        if (subList == null)
            return prop;
        Iterator it = subList.iterator();
        while (it.hasNext()) {
            InternalSubst sub = (InternalSubst) it.next();
            try {
                if (!sub.isGrounding()) {
                    throw new SSG_Exception("No value was acquired for parameter "
                            + sub.getVar());
                }
                Expr e = sub.getExpr();
                if (e instanceof ListExpr) {
                    ListExpr el = (ListExpr) e;
                    List l = new ArrayList(el.size());
                    Iterator elit = el.iterator();
                    while (elit.hasNext()) {
                        Expr ee = (Expr) elit.next();
                        l.add(ee.stringValue());
                    }
                    prop.put(sub.getVar(), l);
                } else
                    prop.put(sub.getVar(), e.stringValue());
            } catch (SubstitutionException se) {
                throw new SSG_Exception("Parameter " + sub.getVar()
                        + " has an invalid value " + sub.getVal()
                        + ". Original exception is: " + se);
            }
        }
        return prop;
    }

    /**
     * A helper method that ensures that all the elements of the input list are
     * grounded.
     * 
     * @param pl
     *            The list of InternalSubsts to be checked.
     * @throws SSG_Exception
     *             None of the elements shall be ungrounded; otherwise,
     *             SSG_Exception is thrown.
     */
    private final void checkAllGrounded(List pl) throws SSG_Exception {
        if (pl == null)
            return;
        Iterator it = pl.iterator();
        while (it.hasNext()) {
            InternalSubst s = (InternalSubst) it.next();
            if (!s.isGrounding()) {
                throw new SSG_Exception(
                        "No value was acquired for parameter " + s.getVar());
            }
        }
    }

    /**
     * A method that returns the properties resulting of flattening the given
     * list. Grounded Substitutions are put under their variable name; any
     * other element is taken as a Map and all its entries are copied to the
     * resulting map.
     * 
     * @param en
     *            the list to be flattened.
     * @return a map containing the properties of the list.
     */
    protected Map flattenToMap(List en) {
        // Values are the Substitution objects themselves, not their strings. Ungrounded
        // substitutions are dropped without error, a later key overwrites an earlier one, and any
        // element that is not a Substitution must be a Map or the cast fails.
        Map map = new HashMap();
        if (en == null)
            return map;
        Iterator it = en.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof Substitution) {
                Substitution s = (Substitution) o;
                if (s.isGrounding()) {
                    map.put(s.getVar(), s);
                }
            } else {
                map.putAll((Map) o);
            }
        }
        return map;
    }

    /**
     * Parse the values from the collection to a list of InternalSubst objects.
     * Values that cannot be parsed are logged and skipped.
     * 
     * @param c
     *            the collection memebers to be parsed into InternalSubsts.
     * @return a list with the adquired InternalSubsts.
     */
    public List createSubstitutions(Collection c) {
        // c must not be null and must hold only Strings. The result can be shorter than c, because
        // values that cannot be parsed are dropped.
        List result = new ArrayList();
        Iterator it = c.iterator();
        while (it.hasNext()) {
            String val = (String) it.next();
            try {
                result.add(substEngine.createSubstitution(val));
            } catch (SubstitutionFormatException sfe) {
                logError("Failed during converting parameter " + val
                        + " to substitution due to ", sfe);
            }
        }

        return result;
    }

    public Map getInterfaceSubstitutions(PolicyGroup pg,
            InterfaceClassificationContext context) throws SSG_Exception {
        List formalParams = null;
        List pl = null;
        try {
            formalParams = getGroupParameters(pg);
            // A group with no referenced parameters leaves pl null, which flattenToMap turns into
            // an empty map.
            if (formalParams != null) {
                List actualParams = collectInterfaceSubstitutions(pg, context);
                pl = substEngine.acquireParams(formalParams, actualParams);
                logClassification(actualParams, pl);
            }
        } catch (Exception sfe) {
            logError("Failed during parameter acquisition for default policy "
                    + pg.getAbsoluteId() + " due to ", sfe);
            // Only the message of the original exception is kept.
            throw new SSG_Exception(sfe.getMessage());
        }
        return flattenToMap(pl);
    }

    /**
     * Get the service substitutions based on the provided parameters.
     * 
     * @param pg
     *            the current dispatch policy, if any.
     * @param session
     *            The UserSession
     * @param service
     *            The requesting service.
     * @param asl
     *            The set of activated service attributes.
     * @param subsName
     *            The policy group subscription name.
     * 
     * @throws SSG_Exception
     * 
     * @return the corresponding properties.
     */
    public Map getServiceSubstitutions(PolicyGroup pg, UserSession session,
            Service service, List asl, String subsName) throws SSG_Exception {
        List pl = null;
        List formalParams = null;
        try {
            // formalParams is always null here, so acquireGroupParams works only from the group's
            // own parameters.
            pl = acquireGroupParams(pg, session, service, formalParams, asl,
                    subsName);
        } catch (Exception sfe) {
            logError("Failed during parameter acquisition for service activitation "
                    + pg.getAbsoluteId() + " due to ", sfe);
            throw new SSG_Exception(
                    "Failed during parameter acquisition for service activitation "
                            + pg.getAbsoluteId() + " due to " + sfe);
        }
        return flattenToMap(pl);
    }

    public Map getPolicySubstitutions(List policyParams, UserSession session,
            Service service, List asl, String subsName) throws SSG_Exception {
        List pl = null;
        List formalParams = null;
        // Exceptions from parsing and collecting are thrown outside the try and are not wrapped;
        // only SubstitutionFormatException from acquisition becomes SSG_Exception. buildParamMap
        // then rejects any ungrounded result, so every parameter must be grounded.
        formalParams = createSubstitutions(policyParams);
        List actualParams = collectServiceSubstitutions(
                (PolicyGroup) null, session, service, asl, subsName);
        try {
            pl = substEngine.acquireParams(formalParams, actualParams);
        } catch (SubstitutionFormatException sfe) {
            throw new SSG_Exception(
                    "Failed in acquiring parameters for service " + subsName
                            + " due to " + sfe);
        }
        logClassification(actualParams, pl);

        return buildParamMap(pl);
    }

    /**
     * Get the values of the service parameters for a specified user and
     * service session.
     * 
     * @param session
     *            The UserSession
     * @param ss
     *            The service session for which the list of parameter values
     *            is requiered.
     * @param allowUngrounded
     *            False if every acquired parameter must be grounded.
     * @throws SSG_Exception
     * @return A list with the acquired parameters.
     */
    public List getRuntimeSubstitutions(UserSession session,
            ServiceSession ss, boolean allowUngrounded) throws SSG_Exception {
        List nsv = null;
        Exception error = null;

        try {
            ArrayList actualParams = new ArrayList();
            // The scoped service substitutions are passed as formalParams with no group, so
            // acquireGroupParams classifies them before acquiring.
            addScopedServiceSubstitutions(actualParams, ss.getService(),
                    session.getScopes());
            nsv = acquireGroupParams(null, session, ss.getService(),
                    actualParams, ss.getAttr().getSubstitutions(), ss
                            .getSubscriptionName());
        } catch (Exception e) {
            // The exception is kept so that logging and the rethrow happen once, after the try.
            // Only its message is carried into the SSG_Exception.
            error = e;
        }

        if (error != null) {
            logError("Failed in getSubsitutions for user session " + session
                    + " and service " + ss.getServiceName() + " due to ", error);
            throw new SSG_Exception(error.getMessage());
        }
        if ( !allowUngrounded ) {
            checkAllGrounded(nsv);
        }
        return nsv;
    }

    /**
     * Get the values of the given policy parameters for a service.
     * 
     * @param policyParams
     *            The parameters to be acquired.
     * @param session
     *            The UserSession.
     * @param service
     *            The service for the the list of parameter values is requiered.
     * @param asl
     *            The service attributes.
     * @param subsName
     *            The current subscription name. May be null.
     * @param allowUngrounded
     *            False if every acquired parameter must be grounded.
     * @throws SSG_Exception
     * @return A list with the acquired parameters.
     */
    public List getServiceValues(List policyParams, UserSession session,
            Service service, List asl, String subsName,
            boolean allowUngrounded) throws SSG_Exception {
        List pl = null;
        List formalParams = null;
        // Same acquisition as getPolicySubstitutions, but the result stays a list of
        // substitutions, and ungrounded entries pass when allowUngrounded is true.
        formalParams = createSubstitutions(policyParams);
        List actualParams = collectServiceSubstitutions(
                (PolicyGroup) null, session, service, asl, subsName);
        try {
            pl = substEngine.acquireParams(formalParams, actualParams);
        } catch (SubstitutionFormatException sfe) {
            throw new SSG_Exception("Failed in quiring parameters for service "
                    + subsName + " due to " + sfe);
        }
        logClassification(actualParams, pl);
        if ( !allowUngrounded ) {
            checkAllGrounded(pl);
        }
        return pl;
    }

    public void setSubstEngine(InternalSubstEngine ose) {
        substEngine = ose;
    }

    // Values that cannot be converted are skipped.
    protected void addSubstitutionValue(List sl, String str) {
        // Unlike createSubstitutions, failures here are not logged.
        try {
            sl.add(substEngine.createSubstitution(str));
        } catch (Exception e) {
        }
    }

    protected void addListSubstitutions(List sl, List subl) {
        if (subl != null && subl.size()>0 )
        {
            // Only the first element decides the handling. If it is not a Substitution, every
            // element is cast to String; otherwise the whole list is added as is. The list is
            // therefore expected to hold one kind only.
            if (!(subl.get(0) instanceof Substitution))
            {
                Iterator it = subl.iterator();
                while (it.hasNext())
                {
                    String str = (String)it.next();
                    addSubstitutionValue(sl,str);
                }
            }
            else 
            {
                sl.addAll(subl);
            }
        }
    }

    /**
     * Get the values of the operational parameters.
     *
     * @param psn
     *            The policy SOR name for the target policy group.
     * @param session
     *            The UserSession
     * @param service
     *            The service for the the list of parameter values is requiered.
     * @param subsName
     *            The current subscription name. May be null.
     * @throws SSG_Exception
     * @return A list with the acquired parameters.
     */
    public List getOperationalValues(String psn, UserSession session,
            Service service, String subsName) throws SSG_Exception {

        // A null name gives an empty list, not null.
        if (psn == null)
            return new ArrayList(0);

        List op = null;
        Exception error = null;
        try {
            // Spaces are trimmed from the name before the lookup.
            PolicyGroup pg = (PolicyGroup)sorClient.getPolicyObject(AbsoluteIdUtil.trimSpaces(psn));
            ArrayList actualParams = new ArrayList();
            addScopedServiceSubstitutions(actualParams, service, session.getScopes());
            // Scoped service substitutions are classified together with the group's parameters and
            // the parameter folder. No service attributes are passed.
            op = acquireGroupParams(pg, session, service, actualParams, null, subsName);
        } catch (Exception e) {
            error = e;
        }

        if (error != null) {
            logError(
                    "Failed in getOperationalValues for policy group " + psn
                            + ", user session " + session + " and service "
                            + service + " due to ", error);
            throw new SSG_Exception(error.getMessage());
        }

        return op;
    }

    /**
     * Get the values of the policy parameters.
     * 
     * @param psn
     *            The policy SOR name for the target policy group.
     * @param session
     *            The UserSession
     * @param service
     *            The service for the the list of parameter values is requiered.
     * @param subsName
     *            The current subscription name. May be null.
     * @throws SSG_Exception
     * @return A list with the acquired parameters.
     */
    public List getPolicyValues(String psn, UserSession session,
            Service service, String subsName) throws SSG_Exception {
        if (psn == null)
            return new ArrayList(0);

        List op = null;
        Exception error = null;
        try {
            PolicyGroup pg = (PolicyGroup)sorClient.getPolicyObject(AbsoluteIdUtil.trimSpaces(psn));

            // Unlike getOperationalValues, no scoped or folder values are added. With formalParams
            // null, the group's parameters go to acquisition without classification.
            op = acquireGroupParams(pg, session, service, null, null, subsName);
        } catch (Exception e) {
            error = e;
        }
        if (error != null) {
            logError(
                    "Failed in getPolicyValues for policy group " + psn
                            + ", user session " + session + " and service "
                            + service + " due to ", error);
            throw new SSG_Exception(error.getMessage());
        }
        return op;
    }

    public List getRuntimeValues(UserSession session, Service service)
            throws SSG_Exception {
        List result = null;
        Exception error = null;
        try {
            List params = new ArrayList();
            addUserSubstitutions(params, session, service);

            // The copy is taken before the folder entries are added, so the folder entries appear
            // only in the second list passed to acquireParams. Moving the copy below the folder
            // step would make them formal as well.
            List formalParams = new ArrayList(params);

            addFolderSubstitutions(params, sorClient.getParamFolder(), false);
            result = substEngine.acquireParams(formalParams, params);
            logClassification(params, result);
        } catch (Exception e) {
            error = e;
        }

        if (error != null) {
            logError("Failed in getRuntimeValues due to ", error);
            throw new SSG_Exception(error.getMessage());
        }
        return result;
    }

    /**
     * Acquires the parameters specified in a policy. Classify the list and uses
     * unassigned params to get values and prepares the params list for the
     * substitions.
     * 
     * @param pg
     *            the current PolicyGroup being processed (used to acquire the
     *            policies declared parameters), may be null.
     * @param session
     *            the current user session for which we are processing the
     *            policy.
     * @param service
     *            the requested service
     * @param formalParams
     *            parameters to be classified, may be null.
     * @param asl
     *            the service attributes.
     * @param subsName
     *            the current subscription name.
     * @return the list of InternalSubst that is the acquired params of the
     *         policy.
     */
    public List acquireGroupParams(PolicyGroup pg, UserSession session,
            Service service, List formalParams, List asl, String subsName) throws Exception {
        List result = new ArrayList();
        List actualParams = null;
        // Three paths follow. With group parameters and no formalParams, those parameters go
        // straight to acquisition without classification. With formalParams, that list is
        // classified first. With neither, an empty list is returned, never null.
        if (pg != null) {
            List params = getGroupParameters(pg);
            if (params != null) {
                if (formalParams != null)
                {
                    // The caller's formalParams list is extended in place, first with the group's
                    // parameters and then with the parameter folder entries. Callers that pass a
                    // list see it grow.
                    formalParams.addAll(params);

                    addFolderSubstitutions(formalParams, sorClient.getParamFolder(), true );

                } else
                    actualParams = params;
            }
        }
        if (formalParams != null) {
            // Free and defaulted results of classify are collected into this one list. No list is
            // given for fixed parameters.
            actualParams = new ArrayList(); // separate the left to be
                                            // classified.
            substEngine.classify(formalParams, actualParams, actualParams, null);

            if( fineLog.isActive() )
                fineLog.println("Formal parameters (after classification)= "+actualParams);
        }
        if (actualParams != null) {
            List actualParams2 = collectServiceSubstitutions(
                    pg, session, service, asl,
                    subsName);
            // The classified or group parameters are passed as the formal list, and the
            // substitutions collected for pg are passed as the actual list.
            result = substEngine.acquireParams(actualParams, actualParams2);
            logClassification(actualParams2, result);
        }
        return result;
    }

    /**
     * Get parameter names referenced in the policy (cached in the policy
     * group once computed).
     * 
     * @param pg
     *            The policy from which the references are extracted.
     * @return the list of referenced params as substitutions.
     */
    protected List getGroupParameters(PolicyGroup pg) {
        // Returns the group's cached list itself, not a copy. Null is also stored when the group
        // references no parameters.
        if (pg.hasCachedParameters())
            return pg.getCachedParameters();
        Set refp = new HashSet();
        pg.getReferencedParams(refp);
        List formalParams = null;
        if (refp.size() != 0) {
            // The set is a HashSet, so the order of the resulting list is not fixed.
            formalParams = createSubstitutions(refp);

            if( fineLog.isActive() )            
                fineLog.println("Policy group " + pg.getId()
                        + " referenced parameters = " + formalParams);

        }
        pg.setCachedParameters(formalParams);
        return formalParams;
    }

    protected void logClassification(List params, List resultParams) {
        // Classification here runs only for logging, into fresh lists. Any failure is logged and
        // swallowed, so acquisition results are unaffected.
        if (finestLog.isActive()) {
            List free = new ArrayList();
            List defaulted = new ArrayList();
            List fixed = new ArrayList();
            try {
                substEngine.classify(params, free, defaulted, fixed);
                StringBuffer str = new StringBuffer(
                        "The results of Subst Engine classification are:");
                str.append("\nFree Parameters=").append(free);
                str.append("\nDefaulted Parameters=").append(defaulted);
                str.append("\nFixed Parameters=").append(fixed);
                str.append("\nAcquired Parameters=").append(resultParams);

                finestLog.println(str.toString());
            } catch (Exception e) {
                finestLog
                        .println("Failed in the Subst Engine classification method due to "
                                + (e.getMessage() != null ? e.getMessage()
                                        : e.toString()));
            }
        } else if (fineLog.isActive()) {
            fineLog.println("Acquired Parameters= "
                    + resultParams);
        }
    }

    public void setProperties(Properties eprop) {
        super.setProperties(eprop);
        if (eprop != null) {
            // The configuration is applied through a static factory call. The substEngine already
            // held by this object is not replaced here.
            InternalSubstEngineFactory.setConfiguration(eprop);
        }
    }

    protected void addSubstitution(List sl, String var, String val, int type,
            boolean untouched) {
        try {
            // For type 17, a value not already starting with a double quote is wrapped in quotes,
            // so abc becomes "abc". A null value of that type throws and nothing is added, and any
            // creation failure is swallowed.
            String rval=val;
            // values of type 17 are quoted
            if (type == 17 && !val.startsWith("\""))
                rval = "\""+rval+'"';
            sl.add(substEngine.createSubstitution(var, null, rval,
                    untouched, null, false));
        } catch (Exception e) {
        }
    }

    /**
     * Demo entry point that needs the config.file system property. Two entries use the name d, so
     * if both are grounded, the later one, added with untouched true, replaces the first in the
     * printed map.
     */
    public static void main(String[] args) {

        try {
            Properties prop = new Properties();
            String cf = System.getProperty("config.file");
            if (cf == null) {
                throw new SMCException((short) 6000,
                        "No configuration file specified for application start-up.\n");
            }
            FileInputStream fis = new FileInputStream(cf);
            try {
                prop.load(fis);
            } finally {
                fis.close();
            }
            SORStorageUtil su = new SORStorageUtil(prop);
            List sl = new ArrayList();
            SORClient sorClient = su.getDirectorySorClient();
            PEnSubstEngineImpl ipense = new PEnSubstEngineImpl(sorClient);
            ipense.addSubstitution(sl, "a", "10.10.10.10",
                    3, false);
            ipense.addSubstitution(sl, "b", "c", 3,
                    false);
            ipense.addSubstitution(sl, "d", "Ethernet21",
                    23, false);
            ipense.addSubstitution(sl, "e", "f",
                    23, false);
            ipense.addSubstitution(sl, "d", "Ethernet2/1",
                    23, true);
            System.out.println("SubList=" + sl);
            Map prop2 = ipense.buildParamMap(sl);
            System.out.println("Prop=" + prop2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PEnSubstEngineImpl(SORClient sorClient) {
        this(sorClient, null);
    }

    public PEnSubstEngineImpl(SORClient sorClient, Properties prop) {
        super(sorClient, prop);
        // The configuration must be set before anInstance is called, so that the new engine is
        // created with it. The one-argument constructor passes null and leaves the factory
        // configuration as it was.
        if (prop != null) {
            InternalSubstEngineFactory.setConfiguration(prop);
        }
        substEngine = InternalSubstEngineFactory.anInstance();
    }
}
