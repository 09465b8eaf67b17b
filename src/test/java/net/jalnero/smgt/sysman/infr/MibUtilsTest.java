/*
 * Tests the MibUtils singleton on its text conventions: translating labels to numbers and back,
 * validating enumerations and ranges, and throwing MibException for unknown names.
 */
package net.jalnero.smgt.sysman.infr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxPollingInterval;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxTrapSeverity;

import org.junit.Test;

/**
 * The text conventions read from the MIB modules on the class path (mib/).
 */
public class MibUtilsTest {

    @Test(timeout = 10000)
    public void labelsValuesAndRanges() throws Exception {
        MibUtils mib = MibUtils.getInstance();
        int critical = mib.getTrapSeverity("critical");
        assertEquals("critical", mib.getTrapSeverityLabel(critical));
        // The number the MIB gives critical must equal the EnumJuniSdxTrapSeverity constant.
        assertEquals(critical, EnumJuniSdxTrapSeverity.CRITICAL);
        assertEquals(1, mib.translateTCLabel(MibUtils.SNMPV2TC, "RowStatus", "active"));
        // enumerations validate only their defined numbers, ranges by their bounds
        assertTrue(mib.validate(MibUtils.SDXTC, "JuniSdxTrapSeverity", critical));
        // Invalid unless some label has the number critical + 1.
        assertFalse(mib.validate(MibUtils.SDXTC, "JuniSdxTrapSeverity", critical + 1));
        assertTrue(EnumJuniSdxPollingInterval.validate(EnumJuniSdxPollingInterval.DEFAULT_POLLING_INTERVAL));
        // Polling intervals are checked against their defined values; 5 is rejected.
        assertFalse(EnumJuniSdxPollingInterval.validate(5));
        try {
            // Unknown names throw MibException; reaching fail means nothing was thrown.
            mib.getTrapId("noSuchTrap");
            fail("unknown label");
        } catch (MibException expected) {
        }
        try {
            mib.getTC(MibUtils.SDXTC, "NoSuchTC");
            fail("unknown text convention");
        } catch (MibException expected) {
        }
    }
}
