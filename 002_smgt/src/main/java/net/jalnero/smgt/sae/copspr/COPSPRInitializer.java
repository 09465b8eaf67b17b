/*
 * Supplies the COPS-PR codec to the COPS transport layer, built with five content templates.
 * Loading the class first runs a static block that constructs one instance of each PIB entry class
 * and sets two cross-reference OID fields. nextTemplate and nextDeferredTemplate share the
 * initialized flag, so whichever runs first builds and returns the codec. After that, nextTemplate
 * defers to the parent and nextDeferredTemplate returns null.
 */
package net.jalnero.smgt.sae.copspr;

import net.jalnero.smgt.sae.cops.DefaultInitializer;
import net.jalnero.smgt.sae.cops.transport.COPSTemplateProvider;
import net.jalnero.smgt.sae.cops.transport.ContentObject;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyParentGroupEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyQosProfileEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpQosParameterListEntry;

public class COPSPRInitializer extends DefaultInitializer 
		implements COPSTemplateProvider{

    /**
     * Static and shared by every initializer, so each codec built registers these same five
     * objects, not copies.
     */
    private static COPSPRContent[] templates = new COPSPRContent[]{
    		new EncodedPRIData(),
    		new ErrorPRID(),
    		new GlobalProvisioningError(),
    		new PRCProvisioningError(),
    	    new PRID()};

	static{
		// Each construction forces that entry class to be loaded and its static initializer run
		// when this class is initialized. The instances themselves are discarded.
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpAddressRequestEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpInterfaceEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyAccountingEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyAccountingRateLimitEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyAttachmentEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyClaclEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyClaclRuleEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyListEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyQosProfileEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRateLimitProfileEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleFilterEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleForwardEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleMarkingEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleNextHopEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleNextInterfaceEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleRateLimitEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleTrafficClassEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyTrafficClassProfileEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpQosAttachmentEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpRuleSetEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpv6PolicyClaclEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpv6PolicyClaclRuleEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleColorEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleExceptionEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleUserPacketClassEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseL2tpPolicyClaclEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseL2tpPolicyClaclRuleEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpDirtyPRIEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpReplicationEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPRIRemovalEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpQosParameterEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpQosParameterListEntry();
    // Points the QoS parameter list's profile-id reference at the QoS profile class's OID. It
    // comes after both entry classes have been constructed above.
    JunoseIpQosParameterListEntry.junoseIpQosParameterListQosProfileIdEntOid =
                                                 JunoseIpPolicyQosProfileEntry.oid;
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpHttpRedirectAttachmentEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleExceptionEntry();
		
		new net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkReferenceEntry();
		new net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkPibIncarnationEntry();
		new net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkDeviceIdEntry();
		new net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkCapabilitySetEntry();

		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyColorMarkProfileEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleColorMarkEntry();
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyParentGroupEntry();
    // Sets the parent-group reference OID to the parent-group class's own OID, so a parent group
    // refers to an entry of the same class.
    JunoseIpPolicyParentGroupEntry.junoseIpPolicyParentGroupParentGroupEntOid =
                                                 JunoseIpPolicyParentGroupEntry.oid;
		new net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyClaclGroupEntry();
	}
    	
    /**
     * False until one of the two template methods has produced the codec. The flag is per
     * instance, so each initializer builds its own codec at most once.
     */
    private boolean initialized;

	/**
	 * The first call returns a freshly built codec. Later calls go to DefaultInitializer,
	 * including calls after nextDeferredTemplate has already built a codec.
	 */
	protected ContentObject nextTemplate() {
        if (this.initialized) {
            return super.nextTemplate();
		}
		COPSPRCodec copsCodec = new COPSPRCodec();
		for(int i=0, imax=templates.length; i<imax; i++)
			copsCodec.registerTemplate(templates[i]);
		this.initialized = true;
		return copsCodec;
	}
    
    /**
     * Returns a codec only if nextTemplate has not already built one, and null otherwise. Together
     * the two methods hand out a codec at most once per instance.
     */
    public ContentObject nextDeferredTemplate() {
        if (this.initialized) {
            return null;
		}
		COPSPRCodec copsCodec = new COPSPRCodec();
		for(int i=0, imax=templates.length; i<imax; i++)
			copsCodec.registerTemplate(templates[i]);
		this.initialized = true;
		return copsCodec;
    }
    
    private final void setDefaults(){
    	this.initialized = false;
    }
    
    public COPSPRInitializer(){
    	super();
    	// Starts with initialized false so the first template request, from either method, builds
    	// the codec.
    	setDefaults();
    }
}
