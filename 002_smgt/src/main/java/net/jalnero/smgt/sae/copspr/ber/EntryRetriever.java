package net.jalnero.smgt.sae.copspr.ber;

import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;

/** Finds the entry a Prid reference points at, for {@link BaseEntry#rebuild}. */
public interface EntryRetriever {
    BaseEntry retrieve(Prid prid) throws UnknownPridException;
}
