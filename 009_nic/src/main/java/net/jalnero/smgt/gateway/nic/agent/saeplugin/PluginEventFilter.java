package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.Event;
import net.jalnero.smgt.lib.util.AttributeSet;
import net.jalnero.smgt.lib.util.Filter;
import net.jalnero.smgt.lib.util.FilterSyntaxError;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;

/**
 * Filters SAE events based on the event category (interface or user
 * events) and a filter expression evaluated on the event attributes.
 */
class PluginEventFilter
{
    /**
     * Filled once by the static initializer below and only read afterwards.
     */
    private static final Map attNames = new HashMap(39);

    // map each PA_ constant of PluginAttribute to its name
    static {
        // Each PluginAttribute field whose name starts with "PA_" is read statically and mapped to
        // that field name. Filter expressions name attributes by these constant names. A field
        // that cannot be accessed is left out of the map.
        Field[] fields = PluginAttribute.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            String name = f.getName();
            if (name.startsWith("PA_")) {
                try {
                    PluginAttribute att = (PluginAttribute) f.get(null);
                    attNames.put(att, name);
                } catch (IllegalAccessException e) {
                }
            }
        }
    }

    private boolean handleInterfaceEvent;
    private final Filter filter;

    /**
     * Constructor accepts a filtering expression and creates the SAE
     * plugin event filter.
     *
     * @param aFilter the filter expression.
     * @param aHandleInterfaceEvent true if interface events should be
     * handled, false if user events should be handled
     */
    public PluginEventFilter(final String aFilter,
                             final boolean aHandleInterfaceEvent)
           throws FilterSyntaxError
    {
        super();
        this.initFields();
        filter = new Filter(aFilter);
        handleInterfaceEvent = aHandleInterfaceEvent;
    }

    private final void initFields() {
        handleInterfaceEvent = false;
        
    }

    /**
     * Returns true when the event specified by its name and invocation
     * parameters is an event we are interested in based on the attributes
     * associated with the event specified.
     *
     * @param aPet the event name.
     * @param aEvAtts the event attributes.
     * @return true if the event is an event of interest.
     */
    public boolean acceptEvent(final PluginEventType aPet,
                               final NameValue[] aEvAtts)
    {
        // An interface filter accepts only interface events, and a user filter only user events.
        // Other event types are rejected before the filter runs.
        if (!(handleInterfaceEvent && Event.isInterfaceEvent(aPet) ||
              !handleInterfaceEvent && Event.isUserEvent(aPet))
        ) {
            // Not an event we're supposed to handle.
            return false;
        }

        // Evaluate the filter against the event attributes.
        final AttributeSet atts = new AttributeSet();

        for (int i=0; i < aEvAtts.length; i++) {
            // getAttributeName returns null for an attribute with no matching PA_ constant. The
            // same name is used as the key and inside the wrapped value.
            atts.addAttribute(getAttributeName(aEvAtts[i].name), new SAEPluginAttribute(getAttributeName(aEvAtts[i].name), aEvAtts[i].value));
        }

        // A syntax error cannot happen here, since the expression was already parsed in the
        // constructor.
        return filter.eval(atts);
    }

    private static final String getAttributeName(final PluginAttribute pluginAttribute) {
        return (String) attNames.get(pluginAttribute);
    }
}
