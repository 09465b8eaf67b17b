/*
 * Holds one service-session license grant copied from a LicenseDataSae record. For a current usage
 * count, it decides whether more units must be allocated or surplus units released, and rounds the
 * amount to whole chunks. A grantedUnits of -1 means unlimited and 0 means none. chunkSize and the
 * percentage thresholds drive all four checks, so the rounding lines up with the allocation
 * trigger. leasePeriod is in seconds and is added to lastUpdate for the renewal time shown.
 */
package net.jalnero.smgt.sae.license;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.licSvr.licsvc.LicenseDataSae;

public class ServiceSessionLicense implements Serializable
{
	int grantedUnits;
	int chunkSize;
	int allocateThreshold;
	int releaseThreshold;
	int leasePeriod;
	long lastUpdate;
	String routerName;

	void setRouterName(String r)
	{
		routerName = r;	
	}

	String getRouterName()
	{
		return routerName;
	}

	int getGrantedUnits()
	{
		return grantedUnits;
	}

	int getChunkSize()
	{
		return chunkSize;
	}

	boolean covers(int u)
	{
		if (grantedUnits == -1)
		{
			// unlimited license
			return true;
		}

		if (grantedUnits == 0)
		{
			// No license
			return false;
		}

		if (grantedUnits >= u)
		{
			// We have enough grant
			return true;
		}
		
		return false;
	}

	boolean needsAllocation(int u)
	{
		// Check if we need more licenses
		if (grantedUnits == -1)
		{
			// unlimited license
			return false;
		}

		if (u == 0)
		{
			// Don't allocate anything
			return false;
		}

		// The trigger sits allocateThreshold percent into the last chunk: chunkSize 100, threshold
		// 80, granted 300 gives 80 + 200 = 280, while a grant of one chunk or less leaves it at
		// 80.
		int aLimit;
		aLimit = (chunkSize * allocateThreshold)/100;
		if (grantedUnits > chunkSize)
		{
			aLimit += (grantedUnits-chunkSize);
		}

		if (u >= aLimit)
		{
			// Limit reached, need to allocate
			return true;
		}

		// No need to allocate
		return false;
	}

	boolean needsRelease(int u)
	{
		if (grantedUnits == -1)
		{
			// unlimited license
			return false;
		}

		// Release triggers releaseThreshold percent into the second-to-last chunk: chunk 100,
		// threshold 20, granted 300 gives 20 + 100 = 120. With one chunk granted the limit is 20 -
		// 100 = -80, so no usage of zero or more triggers release; unlike needsAllocation, a u of
		// 0 is not special-cased.
		int rLimit;
		rLimit = (chunkSize * releaseThreshold)/100;
		rLimit += (grantedUnits - 2 * chunkSize);
			
		if (u <= rLimit)
		{
			// Limit reached, need to release
			return true;
		}

		// No need to release
		return false;
		
	}

	int roundForAllocation(int u)
	{
		int amount;
		if (chunkSize > 0)
		{
			// Rounds up to whole chunks with headroom past the allocate trigger: chunk 100,
			// threshold 80, u 250 gives 270, so 3 chunks = 300, and u 280 gives 300, so 4 chunks =
			// 400. A chunkSize of 0 or less returns u unchanged.
			amount = u + chunkSize - ((chunkSize*allocateThreshold)/100);
			amount = (amount/chunkSize)+1;
			amount = amount*chunkSize;
			return amount;
		}
		return u;
	}

	int roundForRelease(int u)
	{
		int amount;
		if (chunkSize > 0)
		{	
			// Worked numbers with chunk 100 and threshold 20: u 120 gives 199, so 2 chunks = 200,
			// while u 121 gives 200, so 3 chunks = 300.
			amount = u + chunkSize - ((chunkSize*releaseThreshold)/100)-1;
			amount = (amount/chunkSize)+1;
			amount = amount*chunkSize;
		
			return amount;
		}
		return u;
	}

	void printDetails(int type, LogWriter log)
	{
		log.println("License: type = "+type);
		log.println("granted amount= "+grantedUnits);
		log.println("chunk size    = "+chunkSize);
		log.println("lease period  = "+leasePeriod);
		log.println("allocate threshold = "+allocateThreshold);
		log.println("release threshold  = "+releaseThreshold);
	}

	int getGrantedAmount()
	{
		return grantedUnits;
	}
        
	/**
	 * The router name written comes from the parameter, which shadows the field of the same name.
	 */
	public void exportToXml(SAEObjectXMLHelper helper, String routerName)
	{
        Map fields = new HashMap();
        fields.put("License type", "Service Session");
        fields.put("Granted amount", new Integer(this.getGrantedAmount()));
        fields.put("Time stamp of last update", new Date(lastUpdate).toString());
        fields.put("Time of next renew", leasePeriod == 0? "Not scheduled": new Date(lastUpdate+leasePeriod*1000L).toString());
        fields.put("Allocate threshold", new Integer(allocateThreshold));
        fields.put("Release threshold", new Integer(releaseThreshold));
        fields.put("Router name", routerName);
            
        helper.addSAEObject("SAE License", fields);            
	}

	public String getLicenseType()
	{
		return "Service Session";
	}
        
	public String getLastUpdateTime()
	{
		return (new Date(lastUpdate).toString());
	}
        
    public String getNextRenewTime()
	{
		return leasePeriod == 0? "Not scheduled": (new Date(lastUpdate+leasePeriod*1000L)).toString();
	}
        
    public int getAllocateThreshold()
	{
		return allocateThreshold;
	}
        
    public int getReleaseThreshold()
	{
		return releaseThreshold;
	}

	private final void resetFields()
	{
		grantedUnits = 0;
		chunkSize = 0;
		allocateThreshold = 0;
		releaseThreshold = 0;
		leasePeriod = 0;
		lastUpdate = 0;
		routerName = null;
	}

	ServiceSessionLicense()
	{
		resetFields();

		// Put current time stamp.
		lastUpdate = System.currentTimeMillis();
	}

	/**
	 * Chains to the no-argument constructor so lastUpdate is the creation time, then copies the
	 * grant values.
	 */
	ServiceSessionLicense(LicenseDataSae sae) 
	{
		this();
		grantedUnits = sae.granted_units;
		chunkSize = sae.chunk_size;
		allocateThreshold = sae.allocate_threshold;
		releaseThreshold = sae.release_threshold;
		leasePeriod = sae.lease_period;
	}
}
