/*
 * Pairs a ServiceActivationPoint with an optional SubscriberInfo; the router name and
 * classification context are both read through the SAP.
 */
package net.jalnero.smgt.sae.router;

/**
 * <p>A SapLciBinding binds a ServiceActivationPoint to an LCI.</p>
 */
public class SapLciBinding 
{
protected SubscriberInfo lci;
protected ServiceActivationPoint sap;

public SubscriberInfo getLci()
{
	return lci;
}

public void setLci(SubscriberInfo lci)
{
	this.lci = lci;
}

public String getRouterName()
{
	return sap.getRouterName();
}

public InterfaceClassificationContext getClassificationContext()
{
	return sap.getICC();
}

public ServiceActivationPoint getSap()
{
	return sap;
}


public String toString()
{
	return new StringBuffer()
		.append("LCI=").append(lci)
		.append(", SAP=").append(sap)
		.toString();
}

/**
 * lci must be set by the two-argument constructor or setLci; otherwise it is null and this throws
 * NullPointerException, while toString prints LCI=null.
 */
public String getLciId() {
	return lci.getId();
}

public SapLciBinding(ServiceActivationPoint sap) {
   this.sap = sap;
}

public SapLciBinding(ServiceActivationPoint sap, SubscriberInfo lci)
{
	this.sap = sap;
	this.lci = lci;
}
}
