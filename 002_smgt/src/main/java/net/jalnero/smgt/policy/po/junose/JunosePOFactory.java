package net.jalnero.smgt.policy.po.junose;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.util.AggregateEntryRetriever;

/**
 * Makes JUNOSe policy objects from the PIB entries a router reports when the driver
 * synchronizes with it.
 */
public class JunosePOFactory {

    private static final JunosePOFactory instance = new JunosePOFactory();

    public static JunosePOFactory getInstance() {
        return instance;
    }

    /** The object of a reported entry; an entry of a table the role does not hold is refused. */
    public JunoseProvisioningObject fromEntry(JunoseRole role, BaseEntry entry) throws SMCException {
        if (!role.getTypes().contains(entry.getOid()))
            throw new SMCException((short) 0, "Entry " + entry + " is not of role " + role.getName());
        return new SingleProvisioningObject(entry);
    }

    /**
     * The container object of a reported container entry, with the entries of the
     * role's other tables that the retriever holds under the container's tag.
     */
    public ContainerProvisioningObject fromContainerEntry(JunoseRole role, BaseEntry entry,
                                                          AggregateEntryRetriever retriever) throws SMCException {
        List types = role.getTypes();
        if (types.isEmpty() || !types.get(0).equals(entry.getOid()))
            throw new SMCException((short) 0, "Entry " + entry + " is no container of role " + role.getName());
        List contained = new ArrayList();
        for (Iterator it = types.subList(1, types.size()).iterator(); it.hasNext();)
            contained.addAll(retriever.retrieve((String) it.next(), entry.getTagId()));
        return new ContainerProvisioningObject(entry, contained);
    }
}
