/*
 * Extends a time action with a session name and a list of Attr values taken from the text after
 * the service name. updateObject parses that text, and toString writes it back after the base
 * action text. equals compares the session and the whole text, while hashCode uses only the base
 * action and service.
 */
package net.jalnero.smgt.policy.time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.jalnero.smgt.sae.sae.Attr;

/**
 * An event action that also names the service session and its attributes. After
 * "&lt;action&gt; &lt;service&gt;" its text form holds "session=&lt;name&gt;" and
 * "&lt;attribute&gt;=&lt;value&gt;[,&lt;value&gt;...]" items separated by spaces.
 */
public abstract class AttributedTimeAction extends TimeAction {

    public static final String SESSION_NAME_KEY = "session";

    /**
     * Stays null when no "session=" item was given.
     */
    protected String sessionName;
    protected List attributes = new ArrayList();

    protected AttributedTimeAction(int action) {
        super(action);
    }

    /** Reads the session name and attributes that follow the service name. */
    protected void updateObject(String value) {
        // Results are built in locals and assigned only at the end, so a malformed item throws and
        // leaves the current session and attributes unchanged.
        List attrs = new ArrayList();
        String session = null;
        for (StringTokenizer st = new StringTokenizer(value, " "); st.hasMoreTokens();) {
            String item = st.nextToken();
            int eq = item.indexOf('=');
            // Rejects items with no '=' or with an empty name before it, such as "=5".
            if (eq <= 0)
                throw new IllegalArgumentException("Expected name=value in time action: " + item);
            String name = item.substring(0, eq);
            String values = item.substring(eq + 1);
            // If "session=" is repeated, the last one wins.
            if (name.equals(SESSION_NAME_KEY)) {
                session = values;
                continue;
            }
            List vl = new ArrayList();
            // Empty values between commas are dropped, so "speed=1,,2" gives the values 1 and 2,
            // and "speed=" gives an Attr with no values.
            for (StringTokenizer vt = new StringTokenizer(values, ","); vt.hasMoreTokens();)
                vl.add(vt.nextToken());
            attrs.add(new Attr(name, (String[]) vl.toArray(new String[vl.size()])));
        }
        sessionName = session;
        attributes = attrs;
    }

    public boolean hasAttributes() {
        return true;
    }

    public List getAttributes() {
        return attributes;
    }

    public void setAttributes(List attributes) {
        // The list is copied so that later changes to the caller's list do not reach this action.
        // Null becomes an empty list.
        this.attributes = attributes == null ? new ArrayList() : new ArrayList(attributes);
    }

    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        // The cast holds because TimeAction.equals has already required the same class.
        AttributedTimeAction other = (AttributedTimeAction) o;
        // The text form includes the session and the attributes in list order, so the same
        // attributes in a different order are not equal.
        return (sessionName == null ? other.sessionName == null : sessionName.equals(other.sessionName))
            && toString().equals(other.toString());
    }

    public int hashCode() {
        // Equal actions share action code and service, so this base hash stays consistent with
        // equals.
        return super.hashCode();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        if (sessionName != null)
            sb.append(' ').append(SESSION_NAME_KEY).append('=').append(sessionName);
        for (Iterator it = attributes.iterator(); it.hasNext();) {
            Attr a = (Attr) it.next();
            sb.append(' ').append(a.name).append('=');
            // An Attr with null values is written as "name=" with nothing after it.
            List values = a.values == null ? new ArrayList() : Arrays.asList(a.values);
            for (int i = 0; i < values.size(); i++)
                sb.append(i > 0 ? "," : "").append(values.get(i));
        }
        return sb.toString();
    }
}
