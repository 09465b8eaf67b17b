package net.jalnero.smgt.policy.om;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * Orders policy objects by the String value of one of their no-argument getters,
 * ascending for a direction of 1 and descending for -1; a null value sorts first.
 */
public class PolicyComparator implements Comparator, Serializable {
    static final long serialVersionUID = 1L;

    private final String getterName;
    private final int direction;

    public PolicyComparator(String getterName, int direction) {
        this.getterName = getterName;
        this.direction = direction < 0 ? -1 : 1;
    }

    private String valueOf(Object o) {
        try {
            Method m = o.getClass().getMethod(getterName, new Class[0]);
            Object v = m.invoke(o, new Object[0]);
            return v == null ? null : v.toString();
        } catch (Exception e) {
            throw new ClassCastException("Cannot order " + o.getClass().getName() + " by " + getterName + ": " + e);
        }
    }

    public int compare(Object a, Object b) {
        String va = valueOf(a), vb = valueOf(b);
        int c = va == null ? (vb == null ? 0 : -1) : vb == null ? 1 : va.compareTo(vb);
        return c * direction;
    }
}
