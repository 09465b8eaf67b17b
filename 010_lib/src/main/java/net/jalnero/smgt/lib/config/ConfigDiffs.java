/*
 * Compares the properties of each named namespace between an old and a new configuration tree. For
 * every namespace whose keys were added, deleted or modified, it keeps a ConfigEventImpl keyed by
 * the namespace name. All the work happens in the constructor, and the result is then read like
 * any HashMap.
 */
package net.jalnero.smgt.lib.config;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

// Maps each changed namespace to a ConfigEvent describing its changes.
class ConfigDiffs
    extends HashMap
{
    ConfigDiffs(ConfigProps oldCfg, ConfigProps newCfg, Set names)
    {
        Iterator it = names.iterator();
        while (it.hasNext())
        {
            String              name            = (String)it.next();
            // Each name is looked up in both trees, so the two property sets compared are those of
            // the same namespace before and after the change.
            Properties          oldProps        = oldCfg.getDescendent(name).getNamespaceProps();
            Properties          newProps        = newCfg.getDescendent(name).getNamespaceProps();
            Set                 added           = new HashSet();
            Set                 deleted         = new HashSet();
            Set                 modified        = new HashSet();
            Set                 unchanged       = new HashSet();

            // Create the diffs for the given node.
            Enumeration propNames = newProps.propertyNames();
            // Both propertyNames and getProperty consult a Properties object's defaults, so a key
            // supplied only through defaults counts as present.
            while (propNames.hasMoreElements())
            {
                String key      = (String)propNames.nextElement();
                String oldVal   = oldProps.getProperty(key);
                String newVal   = newProps.getProperty(key);
                // A key with no old value counts as added, and otherwise string equality decides
                // between modified and unchanged. With old {a=1,b=2} and new {a=1,b=3,c=4}, c is
                // added, b is modified and a is unchanged.
                if (oldVal == null)
                {
                    // added
                    added.add(key);
                }
                else
                {
                    // Old and new vals
                    if (oldVal.equals(newVal) == false)
                    {
                        modified.add(key);
                    }
                    else // Unchanged
                    {
                        unchanged.add(key);
                    }
                }
            }
            // This second pass finds keys that exist only in the old set; in the example it finds
            // none, since a and b both remain.
            propNames = oldProps.propertyNames();
            while (propNames.hasMoreElements())
            {
                String key = (String)propNames.nextElement();
                if (newProps.getProperty(key) == null) // Deleted
                {
                    deleted.add(key);
                }
            }
            // A namespace whose keys are all unchanged gets no entry, so get(name) returns null
            // for it.
            if (added.isEmpty()    == false
                || deleted.isEmpty()  == false
                || modified.isEmpty() == false)
            {
                this.put(name, new ConfigEventImpl(
                                       name, newProps, oldProps,
                                       added, deleted, modified));
            }
        }
    }
}
