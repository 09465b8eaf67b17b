/*
 * Binds the license-application row to the license-server management interface. A static block
 * maps each MIB column name to a getter name on that interface class through extractMIMembers, and
 * the row answers miget lookups through that map. It also fixes the row index at 0 and converts
 * the uptime to TimeTicks.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniSdxLicApplEntryImpl extends JuniSdxLicApplEntry {
    private static Map miGettersMap;
    static Class licenseServerMIClass;

    static
    {
        miGettersMap = null;
        miGettersMap = new HashMap();
        // Pairs of MIB variable name and interface getter name; the index column is absent because
        // the index comes from the local field instead.
        String[][] mibVar2MIGetter = {
            {"juniSdxLicApplUptime", "upTime"},
            {"juniSdxLicApplId", "id"},
            {"juniSdxLicApplType", "type"},
            {"juniSdxLicApplUsedLicenses", "usedLicenses"},
            {"juniSdxLicApplAvailableLicenses", "availableLicenses"},
            {"juniSdxLicApplRequests", "requests"},
            {"juniSdxLicApplRejectedRequests", "rejectedRequests"}
        };
        Class clazz = licenseServerMIClass;
        if (clazz == null)
        {
            // Loads the array class by its binary name and, with asSelf false, takes its component
            // type, which is the LicenseServerMI class itself.
            licenseServerMIClass = clazz = classForName("[Lnet.jalnero.smgt.sysman.mi.LicenseServerMI;", false);
        }
        extractMIMembers(clazz, miGettersMap, mibVar2MIGetter);
    }

    public Map getMIGettersMap()
    {
        return miGettersMap;
    }

    public String getMIName()
    {
        Class clazz = licenseServerMIClass;
        if (clazz == null)
        {
            licenseServerMIClass = clazz = classForName("[Lnet.jalnero.smgt.sysman.mi.LicenseServerMI;", false);
        }
        // Returns the fully qualified name of the interface class cached in the static field.
        return clazz.getName();
    }

    public long get_juniSdxLicApplUptime()
    {
        long upTimeSeconds = super.get_juniSdxLicApplUptime();
        // Converts seconds to hundredths of a second for TimeTicks, e.g. an uptime of 90 s becomes
        // 9000.
        return upTimeSeconds * 100;
    }

    public void init_juniSdxLicApplIndex() {
        // The index is fixed at 0, and the getter below returns this field, so the row OID suffix
        // is always ".0".
        juniSdxLicApplIndex = 0;
    }

    public int get_juniSdxLicApplIndex() {
        return this.juniSdxLicApplIndex;
    }

    
    /**
     * A missing class surfaces as NoClassDefFoundError with the original ClassNotFoundException as
     * its cause, which makes the static initializer fail.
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
    

    public JuniSdxLicApplEntryImpl(ManagementInterface mi, String componentName, String miName) {
        
        super(mi, componentName, miName);
    }
    
}
