/*
 * Binds the license-client row to the license-client management interface. A static block maps
 * each MIB column to a getter name on that interface through extractMIMembers, which miget then
 * uses. The SAE index is fixed at 0, while the application id index is read from the interface's
 * "id" value. The two time columns are scaled to TimeTicks, and a lease-consumed percentage is
 * derived from them.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.agent.MibTrace;
import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniSdxLicClientEntryImpl extends JuniSdxLicClientEntry {
    private static Map miGettersMap;
    static Class licenseClientMIClass;

    static
    {
        miGettersMap = null;
        miGettersMap = new HashMap();
        // The application id is mapped here because its getter is not overridden, so the second
        // index of the row OID comes from the interface value.
        String[][] mibVar2MIGetter = {
            {"juniSdxLicClientApplId", "id"},
            {"juniSdxLicClientApplType", "type"},
            {"juniSdxLicClientServer", "server"},
            {"juniSdxLicClientStatus", "status"},
            {"juniSdxLicClientRequests", "requests"},
            {"juniSdxLicClientRequestsDenied", "requestsDenied"},
            {"juniSdxLicClientLicenses", "licenses"},
            {"juniSdxLicClientLastRequestTime", "lastRequestTime"},
            {"juniSdxLicClientLeaseExpireTime", "leaseExpireTime"}
        };
        Class clazz = licenseClientMIClass;
        if (clazz == null)
        {
            // Loads the array class by binary name and takes its component type, LicenseClientMI
            // itself.
            licenseClientMIClass = clazz = classForName("[Lnet.jalnero.smgt.sysman.mi.LicenseClientMI;", false);
        }
        extractMIMembers(clazz, miGettersMap, mibVar2MIGetter);
    }

    public Map getMIGettersMap()
    {
        return miGettersMap;
    }

    public String getMIName()
    {
        Class clazz = licenseClientMIClass;
        if (clazz == null)
        {
            licenseClientMIClass = clazz = classForName("[Lnet.jalnero.smgt.sysman.mi.LicenseClientMI;", false);
        }
        return clazz.getName();
    }
    
    /**
     * The SAE index is always 0, and the overriding getter returns this field rather than querying
     * the interface.
     */
    public void init_juniSdxSaeIndex() {
        juniSdxSaeIndex = 0;
    }

    public int get_juniSdxSaeIndex() {
        return this.juniSdxSaeIndex;
    }


    /**
     * Left empty because the application id index is read through miget via the "id" mapping, not
     * from the field.
     */
    public void init_juniSdxLicClientApplId() {
    }

    public long get_juniSdxLicClientLastRequestTime()
    {
        long lastRequestTimeSeconds = super.get_juniSdxLicClientLastRequestTime();
        // Seconds times 100 gives TimeTicks, e.g. 12 s becomes 1200.
        return lastRequestTimeSeconds * 100;
    }

    public long get_juniSdxLicClientLeaseExpireTime()
    {
        long leaseExpireTimeSeconds = super.get_juniSdxLicClientLeaseExpireTime();
        return leaseExpireTimeSeconds * 100;
    }
    
    /**
     * Computes lastRequestTime / (lastRequestTime + leaseExpireTime) * 100 and rounds it. Both
     * values are already scaled by 100, so the ratio is unchanged; e.g. 3000 and 1000 give 3000 /
     * 4000 = 75. A sum of zero or less yields 0, which avoids dividing by zero.
     */
    public long getPercentageLeaseConsumed() {
        long percentage = 0;
        double lrt = get_juniSdxLicClientLastRequestTime();
        double let = get_juniSdxLicClientLeaseExpireTime();
        double leaseLength = let + lrt;
        if (leaseLength > 0) {
            double percentageConv = (lrt / leaseLength) * 100;
            percentage = Math.round(percentageConv);
        } else {
            percentage = 0;
        }

        if (MibTrace.debug.isActive()) {
            // Logs the result only when MIB debug tracing is active, so the string is not built
            // otherwise.
            debug("" + percentage);
        }
        return percentage;
    }
    
    /**
     * Same loader as in the license-application row: a missing class becomes NoClassDefFoundError
     * carrying the ClassNotFoundException as its cause.
     */
    static Class classForName(String className, boolean asSelf) {
        try {
            Class clazz = Class.forName(className);
            return (asSelf) ? clazz : clazz.getComponentType();
        }
        catch (ClassNotFoundException cnfe) {
            NoClassDefFoundError ndfe = new NoClassDefFoundError();
            throw (NoClassDefFoundError)ndfe.initCause(cnfe);
        }
    }
    
    
    public JuniSdxLicClientEntryImpl(ManagementInterface mi, String componentName, String miName) {
        
        super(mi, componentName, miName);
    }
    
}
