package net.jalnero.smgt.sae.policy.parameter;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.policy.om.Expression;
import net.jalnero.smgt.policy.om.Parameter;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.om.RefParameters;
import net.jalnero.smgt.policy.sor.SORClient;
import net.jalnero.smgt.policy.sor.util.SORStorageUtil;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * Parameter engine that resolves substitutions into Properties without a
 * substitution engine; value lookups are delegated to a PEnSubstEngineImpl.
 */
public class ParameterEngine extends ParameterEngine2 implements ParameterResolver {

    /**
     * These characters end an identifier token, and so does the end of the string. Dots, colons
     * and underscores are not listed, so they stay inside a token.
     */
    private static final String DELIMITERS = "-+*/\\<>(), ";

    private PEnSubstEngineImpl substEngine;

    public Properties getPolicyProperties(PolicyGroup pg, InterfaceClassificationContext context) {
        List plist = collectInterfaceSubstitutions(pg, context);
        Properties prop = toProperties(plist, true);
        // virtualRouter_name is put after toProperties, so it overrides any parameter of that
        // name. It is put before resolveReferencedParams, so expressions can refer to it.
        prop.put("virtualRouter_name", context.getVirtualRouterName());
        resolveReferencedParams(pg, prop);
        return prop;
    }

    public Properties getServiceProperties(PolicyGroup pg, UserSession session, Service service,
            List preset, String subsName) {
        List pl = collectServiceSubstitutions(pg, session, service, preset, subsName);
        Properties prop = toProperties(pl, true );
        // Same order as getPolicyProperties, and for the same reasons.
        prop.put("virtualRouter_name", session.getPAP().getClassificationContext().getVirtualRouterName());
        resolveReferencedParams(pg, prop);
        return prop;
    }

    /**
     * This method attempts to parse the substitution from the specifed String.
     * It assumes that the substitution string comply to the motif: var=val or
     * var=val! where a trailing "!" marks the entry as deferred. Anything
     * after a "#" is ignored.
     * 
     * If the renamed motif var:rename=val is used, only var is kept as name.
     * 
     * This is to mirror the standard substitutions without imposing a
     * substitution engine.
     */
    protected void addSubstitutionValue(List sl, String str) {
        // For example "rate = 10 ! # note" gives name rate, value 10, deferred. Without "=" the
        // entry gets a name, with its last character cut off as the "!", and no value. A blank
        // string throws inside and is dropped, as is any other failure. Entries made here are not
        // fixed.
        try {
            String left = null;
            String right = null;
            boolean defaulted = false;

            int commentIndex = str.indexOf("#");
            if (commentIndex != -1) {
                left = str.substring(0, commentIndex).trim();
                ;
            } else {
                left = str.trim();
            }
            int valSepIndex = left.indexOf("=");
            // The "!" test runs on the text after the comment is cut, so a "!" inside a comment
            // has no effect.
            if (left.endsWith("!"))
                defaulted = true;

            String var = null;
            String val = null;
            if (valSepIndex != -1) // we have a val
            {
                int remaneIndex = left.substring(0, valSepIndex).indexOf(":");
                if (remaneIndex != -1) {
                    var = left.substring(0, remaneIndex).trim();
                } else
                    // get the var until the "="
                    var = left.substring(0, valSepIndex).trim();
                if (!defaulted)
                    val = left.substring(valSepIndex + 1).trim();
                else
                    val = left.substring(valSepIndex + 1, left.length() - 1).trim();
            } else // get the var
            {
                var = left.substring(0, left.length() - 1).trim(); // remove "!"
            }
            if (var != null) {
                sl.add(new ParamEntry(var, val, defaulted, false));
            }
        } catch (Exception e) {
        }
    }

    public List getOperationalValues(String sorName, UserSession session, Service service,
            String subsName) throws SSG_Exception {
        // The delegate is created on first use, shares this engine's sorClient, and is reused on
        // later calls.
        if (substEngine == null)
            substEngine = new PEnSubstEngineImpl(sorClient);
        return substEngine.getOperationalValues(sorName, session, service, subsName);
    }

    public List getPolicyValues(String sorName, UserSession session, Service service,
            String subsName) throws SSG_Exception
    {
        if (substEngine == null)
            substEngine = new PEnSubstEngineImpl(sorClient);
        return substEngine.getPolicyValues(sorName, session, service, subsName);

    }

    public List getRuntimeValues(UserSession session, Service service) throws SSG_Exception
    {
        if (substEngine == null)
            substEngine = new PEnSubstEngineImpl(sorClient);
        return substEngine.getRuntimeValues(session, service);
            
    }

    /**
     * Converts a list of ParamEntry objects to Properties. Once a deferred
     * entry has been visited, later entries with the same name do not
     * overwrite its value.
     * 
     * @param sl
     *            the list of substitutions
     * @param lastToFirst
     *            True if the list is visited from the last element to the
     *            first, false for the opposite direction.
     * @return the Properties class created
     */
    protected Properties toProperties(List sl, boolean lastToFirst)
    {
        Properties prop = new Properties();
        List deferred = new ArrayList(); // names that may no longer be overwritten
        if (sl == null)
            return prop;
        
        // With lastToFirst the list is read from its end, so an earlier entry overwrites a later
        // one unless a deferred entry was met first. Example: [x=1, x=2, x=3] gives x=1, while
        // [x=1, x=2!, x=3] gives x=2.
        ListIterator it = sl.listIterator(lastToFirst? sl.size():0);
        for (boolean cont = lastToFirst? it.hasPrevious():it.hasNext(); cont; cont=lastToFirst?it.hasPrevious():it.hasNext())
        {
            ParamEntry er = (ParamEntry)(lastToFirst?it.previous():it.next());
            // A deferred entry locks its name even when its own value is null. Example: [x=1, x!,
            // x=3] read from the end gives x=3, because x! locks x before x=1 is reached.
            if (er.getValue() != null && !deferred.contains(er.getName())) {
                prop.put(er.getName(), er.getValue());
            }
            if (er.isDeferred()) {
                deferred.add(er.getName());
            }
        }
        return prop;
    }
    
    /**
     * Adds a fixed entry with the given name and value; the type is not used.
     */
    protected void addSubstitution(List sl, String name, String value, int type, boolean deferred) {
        // Entries added here are fixed and keep deferred as given. The type argument is ignored.
        sl.add(new ParamEntry( name, value, deferred, true));
    }

    protected void addListSubstitutions(List sl, List subl) {
        if (subl != null) {
            Iterator it = subl.iterator();
            while (it.hasNext()) {
                Object val = it.next();
                // Each element is parsed from its toString, so elements must print in the var=val
                // form.
                addSubstitutionValue(sl, val.toString());
            }

        }
    }

    /**
     * Determins whether the first character in an identifier is correct.
     * 
     * @param chr
     *            the character that represents the first letter of a potential
     *            identifier.
     * @return TRUE if the chracter is '?' or a lowercase letter.
     */
    private final boolean isIdentifierStart(char chr) {
        // Tokens must start with '?' or a lowercase letter, so in 10+x only x is a reference.
        // Digits and uppercase letters start no token.
        return chr == '?' || Character.isLowerCase(chr);
    }

    /**
     * Replaces all occurances of the given substring with a specified
     * replacement in the given buffer.
     * 
     * @param strbuff
     *            The buffer in which the replacement must be performed.
     * @param substr
     *            The substring that needs to be replaced.
     * @param replr
     *            The replacement string.
     */
    private final void replaceAll(StringBuffer strbuff, String substr, String replr) {
        // Only whole tokens are matched, and the search resumes after the inserted text.
        int index = strbuff.toString().indexOf(substr);
        while (index != -1) {
            int start = index;
            while (start > 0 && !isDelimiter(strbuff.charAt(start - 1))
                    && !isIdentifierStart(strbuff.charAt(start - 1)))
                start--;
            boolean wholeToken = (start == 0 || isDelimiter(strbuff.charAt(start - 1)))
                    && indexOfDelimiter(strbuff.toString(), index) == index + substr.length();
            if (wholeToken) {
                strbuff.replace(index, index + substr.length(), replr);
                index = strbuff.toString().indexOf(substr, index + replr.length());
            } else
                index = strbuff.toString().indexOf(substr, index + 1);
        }
    }

    /**
     * Tests whether the value is a literal that is valid for the input
     * parameter type.
     * 
     * @param paramType
     *            The parameter type expected to be retrieved from the string
     *            value.
     * @return TRUE if valid, FALSE otherwise.
     */
    private final boolean isLiteralValue(String paramName, int paramType, String paramValue) {
        // A value counts as literal only if it parses for the type and validateValue returns null,
        // which is taken as no error.
        return (Parameter.isLiteral(paramValue, paramType) && Parameter.validateValue(null, null,
                paramName, paramValue, paramType, true) == null);
    }

    /**
     * Expands the set of acquired parameters in order to include the final
     * values of the referenced parameters.
     * 
     * @param pg
     *            The PolicyGroup used as a base for the parameter resolution.
     * @param prop
     *            The properties in which the referenced parameters are
     *            resolved.
     */
    private final void resolveReferencedParams(PolicyGroup pg, Properties prop) {
        // Each referenced parameter starts with an empty chain, so cycle detection is per
        // top-level parameter. Resolved values are written back into prop, and unresolvable ones
        // are removed from it.
        Iterator paramsit = pg.getReferencedParams().iterator();
        while (paramsit.hasNext()) {
            RefParameters.ParameterInfo paraminfo = (RefParameters.ParameterInfo) paramsit.next();
            List checkedParams = new ArrayList();
            resolveValue(paraminfo.getName(), paraminfo.getParameterType(), prop, checkedParams);
        } // ENDOF while(param)
    }

    /**
     * Seeks for the first delimeter char (see DELIMITERS) in a given string,
     * starting from a given index.
     * 
     * @param str
     *            The string in which the token delimeter needs to be determined.
     * @param startIndex
     *            The starting position in the given string, in order to begin
     *            the search.
     * @return The index of the first delimeter char in the given string. The
     *         end of string, however, is considered a delimiter.
     */
    public static int indexOfDelimiter(String str, int startIndex) {
        for (int i = startIndex; i < str.length(); i++) {
            if (isDelimiter(str.charAt(i)))
                return (i);
        }
        // Returning the length when no delimiter is found lets callers pass the result straight to
        // substring.
        return (str.length());
    }

    /**
     * Determines whether a given char is considered a delimeter.
     * 
     * @param ch
     *            The char to check.
     * @return TRUE if the char is a token delimeter, FALSE otherwise.
     */
    private static final boolean isDelimiter(char ch) {
        for (int i = 0; i < DELIMITERS.length(); i++)
            if (ch == DELIMITERS.charAt(i))
                return (true);
        return (false);
    }

    /**
     * Extracts all possible tokens from a given string.
     * 
     * @param expression
     *            The expression to be analyzed.
     * @return The list of legal identifiers detected in the given expression
     *         (variable names).
     */
    private final List extractTokens(String expression) {
        // Returns null, not an empty list, when no identifier is found. Each token appears once,
        // in order of first appearance: aProtocol+100-aProtocol gives [aProtocol].
        List result = null;
        int index = 0;
        while (index < expression.length()) {
            char ch = expression.charAt(index);
            if (isIdentifierStart(ch)) {
                int nextDelimiter = indexOfDelimiter(expression, index);
                String token = expression.substring(index, nextDelimiter);
                if (result == null)
                    result = new ArrayList();
                if (!result.contains(token))
                    result.add(token);
                index = nextDelimiter;
            } else
                index++;
        } // ENDOF while( expression)
        return (result);
    }

    /**
     * Attempts to resolve the value of any identifier into a value(variable or
     * simple value). Tokens must be resolved through iterative passes until
     * they become simple values(integer,string,etc.).
     * 
     * @param name
     *            The token that needs to be resolved for value.
     * @param type
     *            The type expected for parameter's value.
     * @param prop
     *            The map in which the token has been declared.
     * @param chain
     *            List used to keep track of the parameter dependency.
     * @return The value associated with the parameter name in the properties
     *         table, or null if it cannot be resolved.
     */
    private final String resolveValue(String name, int type, Properties prop, List chain) {
        String value = prop.getProperty(name);
        // Null or literal values return at once and leave prop unchanged.
        if (value == null || isLiteralValue(name, type, value))
        {
            return (value);
        } else {
            boolean errorDetected = false;
            // Cycle detection: a name already in the chain is still being resolved further up.
            // With a = b+1 and b = a*2, resolving a reaches a again under b. So b is removed from
            // prop, then a as well, and null is returned.
            if (!chain.contains(name))
                chain.add(name);
            else
                errorDetected = true; // cicular ref
            if (!errorDetected) {
                List tokens = extractTokens(value);
                if (tokens != null) {
                    StringBuffer resolvedTokens = new StringBuffer(value);
                    Iterator tokensIterator = tokens.iterator();
                    while (!errorDetected && tokensIterator.hasNext()) {
                        String token = (String) tokensIterator.next();
                        // Tokens are resolved with the type of the parameter that refers to them,
                        // not with a type of their own.
                        String tokenValue = resolveValue(token, type, prop, chain);
                        if (tokenValue != null)
                            replaceAll(resolvedTokens, token, tokenValue);
                        else
                            errorDetected = true; // cannot resolve
                    }
                    value = resolvedTokens.toString();
                }
            }
            if (errorDetected) // remove the the parameter that generates error
            {
                // Removing the name makes every parameter that refers to it fail as well.
                prop.remove(name);
                value = null;
            } else {
                try {
                    // The evaluated value replaces the expression in prop, so later lookups of the
                    // same name get it directly. A failing evaluation removes the name instead.
                    if (Expression.isExpression(value, type))
                        value = Expression.evaluateExpression(null, "temp", value, type, prop);
                    prop.put(name, value);
                } catch (Exception exc) {
                    prop.remove(name);
                    value = null;
                }
            }
            // Taking the name off the chain lets a sibling token refer to it again without
            // counting as a cycle.
            chain.remove(name);
        }
        return (value);
    }

    /**
     * Demo entry point that reads config.file and loads a fixed policy group. Because toProperties
     * reads from the end, the earlier interface_speed entry ends up in prop2 unless an entry
     * between the two is deferred.
     */
    public static void main(String[] args) throws Exception {
        Properties prop = new Properties();
        String cf = System.getProperty("config.file");
        if (cf != null) {
            FileInputStream fis = new FileInputStream(cf);
            try {
                prop.load(fis);
            } finally {
                fis.close();
            }
            SORStorageUtil su = new SORStorageUtil(prop);
            SORClient sorClient = su.getDirectorySorClient();
            PolicyGroup pg = (PolicyGroup)sorClient
                    .getPolicyObject("policyGroupName=DHCP,o=Policies,o=UMC ");
            if (pg == null) {
                throw new SMCException((short) 6000,
                        "Policy group not found.");
            }
            ParameterEngine peng = new ParameterEngine(sorClient);
            List en = new ArrayList();
            peng.addSubstitution(en, "interface_speed", "2222222", 18, false);
            peng.addFolderSubstitutions(en, sorClient
                    .getParamFolder(), true);
            peng.addSubstitution(en, "interface_speed", "44444444", 18, false);
            peng.addFolderSubstitutions(en, pg.getParamFolder(), false);
            peng.addFolderSubstitutions(en, sorClient
                    .getParamFolder(), false);
            peng.addSubstitution(en, "pr", "aProtocol+100-aProtocol", 22, false);
            peng.addSubstitution(en, "aProtocol", "10+20", 22, false);
            peng.addSubstitution(en, "aProtocol", "pr*pr", 22, false);
            Properties prop2 = peng.toProperties(en, true);
            peng.resolveReferencedParams(pg, prop2);
            System.out.println("After resolving chains :" + prop2.toString());
        } else
            throw new SMCException((short) 6000,
                    "No configuration file specified for application start-up.\n");
    }

    //****************************************************
    // Interface methods not supported by this class.
    //****************************************************
    public Map getInterfaceSubstitutions(PolicyGroup pg, InterfaceClassificationContext context){ return null; }
    public Map getPolicySubstitutions(List policyParams, UserSession session, Service service,
            List asl, String subsName) throws SSG_Exception {
        throw new SSG_Exception("Method getSubstitutions not supported by this class.");
    }
    public List getServiceValues(List policyParams, UserSession session,
            Service service, List asl, String subsName,
            boolean allowUngrounded) throws SSG_Exception {
        throw new SSG_Exception("Method getSubstitutions not supported by this class.");
    }
    /**
     * This returns null instead of throwing, as getInterfaceSubstitutions also does. The other
     * unsupported methods throw SSG_Exception.
     */
    public Map getServiceSubstitutions(PolicyGroup pg, UserSession session, Service service,
            List asl, String subsName) {
        return null;
    }
    public List getRuntimeSubstitutions(UserSession s, ServiceSession ss, boolean full)
            throws SSG_Exception {
        throw new SSG_Exception("Method getSubstitutions not supported by this class.");
    }

    public ParameterEngine( SORClient sorClient )
    {
        this( sorClient, null );
    }

    public ParameterEngine( SORClient sorClient, Properties prop )
    {
        super( sorClient, prop );
    }

    // ==========================================================================
    //                  INNER CLASS PARAMENTRY
    // ==========================================================================
    /**
     * Holds a parameter name and value together with its deferred and fixed
     * flags.
     */
    private class ParamEntry
    {
        /**
         * Set only by the constructor. In toProperties a deferred entry locks its name; fixed is
         * true for entries from addSubstitution and false for parsed text.
         */
        private String name;
        private String value;
        private boolean deferred;
        private boolean fixed;

        /**
         * Returns the value of the name property.
         * 
         * @return The value of the name property.
         */
        public String getName()
        {
            return name;
        }

        /**
         * Returns the value of the value property.
         * 
         * @return The value of the value property.
         */
        public String getValue()
        {
            return value;
        }

        /**
         * Returns the value of the deferred property.
         * 
         * @return The value of the deferred property.
         */
        public boolean isDeferred()
        {
            return deferred;
        }

        /**
         * Returns the value of the fixed property.
         * 
         * @return The value of the fixed property.
         */
        public boolean isFixed()
        {
            return fixed;
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append(name);
            if (value != null)
                buf.append("=").append(value);
            // Mirrors the trailing "!" syntax read by addSubstitutionValue.
            if (deferred)
                buf.append(" !");
            return buf.toString();
        }

        public ParamEntry(String name, String value, boolean deferred, boolean fixed)
        {
            this.name = name;
            this.value = value;
            this.deferred = deferred;
            this.fixed = fixed;
        }
    }

}
