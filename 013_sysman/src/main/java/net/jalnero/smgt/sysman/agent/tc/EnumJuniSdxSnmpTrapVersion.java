/*
 * Maps JuniSdxSnmpTrapVersion labels v1 and v2c to integer codes and back through MibUtils, and
 * checks raw values with the inherited validate.
 */
package net.jalnero.smgt.sysman.agent.tc;

import net.jalnero.smgt.sysman.infr.MibUtils;

/**
 * Integer->String mappings of the JuniSdxSnmpTrapVersion textual convention.
*/
public class EnumJuniSdxSnmpTrapVersion extends SDXTextConvention {
    
    public  static final int V1                         = MibUtils.getInstance().getInt( enumJuniSdxSnmpTrapVersion, "v1" );
    public  static final int V2C                        = MibUtils.getInstance().getInt( enumJuniSdxSnmpTrapVersion, "v2c" );
    /**
     * Equals whatever code "v1" resolved to at class initialisation.
     */
    public  static final int DEFAULT_TRAP_VERSION       = V1; 

    public static String getLabel(int value){
        return MibUtils.getInstance().getLabel( enumJuniSdxSnmpTrapVersion, value );
    }
    
    public static String getLabel(Integer value) {
        return getLabel (value.intValue());
    }

    public static int getInt(String value){
        return MibUtils.getInstance().getInt( enumJuniSdxSnmpTrapVersion, value );
    }
    
    /**
     * Boxes the result of getInt in a new Integer on each call, so compare results with equals,
     * not ==.
     */
    public static Integer getInteger(String value){
        return new Integer ( getInt (value));
    }
    
    public static boolean validate(long value){
        return validate(enumJuniSdxSnmpTrapVersion,value);
    }
 
}
