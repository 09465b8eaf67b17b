package net.jalnero.smgt.sae.router;

import net.jalnero.smgt.sae.accounting.AccountingData2;

/**
 * <p>Carries back the accounting a driver collected while it updated a session's
 * provisioning.</p>
 */
public class RouterAccountingHolder
{

public AccountingData2 accounting;

}
