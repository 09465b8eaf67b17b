package net.jalnero.smgt.sae.copspr.util;

import java.util.List;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.TagId;

/** Finds the entries a container entry holds: by table OID and instance, or by tag. */
public interface AggregateEntryRetriever {

    BaseEntry retrieve(String oid, InstanceId id) throws UnknownEntryException;

    /** The BaseEntries of table oid tagged tagId; empty if none. */
    List retrieve(String oid, TagId tagId);
}
