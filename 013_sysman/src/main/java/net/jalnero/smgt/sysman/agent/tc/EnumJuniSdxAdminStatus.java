/*
 * Maps the JuniSdxAdminStatus labels enable, disable and none to their integer codes and back,
 * reading both directions from MibUtils under the convention key inherited from SDXTextConvention.
 * The constants are resolved once, when the class is initialised, so later lookups and the default
 * reuse those values.
 */
package net.jalnero.smgt.sysman.agent.tc;

import net.jalnero.smgt.sysman.infr.MibUtils;

/**
 * Integer->String mappings of the JuniSdxAdminStatus textual convention.
*/
public class EnumJuniSdxAdminStatus extends SDXTextConvention {
    
    public  static final int ENABLE                     = MibUtils.getInstance().getInt( enumJuniSdxAdminStatus, "enable" );
    public  static final int DISABLE                    = MibUtils.getInstance().getInt( enumJuniSdxAdminStatus, "disable" );
    public  static final int NONE                       = MibUtils.getInstance().getInt( enumJuniSdxAdminStatus, "none" );
    /**
     * Copies the code already resolved for NONE, so it equals whatever "none" mapped to.
     */
    public  static final int DEFAULT_COMP_ADMIN_STATUS                    = NONE; 
    

    public static String getLabel(int value){
        return MibUtils.getInstance().getLabel( enumJuniSdxAdminStatus, value );
    }
    
    /**
     * Unboxes its argument, so a null Integer throws NullPointerException.
     */
    public static String getLabel(Integer value) {
        return getLabel (value.intValue());
    }

    public static int getInt(String value){
        return MibUtils.getInstance().getInt( enumJuniSdxAdminStatus, value );
    }
    
    public static Integer getInteger(String value){
        return new Integer ( getInt (value));
    }
    
    public static boolean validate(long value){
        return validate(enumJuniSdxAdminStatus,value);
    }

}
