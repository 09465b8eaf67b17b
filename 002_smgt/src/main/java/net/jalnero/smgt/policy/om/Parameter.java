package net.jalnero.smgt.policy.om;

import java.util.Map;

/**
 * A policy parameter: a name, a default value (may be null) and a type. Policies refer to it by
 * name; the parameter engine gives it its value.
 */
public class Parameter extends PolicyObject {

    /** An IPv4 address (a.b.c.d). */
    public static final int TYPE_IP_ADDRESS = 3;
    /** Any text; the substitution engine quotes it. */
    public static final int TYPE_STRING = 17;
    /** An integer. */
    public static final int TYPE_INTEGER = 18;
    /** An integer, also given as an arithmetic expression of other parameters. */
    public static final int TYPE_INTEGER_EXPRESSION = 22;
    /** An interface name. */
    public static final int TYPE_INTERFACE = 23;

    private final String value;
    private final int type;

    public String getName() {
        return getId();
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    /** True when the value is a plain value of the type, with no reference to a parameter. */
    public static boolean isLiteral(String value, int type) {
        if (value == null)
            return false;
        switch (type) {
        case TYPE_INTEGER:
        case TYPE_INTEGER_EXPRESSION:
            try {
                Long.parseLong(value.trim());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        case TYPE_IP_ADDRESS:
            return isAddress(value.trim());
        default:
            return true;
        }
    }

    /**
     * Checks a value against its type: null when valid, else the reason. An integer must lie in
     * the int range; an address must have four parts of 0 to 255.
     */
    public static String validateValue(Object owner, Object context, String name, String value,
            int type, boolean literal) {
        if (value == null)
            return "No value for parameter " + name;
        switch (type) {
        case TYPE_INTEGER:
        case TYPE_INTEGER_EXPRESSION:
            try {
                long l = Long.parseLong(value.trim());
                if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE)
                    return "Value " + value + " of parameter " + name + " is out of range";
            } catch (NumberFormatException e) {
                if (literal || type == TYPE_INTEGER)
                    return "Value " + value + " of parameter " + name + " is no integer";
            }
            return null;
        case TYPE_IP_ADDRESS:
            return isAddress(value.trim()) ? null
                    : "Value " + value + " of parameter " + name + " is no IP address";
        default:
            return null;
        }
    }

    private static boolean isAddress(String s) {
        String[] parts = s.split("\\.", -1);
        if (parts.length != 4)
            return false;
        for (int i = 0; i < 4; i++) {
            try {
                int n = Integer.parseInt(parts[i]);
                if (n < 0 || n > 255)
                    return false;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    protected String getTypeName() {
        return "Parameter";
    }

    protected Map getFields() {
        Map m = super.getFields();
        m.put("Type", Integer.toString(type));
        if (value != null)
            m.put("Value", value);
        return m;
    }

    public Parameter(String name, String absoluteId, String value, int type) {
        super(name, absoluteId);
        this.value = value;
        this.type = type;
    }
}
