/*
 * Builds, on first use of the class, a lookup from each MI name to its GroupDefinition, from a
 * fixed table of thirty rows of MI name, group name and single-row flag. The agent walks
 * getGroups() to register every table and calls getGroupDefByMiName() to find the group of a
 * registered MI. Only the static block writes the map.
 */
package net.jalnero.smgt.sysman.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The MIB groups of the agent by the MI names that components register (ManagementInterface
 * getClassName()).
 */
public class PredefinedGroups
{
    /**
     * Raw map from MI name string to GroupDefinition, filled only during class initialization, so
     * any thread that uses the class afterwards sees it complete.
     */
    private static final Map groups = new HashMap();

    static
    {
        // The group column becomes class names through GroupDefinition: "JuniAcp" gives the
        // mibimpl classes JuniAcpEntryImpl and JuniAcpTable. Those classes are loaded only when
        // getTable() runs, so a misspelt group fails there and not here.
        String[][] defs = {
            /* MI name, group, single row */
            { "Comp", "JuniSdxComp", "false" },
            { "Des", "JuniSdxDes", "false" },
            { "Ssp", "JuniSdxSae", "true" },
            { "DataManager", "JuniSdxSaeDataMgr", "true" },
            { "ServiceManager", "JuniSdxSaeService", "true" },
            { "AccRadiusPeer", "JuniSdxSaeAccRadiusPeer", "false" },
            { "AuthRadiusPeer", "JuniSdxSaeAuthRadiusPeer", "false" },
            { "PolicyDecisionPoint", "JuniSdxPDP", "true" },
            { "PolicyEngine", "JuniSdxPEn", "true" },
            { "SharedObjectRepository", "JuniSdxSOR", "true" },
            { "SDXLicenseClient", "JuniSdxLicClient", "false" },
            { "LicenseServer", "JuniSdxLicAppl", "true" },
            { "Redirector", "JuniSdxRedirector", "true" },
            { "RouterDriver", "JuniSaeRouter", "false" },
            { "RouterCommon", "JuniSaeRouterCommon", "false" },
            { "NicHost", "JuniNicHost", "true" },
            { "NicAgent", "JuniNicAgent", "false" },
            { "NicResolver", "JuniNicReslv", "false" },
            { "Acp", "JuniAcp", "true" },
            { "AcpDataManager", "JuniAcpDataMgr", "true" },
            { "AcpVirtualRouter", "JuniAcpVirtualRouter", "false" },
            { "Jps", "JuniJps", "true" },
            { "JpsAMInterface", "JuniJpsAm", "true" },
            { "JpsAMCops", "JuniJpsAmConn", "false" },
            { "JpsCMTSInterface", "JuniJpsCmts", "true" },
            { "JpsCMTSCops", "JuniJpsCmtsConn", "false" },
            { "JpsCMTSLocator", "JuniJpsCmtsLoc", "true" },
            { "JpsMessageFlow", "JuniJpsMsgFlow", "false" },
            { "JpsMessageHandler", "JuniJpsMsgHandler", "true" },
            { "JpsRKSInterface", "JuniJpsRks", "true" },
        };
        for (int i = 0; i < defs.length; i++)
        {
            // Boolean.valueOf gives true only for "true" in any case, so any other flag text reads
            // as false. A repeated MI name would replace the earlier row.
            groups.put(defs[i][0], new GroupDefinition(defs[i][0], defs[i][1],
                    Boolean.valueOf(defs[i][2]).booleanValue()));
        }
    }

    /** All groups, for the agent to register their tables. */
    public static Collection getGroups()
    {
        // A live view of the map's values, in no fixed order.
        return groups.values();
    }

    /** The group of an MI name, or null when no group shows that MI. */
    public static GroupDefinition getGroupDefByMiName(String miName)
    {
        return (GroupDefinition) groups.get(miName);
    }
}
