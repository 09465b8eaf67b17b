package net.jalnero.smgt.sae.policy.parameter;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.SortedSet;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.om.Parameter;
import net.jalnero.smgt.policy.om.ParameterFolder;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.sor.SORClient;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.service.Scope;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.ServiceProfile;
import net.jalnero.smgt.sae.user.UserProfile;

/**
 * Base of the parameter engines: collects the substitutions that give the parameters of a policy
 * group their values, in the order of their precedence, the first source first:
 * <ol>
 * <li>the substitutions given with the service activation,</li>
 * <li>those of the subscription,</li>
 * <li>those of the subscriber (set by the authentication plug-ins, then the profile's),</li>
 * <li>those of the service for the subscriber's scopes, and of the scopes themselves,</li>
 * <li>the values of the subscriber's interface,</li>
 * <li>the parameters of the policy group's folder, then those of the global folder.</li>
 * </ol>
 * Subclasses decide how an entry is represented (addSubstitution, addSubstitutionValue).
 */
public abstract class ParameterEngine2 {

    /** Parameter type of a string value (quoted by the substitution engine). */
    protected static final int STRING_TYPE = 17;

    /** Parameter type of an integer value. */
    protected static final int INTEGER_TYPE = 18;

    protected static LogWriter errorLog = LogWriter.getLogWriter("ParameterEngine", (byte) 50);
    protected static LogWriter fineLog = LogWriter.getLogWriter("ParameterEngine", (byte) 10);
    protected static LogWriter finestLog = LogWriter.getLogWriter("ParameterEngine", (byte) 5);

    protected SORClient sorClient;

    protected Properties properties;

    /** Parses a substitution text (var=value) and adds it; one that does not parse is skipped. */
    protected abstract void addSubstitutionValue(List sl, String str);

    /** Adds a substitution of the given name, value and parameter type. */
    protected abstract void addSubstitution(List sl, String name, String value, int type,
            boolean defaulted);

    /** Adds substitutions given as texts or as parsed substitutions. */
    protected abstract void addListSubstitutions(List sl, List subl);

    public void setSorClient(SORClient sorClient) {
        this.sorClient = sorClient;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    protected void logError(String msg, Exception e) {
        errorLog.println(msg + e);
    }

    /** The values of an interface, then the group's and the global parameters. */
    protected List collectInterfaceSubstitutions(PolicyGroup pg,
            InterfaceClassificationContext context) {
        List sl = new java.util.ArrayList();
        addInterfaceSubstitutions(sl, context);
        addGroupSubstitutions(sl, pg);
        return sl;
    }

    protected List collectServiceSubstitutions(PolicyGroup pg, UserSession session,
            Service service, List asl, String subsName) {
        List sl = new java.util.ArrayList();
        addListSubstitutions(sl, asl);
        if (session != null) {
            if (subsName != null) {
                ServiceProfile subscription = session.getSubscription(subsName);
                if (subscription != null)
                    addValues(sl, subscription.getAttribute(ServiceProfile.ATTR_PARAMETER_SUBSTITUTION));
            }
            addUserSubstitutions(sl, session, service);
            if (service != null)
                addScopedServiceSubstitutions(sl, service, session.getScopes());
            SapLciBinding pap = session.getPAP();
            if (pap != null && pap.getSap() != null)
                addInterfaceSubstitutions(sl, pap.getClassificationContext());
        }
        addGroupSubstitutions(sl, pg);
        return sl;
    }

    /** The subscriber's substitutions: those of the plug-ins, then those of the profile. */
    protected void addUserSubstitutions(List sl, UserSession session, Service service) {
        List userSubstitutions = session.getSubstitutions();
        if (userSubstitutions != null)
            addListSubstitutions(sl, userSubstitutions);
        UserProfile profile = session.getLdapState();
        if (profile != null)
            addValues(sl, profile.getAttribRec(UserProfile.SUBSTITUTION));
    }

    /** The service's substitutions for the scopes, then the substitutions of the scopes. */
    protected void addScopedServiceSubstitutions(List sl, Service service, SortedSet scopes) {
        addValues(sl, service.getFieldByScopes(Service.PARAMETER_SUBSTITUTION, scopes));
        if (scopes == null)
            return;
        for (Iterator it = scopes.iterator(); it.hasNext();) {
            String[] s = ((Scope) it.next()).getSubstitutions();
            if (s != null)
                addValues(sl, s);
        }
    }

    /** Every parameter of the folder, under its name with its value and type. */
    protected void addFolderSubstitutions(List sl, ParameterFolder folder, boolean defaulted) {
        if (folder == null)
            return;
        for (Iterator it = folder.getParameters().iterator(); it.hasNext();) {
            Parameter p = (Parameter) it.next();
            if (p.getValue() != null)
                addSubstitution(sl, p.getName(), p.getValue(), p.getType(), defaulted);
        }
    }

    private final void addGroupSubstitutions(List sl, PolicyGroup pg) {
        if (pg != null)
            addFolderSubstitutions(sl, pg.getParamFolder(), false);
        if (sorClient != null)
            addFolderSubstitutions(sl, sorClient.getParamFolder(), false);
    }

    private final void addInterfaceSubstitutions(List sl, InterfaceClassificationContext context) {
        if (context == null)
            return;
        if (context.getVirtualRouterName() != null)
            addSubstitution(sl, "virtualRouter_name", context.getVirtualRouterName(), STRING_TYPE, false);
        addSubstitution(sl, "interface_speed", Long.toString(context.getInterfaceSpeed()), INTEGER_TYPE, false);
    }

    /** A substitution attribute: one text or an array of them. */
    private final void addValues(List sl, Object value) {
        if (value instanceof String)
            addSubstitutionValue(sl, (String) value);
        else if (value instanceof String[]) {
            String[] values = (String[]) value;
            for (int i = 0; i < values.length; i++)
                addSubstitutionValue(sl, values[i]);
        } else if (value instanceof List)
            addListSubstitutions(sl, (List) value);
    }

    protected ParameterEngine2(SORClient sorClient, Properties properties) {
        this.sorClient = sorClient;
        this.properties = properties;
    }
}
