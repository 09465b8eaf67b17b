/*
 * Resolves the four severity labels to numbers at class load from the severity syntax the
 * superclass loads first, and converts labels and numbers either way. DEFAULT_TRAP_SEVERITY copies
 * INFORMATION, which works because INFORMATION is declared, and therefore initialized, above it.
 */
package net.jalnero.smgt.sysman.agent.tc;

import net.jalnero.smgt.sysman.infr.MibUtils;

public class EnumJuniSdxTrapSeverity extends SDXTextConvention {
    public static final int MINOR = getInt("minor");
    public static final int MAJOR = getInt("major");
    public static final int CRITICAL = getInt("critical");
    public static final int INFORMATION = getInt("information");
    public final static int DEFAULT_TRAP_SEVERITY = EnumJuniSdxTrapSeverity.INFORMATION;

    public static String getLabel(int value) {
        return MibUtils.getInstance().getLabel(enumJuniSdxTrapSeverity, value);
    }

    public static String getLabel(Integer value) {
        return getLabel(value.intValue());
    }

    public static int getInt(String value) {
        return MibUtils.getInstance().getInt(enumJuniSdxTrapSeverity, value);
    }

    public static Integer getInteger(String value) {
        return new Integer(getInt(value));
    }

    public static boolean validate(long value) {
        return validate(enumJuniSdxTrapSeverity, value);
    }
}

;
