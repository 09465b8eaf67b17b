/*
 * Binds a router type to one translator and to the placement descriptors that translator offers
 * for the given interface capabilities, fetched once at construction. A descriptor is found either
 * by exact name, or by calling a named no-argument method on each descriptor reflectively and
 * comparing the result as a String. Both lookups throw SMCException when nothing matches.
 */
package net.jalnero.smgt.policy.translate;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.policy.meta.InterfaceCapabilities;
import net.jalnero.smgt.policy.om.PolicyGroup;
import net.jalnero.smgt.policy.po.PlacementDescriptor;

/**
 * The translation set up for one router type and interface capability: its
 * translator and the placement descriptors (roles) of its objects.
 */
public class TranslationRegistry {

    private final String routerType;
    private final RootTranslator translator;
    private final List placementDescriptors;

    public TranslationRegistry(String routerType, InterfaceCapabilities capabilities, RootTranslator translator) {
        this.routerType = routerType;
        this.translator = translator;
        List l = translator.getPlacementDescriptors(capabilities);
        // A null list becomes empty; otherwise the stored list is a read-only view of the
        // translator's list, not a copy.
        this.placementDescriptors = l == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(l);
    }

    /**
     * The group is not consulted; the one translator is returned for every group.
     */
    public Object getTranslator(PolicyGroup group) {
        return translator;
    }

    public List getPlacementDescriptors() {
        return placementDescriptors;
    }

    public PlacementDescriptor getPlacementDescriptor(String name) throws SMCException {
        for (Iterator it = placementDescriptors.iterator(); it.hasNext();) {
            PlacementDescriptor pd = (PlacementDescriptor) it.next();
            if (pd.getName().equals(name))
                return pd;
        }
        throw new SMCException((short) 0, "No placement descriptor " + name + " for router type " + routerType);
    }

    /**
     * The first placement descriptor whose property matches: a criterion ".name" is the
     * no-argument method of that name (in any case) of the descriptor, compared by its
     * String value.
     */
    public PlacementDescriptor getPlacementDescriptorWithCriteria(String criterion, String value) throws SMCException {
        // The leading dot is optional, and the name must be the full method name: ".isUpstream"
        // with "true" returns the first role whose isUpstream() is true, while ".upstream" matches
        // no method.
        String methodName = criterion.startsWith(".") ? criterion.substring(1) : criterion;
        for (Iterator it = placementDescriptors.iterator(); it.hasNext();) {
            PlacementDescriptor pd = (PlacementDescriptor) it.next();
            Method[] methods = pd.getClass().getMethods();
            for (int i = 0; i < methods.length; i++) {
                // Only public methods are seen, and every zero-argument method of that name is
                // tried. A null result compares as the string "null".
                if (!methods[i].getName().equalsIgnoreCase(methodName) || methods[i].getParameterTypes().length != 0)
                    continue;
                try {
                    if (String.valueOf(methods[i].invoke(pd, new Object[0])).equals(value))
                        return pd;
                } catch (Exception e) {
                    // Any failure of the call, including an exception thrown by the method itself,
                    // stops the whole search.
                    throw new SMCException((short) 0, "Cannot evaluate " + criterion + " on " + pd.getName() + ": " + e, e);
                }
            }
        }
        throw new SMCException((short) 0, "No placement descriptor of " + routerType + " with " + criterion + '=' + value);
    }
}
