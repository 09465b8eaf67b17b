package net.jalnero.smgt.policy.time;

import java.io.Serializable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * What a time policy does for one service: an event action (deactivate, activate) is
 * run at the start of each period; an authorization action (deny, deny-timeout) rules
 * service authorization within periods and has nothing to run. The text form is
 * "&lt;action&gt; &lt;service&gt;" followed, for attributed actions, by their details.
 */
public class TimeAction implements Serializable {
    static final long serialVersionUID = 1L;

    /** Action names by action code. */
    public static final String[] ACTIONS = {"deactivate", "activate", "deny", "deny-timeout"};

    private int action;
    private String serviceName;

    public TimeAction(int action) {
        if (action < 0 || action >= ACTIONS.length)
            throw new IllegalArgumentException("Unknown time action code " + action);
        this.action = action;
    }

    /** Reads the action and service; details after them are left to attributed actions. */
    public TimeAction(String value) {
        parseString(value);
    }

    /**
     * Reads "&lt;action&gt; &lt;service&gt;" from the front of the value and returns the
     * text after them, or null when there is none.
     */
    protected String parseString(String value) {
        if (value == null)
            throw new IllegalArgumentException("No time action");
        StringTokenizer st = new StringTokenizer(value.trim(), " ");
        if (st.countTokens() < 2)
            throw new IllegalArgumentException("Time action needs an action and a service name: " + value);
        String name = st.nextToken();
        int code = -1;
        for (int i = 0; i < ACTIONS.length; i++)
            if (ACTIONS[i].equalsIgnoreCase(name))
                code = i;
        if (code < 0)
            throw new IllegalArgumentException("Unknown time action " + name);
        action = code;
        serviceName = st.nextToken();
        return st.hasMoreTokens() ? st.nextToken("").trim() : null;
    }

    public int getAction() {
        return action;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public boolean isEventAction() {
        return action == 0 || action == 1;
    }

    public boolean hasAttributes() {
        return false;
    }

    public List getAttributes() {
        return null;
    }

    public void setAttributes(List attributes) {
        throw new UnsupportedOperationException("Action " + ACTIONS[action] + " takes no attributes");
    }

    /** Runs the action for a user; authorization actions have nothing to run. */
    public void execute(Object user) throws Exception {
    }

    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass())
            return false;
        TimeAction other = (TimeAction) o;
        return action == other.action
            && (serviceName == null ? other.serviceName == null : serviceName.equals(other.serviceName));
    }

    public int hashCode() {
        return action * 31 + (serviceName == null ? 0 : serviceName.hashCode());
    }

    public String toString() {
        return ACTIONS[action] + ' ' + serviceName;
    }
}
