package net.jalnero.smgt.lib.config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

// Maps each namespace group whose membership changed to a GroupEvent describing the change.
class GroupDiffs
    extends HashMap
{
    /**
     * Membership includes nested descendants, as getGroupMembership(ns) gives it. Only groups
     * with at least one added or deleted member get an entry.
     */
    GroupDiffs(ConfigProps oldCfg, ConfigProps newCfg, Set names)
    {
        for (Iterator it = names.iterator(); it.hasNext();)
        {
            String name    = (String) it.next();
            Set    oldSet  = oldCfg.getDescendent(name).getDescendentNames();
            Set    newSet  = newCfg.getDescendent(name).getDescendentNames();
            Set    added   = new HashSet(newSet);
            Set    deleted = new HashSet(oldSet);
            added.removeAll(oldSet);
            deleted.removeAll(newSet);

            if (!added.isEmpty() || !deleted.isEmpty())
            {
                this.put(name, new GroupEventImpl(name, added, deleted));
            }
        }
    }
}
