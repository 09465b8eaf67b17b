/*
 * Binds the SAE summary row to the SspMI interface. That interface is resolved once in the static
 * initializer and passed, with seventeen column-to-member name pairs, to extractMIMembers, which
 * fills the shared getter map. Several getters post-process raw values: uptime and license expiry
 * are scaled by 100, and negative license counts become 0. Three helpers build on those getters to
 * derive the heap-use percentage, the licensed-user percentage and the days left before license
 * expiry.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.agent.MibTrace;
import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniSdxSaeEntryImpl extends JuniSdxSaeEntry
{
    private static Map miGettersMap = null;
    
    static Class sspMIClass;
    
    static
    {
        miGettersMap = new HashMap();
        
        String mappedVars[][] =
        {
            {"juniSdxSaeUptime","upTime"},
            {"juniSdxSaeThreads","numberThreads"},
            {"juniSdxSaeHeapLimit","heapLimit"},
            {"juniSdxSaeHeapUsed","heapUsed"},
            {"juniSdxSaeLogins","numberLogins"},
            {"juniSdxSaeLogouts","numberLogouts"},
            {"juniSdxSaeUserSessions","numberUserSessions"},
            {"juniSdxSaeServiceSessions","numberServiceSessions"},
            {"juniSdxSaeServiceActivations","numberServiceActivations"},
            {"juniSdxSaeServiceDeactivations","numberServiceDeactivations"},
            {"juniSdxSaeServiceSessionTimeouts","numberServiceSessionTimeout"},
            {"juniSdxSaeServiceIdleTimeout","numberServiceIdleTimeout"},
            {"juniSdxSaeRadAuthInvldServerAddr","radiusAuthClientInvalidServerAddresses"},
            {"juniSdxSaeRadAccInvldServerAddr","radiusAccClientInvalidServerAddresses"},
            {"juniSdxSaeRadiusClientIdentifier","radiusClientIdentifier"},
            {"juniSdxSaeUserLicenses","numberUserLicenses"},
            {"juniSdxSaeLicenseExpiryTime","licenseExpiryTime"}
        };
        
        // resolve the MI interface through its array type
        if(sspMIClass == null)
            sspMIClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.SspMI;", false);
        
        extractMIMembers(sspMIClass, miGettersMap, mappedVars);
    }
    
    public Map getMIGettersMap()
    {
        return miGettersMap;
    }
    
    public String getMIName()
    {
        if(sspMIClass == null)
            sspMIClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.SspMI;", false);
        return sspMIClass.getName();
    }
    
    public long get_juniSdxSaeUptime()
    {
        // Multiplies the raw value by 100, so 42 becomes 4200.
        return miget("juniSdxSaeUptime","TIMETICKS").longValue() * 100L;
    }
    
    public long get_juniSdxSaeLicenseExpiryTime()
    {
        long value = super.get_juniSdxSaeLicenseExpiryTime();
        long currentTime = System.currentTimeMillis() / 1000L;
        
        // The expiry is compared against the current epoch time in seconds. Zero or below means no
        // expiry and returns Long.MAX_VALUE; otherwise the remaining seconds are scaled by 100.
        // For example, an expiry 86400 s away gives 8640000, and a past expiry gives a negative
        // value.
        long temp = (value <= 0L) ? Long.MAX_VALUE : (value - currentTime) * 100L;
        
        return temp;
    }
    
    public long get_juniSdxSaeUserLicenses()
    {
        long numLic = super.get_juniSdxSaeUserLicenses();
        
        // negative license counts are reported as 0
        return (numLic < 0L) ? 0L : numLic;
    }
    
    public long getPercentageHeapUsed()
    {
        
        // Example: 300 used against a limit of 800 gives 0.375, then 37.5, then 38 after
        // Math.round.
        double heapLimit = get_juniSdxSaeHeapLimit();
        double heapUsed  = get_juniSdxSaeHeapUsed();
        
        double temp1,temp2;
        
        temp1 = heapUsed/heapLimit;
        
        temp2 = temp1*100d;
        
        if(MibTrace.debug.isActive())
            debug(temp2+"");
        
        long temp3 = Math.round(temp2);
        
        if(MibTrace.debug.isActive())
            debug(temp3+"");
        
        return temp3;
    }
    
    public long getPercentageLicensedUsers()
    {
        
        double userLicense = get_juniSdxSaeUserLicenses();
        double userSession = get_juniSdxSaeUserSessions();
        
        double temp1;
        
        // With no licenses, including negative counts that get_juniSdxSaeUserLicenses has clamped
        // to 0, the result is 0 instead of a division. For example, 250 sessions over 1000
        // licenses gives 25.0.
        temp1 = (userLicense == 0) ? 0 : (userSession/userLicense)*100;
        
        if(MibTrace.debug.isActive())
            debug(temp1+"");
        
        long temp2 = Math.round(temp1);
        
        if(MibTrace.debug.isActive())
            debug(temp2+"");
        
        return temp2;
    }
    
    public long getDaysToExpire()
    {
        long value = get_juniSdxSaeLicenseExpiryTime();
        
        // Long.MAX_VALUE passes through as the no-expiry marker. Otherwise a day is 8640000
        // hundredths, and integer division truncates toward zero: 12000000 gives 1, and -100 gives
        // 0.
        if(value != Long.MAX_VALUE)
            value = value / 8640000; // convert csecs to days
        
        if(MibTrace.debug.isActive())
            debug("VALUE = "+value);
        
        return value;
    }
    
    
    
    
    public void init_juniSdxSaeIndex()
    {
        juniSdxSaeIndex = 0;
    }
    
    public int get_juniSdxSaeIndex()
    {
        // Returns the field set by init_juniSdxSaeIndex instead of asking miget, so constructOID
        // in the parent appends this value.
        return juniSdxSaeIndex;
    }
    
    /**
     * With keepArray false, this loads the named array class and returns its component type, so
     * the SspMI array name yields the SspMI interface. A missing class is rethrown as a
     * NoClassDefFoundError whose cause is the ClassNotFoundException.
     */
    static Class loadClass(String className, boolean keepArray)
    {
        try
        {
            Class c = Class.forName(className);
            return keepArray ? c : c.getComponentType();
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }
    
    public JuniSdxSaeEntryImpl(ManagementInterface mi, String componentName, String miName)
    {
        super(mi, componentName, miName);
    }
}
