package net.jalnero.smgt.sae.saeimpl;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.sae.portal.UnknownUserException;
import net.jalnero.smgt.sae.portal.User;

/**
 * UserAttributeAccessor exposes the bean properties and the attributes
 * of a user by name.
 *
 */

class UserAttributeAccessor extends AbstractAttributeSource {
    /**
     * Maps each User bean property name to its PropertyDescriptor. It is filled once when the
     * class loads, and stays null if introspection throws.
     */
    private static Map beanProperties;
    static Class userClass;
    static {
        try {
            // The name is in array form and loadClass with false returns the component type, so
            // this introspects User itself. The result is kept in userClass.
            PropertyDescriptor[] pd = Introspector.getBeanInfo(userClass != null ? userClass : (userClass = loadClass("[Lnet.jalnero.smgt.sae.portal.User;", false))).getPropertyDescriptors();
            beanProperties = new HashMap();
            for (int i = 0; i < pd.length; i++) {
                beanProperties.put(pd[i].getName(), pd[i]);
            }
        } catch (Exception e) {
        }
    }
    private User user;

    /**
     * Set the user session id the attributes should relate to.
     */
    void setSessionId(String sessionId) throws UnknownUserException {
        user.setSessionId(sessionId);
    }

    /**
     * Get a named attribute value. The name can be any of the bean
     * properties of User or have the format [namespace.][name].
     * If no namespace is provided the name is read as a bean property.
     * @param name the name of the attribute, optionally with a
     * namespace prefix such as "attribute" or "interface".
     * @return the value, or null for an unknown namespace
     */
    protected Object fetchValue(String name) throws Throwable {
        int pos = name.indexOf(".");
        // Only a dot after at least one character splits off a namespace, so a name starting with
        // a dot is read as a bean property. Only the first dot splits: "attribute.a.b" gives
        // namespace "attribute" and name "a.b".
        if (pos > 0) {
            String ns = name.substring(0, pos);
            name = name.substring(pos+1);
            if ("attribute".equals(ns)) {
                return user.getAttribute(name);
            } else if ("interface".equals(ns)) {
                return user.getInterfaceAttributes().get(name);
            } else {
                // Any namespace other than "attribute" or "interface" yields null rather than an
                // error.
                return null;
            }
        } else {
            // No namespace, treat it as a regular bean
            return readProperty(user, beanProperties, name);
        }
    }

    /**
     * List names used with this accessor: names in the attribute
     * namespace or with the interface. prefix.
     */
    protected List listNames(String namespace) {
        List ret = new ArrayList();
        try {
            // "*" lists both namespaces. Any other value lists neither and gives an empty list.
            if ("*".equals(namespace) || "attribute".equals(namespace)) {
                String[] nm = user.getAttributeNames();
                for (int i = 0; i < nm.length; i++) {
                    ret.add(new StringBuffer("attribute.").append(nm[i]).toString());
                }
            }
            if ("*".equals(namespace) || "interface".equals(namespace)) {
                String[] nm = user.getInterfaceAttributeNames();
                for (int i = 0; i < nm.length; i++) {
                    ret.add(new StringBuffer("interface.").append(nm[i]).toString());
                }
            }
        } catch (Exception e) {
        }
        // If reading names throws, the names collected so far are returned.
        return ret;
    }

    static Class loadClass(String name, boolean array) {
        try {
            Class result = Class.forName(name);
            // With array false the component type is returned, which suits array-form names such
            // as "[Lpkg.Cls;". A missing class becomes a NoClassDefFoundError carrying the
            // original cause.
            return array ? result : result.getComponentType();
        } catch (ClassNotFoundException _ex) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(_ex);
        }
    }

    /**
     * Create a new accessor for the specified user.
     */
    UserAttributeAccessor(User user) {
        // The descriptor map is shared by all instances.
        super(beanProperties, User.getDeprecatedProperties());
        this.user = user;
    }


}
