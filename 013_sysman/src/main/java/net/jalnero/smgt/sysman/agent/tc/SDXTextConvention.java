/*
 * Loads, once and in a static initializer, the enumerated syntaxes the subclasses share from one
 * MIB module through MibUtils, and checks a number against any one of them. Java initializes a
 * superclass before its subclass, so these fields are set before a subclass's static constants
 * look labels up in them. The three log writers share the name MibReader at levels 10, 20 and 50,
 * and subclasses log their own conversion errors through error.
 */
package net.jalnero.smgt.sysman.agent.tc;

import java.util.ArrayList;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sysman.infr.MibException;
import net.jalnero.smgt.sysman.infr.MibUtils;

import pt.ipb.marser.Enum;
import pt.ipb.marser.Syntax;

public class SDXTextConvention {
    protected static LogWriter debug = LogWriter.getLogWriter("MibReader",
            (byte) 10);
    protected static LogWriter info = LogWriter.getLogWriter("MibReader",
            (byte) 20);
    protected static LogWriter error = LogWriter.getLogWriter("MibReader",
            (byte) 50);
    public static final String revisionHeader ="";
            
    protected static Syntax enumJuniSdxTrapID;
    protected static Syntax enumJuniSdxTrapAction;
    protected static Syntax enumJuniSdxTrapSeverity;
    protected static Syntax enumJuniSdxCompApplicationType;
    protected static Syntax enumJuniSdxOperStatus;
    protected static Syntax enumJuniSdxAdminStatus;
    protected static Syntax enumJuniSdxSnmpTrapVersion;
    protected static Syntax enumJuniSdxLDAPType;
    protected static Syntax enumJuniSdxPollingInterval;
    protected static Syntax enumJuniSdxDirType;
    protected static Syntax enumJuniSdxWkfAdminStatus;
    protected static Syntax enumJuniSdxWkfAction;
    protected static Syntax enumTruthValue;
    protected static Syntax enumJuniSdxLicApplType;
    protected static Syntax enumJuniSdxLicApplId;
    //JDB
    protected static Syntax enumJuniSdxJdbDirectoryMode;
    protected static Syntax enumJuniSdxJdbNeighborRole;
    static {
        try {
            
			// Lookups run in order, so a MibException from one jumps to the catch and leaves that
			// field and every field assigned after it null, while the earlier ones keep their
			// syntax; validate on a null syntax then throws NullPointerException.
			enumJuniSdxTrapID = MibUtils.getInstance().getTC(
	                    "Juniper-SDX-TC-MIB", "JuniSdxTrapID").getSyntax();
			enumJuniSdxTrapAction = MibUtils.getInstance().getTC(
                    "Juniper-SDX-TC-MIB", "JuniSdxTrapAction").getSyntax();
			enumJuniSdxTrapSeverity = MibUtils.getInstance().getTC(
                    "Juniper-SDX-TC-MIB", "JuniSdxTrapSeverity").getSyntax();
			enumJuniSdxDirType = MibUtils.getInstance().getTC(
                    "Juniper-SDX-TC-MIB", "JuniSdxDesDirectoryType").getSyntax();
	            enumJuniSdxCompApplicationType = MibUtils.getInstance().getTC(
	                    "Juniper-SDX-TC-MIB", "JuniSdxCompApplicationType").getSyntax();
            enumJuniSdxOperStatus = MibUtils.getInstance().getTC(
                    "Juniper-SDX-TC-MIB", "JuniSdxOperStatus").getSyntax();
            enumJuniSdxAdminStatus = MibUtils.getInstance().getTC(
                    "Juniper-SDX-TC-MIB", "JuniSdxAdminStatus").getSyntax();
            enumJuniSdxSnmpTrapVersion = MibUtils.getInstance().getTC(
                    "Juniper-SDX-TC-MIB", "JuniSdxSnmpTrapVersion").getSyntax();
            enumJuniSdxLDAPType = MibUtils.getInstance().getTC(
                    "Juniper-SDX-TC-MIB", "JuniSdxLDAPType").getSyntax();
            enumJuniSdxPollingInterval = MibUtils.getInstance().getTC(
                    "Juniper-SDX-TC-MIB", "JuniSdxPollingInterval").getSyntax();
            enumJuniSdxWkfAction = MibUtils.getInstance().getTC(
                    "Juniper-SDX-TC-MIB", "JuniSdxWorkflowAction").getSyntax();
            enumJuniSdxWkfAdminStatus = MibUtils.getInstance().getTC(
                    "Juniper-SDX-TC-MIB", "JuniSdxWorkflowAdminStatus").getSyntax();
            enumJuniSdxLicApplType = MibUtils.getInstance().getTC(
                    "Juniper-SDX-TC-MIB", "JuniSdxLicApplType").getSyntax();
            enumJuniSdxLicApplId = MibUtils.getInstance().getTC(
                    "Juniper-SDX-TC-MIB", "JuniSdxLicApplId").getSyntax();
            //JDB
            enumJuniSdxJdbDirectoryMode = MibUtils.getInstance().getTC(
                    "Juniper-SDX-TC-MIB", "JuniSdxJdbDirectoryMode").getSyntax();
            enumJuniSdxJdbNeighborRole = MibUtils.getInstance().getTC(
                    "Juniper-SDX-TC-MIB", "JuniSdxJdbNeighborRole").getSyntax();
            
        } catch (MibException ex) {
            // The error is logged and printed but not rethrown, so class initialization still
            // completes and callers cannot tell from here which syntaxes loaded.
            error.println("Error loading MIBs: " + ex);
            ex.printStackTrace();
        }
    }

    private static String trapsEnterpriseOid = null;

    /**
     * For an enumerated syntax, a value is valid only when some entry has that number. A
     * syntax with neither enum nor constraint throws UnsupportedOperationException.
     */
    protected static boolean validate(Syntax stx, long value) {
        // The enum is checked first, so a syntax with both an enum and a constraint is judged by
        // its enum alone.
        if (stx.getEnum() != null) {
            ArrayList list = stx.getEnum().getEnumlList();
            // A non-numeric entry number throws NumberFormatException.
            for (int i = 0; i < list.size(); i++) {
                // Entries are scanned in order and the first match returns; with entries numbered
                // 1, 2 and 3, the value 2 returns true and 4 returns false after the loop.
                if (Long.parseLong(((Enum.Entry) list.get(i)).getNumber()) == value) {
                    return true;
                }
            }
            return false;
        } else if (stx.getConstraint() != null) {
            // Reached only when there is no enum; the value is boxed as a Long for the
            // constraint's own check.
            return stx.getConstraint().validate(new Long(value));
        } else {
            throw new UnsupportedOperationException("Cannot validate value " +
                value + " for syntax " + stx.toString());
        }
    }
}
