/*
 * Combines the JNDI namespace and object change listener interfaces, so one implementation
 * receives add, remove, rename and change events.
 */
package net.jalnero.smgt.sae.datamgr;

import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.ObjectChangeListener;

public interface DirectoryChangeListener
    extends NamespaceChangeListener, ObjectChangeListener
{
    public void objectAdded(NamingEvent evt);

    public void objectRemoved(NamingEvent evt);

    public void objectRenamed(NamingEvent evt);

    public void objectChanged(NamingEvent evt);
}
