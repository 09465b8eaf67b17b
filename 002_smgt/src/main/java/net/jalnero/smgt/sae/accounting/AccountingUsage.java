package net.jalnero.smgt.sae.accounting;

/**
 * The usage a router driver reads back for a provisioning set (bytes in and out of a PCMM gate
 * pair), handed on as accounting data.
 */
public class AccountingUsage extends AccountingData2 {
}
