package net.jalnero.smgt.lib.des;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * This is the callback interface that needs to be implemented to support for
 * DES local shortcut.
 *
 */
public interface DESLocalShortcut {

    /**
     * Event codes passed as the event argument of objectChanged.
     */
    public static final int OBJECT_ADDED = 0;
    public static final int OBJECT_REMOVED = 1;
    public static final int OBJECT_RENAMED = 2;
    public static final int OBJECT_CHANGED = 3;
    public static final int UNKNOWN = -1;

    /**
     * Callback to notify when an object has changed, which could affect
     * the object, a descendants or ancestors.
     *
     * @param dn a <code>String</code> representation of the dn of the object that has changed.
     * @param event a <code>int</code> representation of the type of change made.
     * @param attributes the attributes of the object (isMatched will only return true if,
     * the filter required returning attributes only, and attributes contains only the requested
     * attributes) <code>Attributes</code> object containing the attributes.
     * @param isMatched this is false if the attributes in attributes, does not match the filter.
     */
    void objectChanged(String dn, int event, Attributes attributes, boolean isMatched)
        throws NamingException;

}
