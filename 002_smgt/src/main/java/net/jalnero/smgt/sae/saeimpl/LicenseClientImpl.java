/*
 * Exposes licence client status to system management by delegating each read-only attribute to a
 * LicenseManager, and registers itself with SspSM at construction when system management is
 * installed.
 */
package net.jalnero.smgt.sae.saeimpl;

import net.jalnero.smgt.sae.license.LicenseManager;
import net.jalnero.smgt.sae.sysman.SspSM;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxLicApplId;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxLicApplType;
import net.jalnero.smgt.sysman.infr.SystemManagementUtil;
import net.jalnero.smgt.sysman.mi.LicenseClientMIPOA;

public class LicenseClientImpl extends LicenseClientMIPOA
{
    /**
     * Static, so every instance reads the manager passed to the most recent constructor call.
     */
    private static LicenseManager licenseManager  = null;
    
    public String getClassName()
    {
    	return "SDXLicenseClient";
    }
    
    public int type()
    {
    	return EnumJuniSdxLicApplType.VALUE;
    }
    
    public int id()
    {
    	return EnumJuniSdxLicApplId.SAE;
    }
    
    public String server()
    {
    	return licenseManager.getLicServerName();
    }
    
    public int status()
    {
    	// The last server state is reported as 1 when true and 0 otherwise.
    	if (licenseManager.getLicsvrLastState())
    	   return 1;
    	else 
    	   return 0;
    }
    
    public int requests()
    {
    	return licenseManager.getNumOfRequests();
    }
    
    public int requestsDenied()
    {
    	return licenseManager.getNumOfDeniedRequests();
    }
    
    public int licenses()
    {
    	return (int)licenseManager.getNumLisencedServiceSession();
    }
    
    public int lastRequestTime()
    {
    	return licenseManager.lastRequestTime();
    }
    
    public int leaseExpireTime()
    {
    	return licenseManager.leaseExpireTime();
    }
    
    public LicenseClientImpl(LicenseManager licenseManager) throws Throwable 
    {
        this.licenseManager = licenseManager;
        // Registration happens only when system management is installed; otherwise the object is
        // built but not registered here.
        if (SystemManagementUtil.smInstalled()) {
        	SspSM.getInstance().registerLicenseClient(this);
        }
    }
}
