package net.jalnero.smgt.lib.config;

import java.util.Set;

/**
 * One event per changed namespace group. The sets hold full namespace names, such as "/a/b".
 */
public interface GroupEvent
{
    public String getGroupNamespace();

    public Set getAddedMembers();

    public Set getDeletedMembers();
}
