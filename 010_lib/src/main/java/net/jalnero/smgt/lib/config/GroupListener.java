package net.jalnero.smgt.lib.config;

/**
 * Told when namespaces are added below, or deleted from, a namespace group.
 *
 * @see ConfigMgr#registerGroupListener
 */
public interface GroupListener
{
    public void groupChanged(GroupEvent e);
}
