package net.jalnero.smgt.lib.config;

import java.util.HashSet;
import java.util.Set;

class GroupEventImpl
    implements GroupEvent
{
    private String namespace;
    private Set    addedMembers;
    private Set    deletedMembers;

    public String getGroupNamespace()
    {
        return namespace;
    }

    public Set getAddedMembers()
    {
        return addedMembers;
    }

    public Set getDeletedMembers()
    {
        return deletedMembers;
    }

    /**
     * A copy with its own sets, so a listener keeping an event never sees it change.
     */
    protected Object clone()
    {
        return new GroupEventImpl(namespace, addedMembers, deletedMembers);
    }

    public String toString()
    {
        return "GroupEventImpl{groupNamespace=" + namespace
               + ", addedMembers=" + addedMembers
               + ", deletedMembers=" + deletedMembers + '}';
    }

    /**
     * Used when there is no previous membership: every member counts as added.
     */
    GroupEventImpl(String name, Set members)
    {
        this(name, members, new HashSet());
    }

    GroupEventImpl(String name, Set added, Set deleted)
    {
        namespace      = name;
        addedMembers   = new HashSet(added);
        deletedMembers = new HashSet(deleted);
    }
}
