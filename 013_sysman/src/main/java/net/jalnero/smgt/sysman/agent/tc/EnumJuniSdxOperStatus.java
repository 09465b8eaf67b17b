/*
 * Maps JuniSdxOperStatus labels enabled, disabled and suspended to integer codes and back through
 * MibUtils, under the convention key inherited from SDXTextConvention. It also checks raw values
 * with the inherited validate.
 */
package net.jalnero.smgt.sysman.agent.tc;

import net.jalnero.smgt.sysman.infr.MibUtils;

/**
 * Integer->String mappings of the JuniSdxOperStatus textual convention.
*/
public class EnumJuniSdxOperStatus extends SDXTextConvention {
    
    public  static final int ENABLED                    = MibUtils.getInstance().getInt( enumJuniSdxOperStatus, "enabled" );
    public  static final int DISABLED                   = MibUtils.getInstance().getInt( enumJuniSdxOperStatus, "disabled" );
    public  static final int SUSPENDED                  = MibUtils.getInstance().getInt( enumJuniSdxOperStatus, "suspended" );
    /**
     * Takes the code resolved for DISABLED at class initialisation, so the default is whatever
     * "disabled" maps to.
     */
    public  static final int DEFAULT_COMP_OPERATING_STATUS = DISABLED; 

    public static String getLabel(int value){
        return MibUtils.getInstance().getLabel( enumJuniSdxOperStatus, value );
    }
    
    public static String getLabel(Integer value) {
        return getLabel (value.intValue());
    }

    public static int getInt(String value){
        return MibUtils.getInstance().getInt( enumJuniSdxOperStatus, value );
    }
    
    public static Integer getInteger(String value){
        return new Integer ( getInt (value));
    }
    
    /**
     * Delegates to the inherited two-argument validate, passing this convention's key and the
     * value.
     */
    public static boolean validate(long value){
        return validate(enumJuniSdxOperStatus,value);
    }
 
}
