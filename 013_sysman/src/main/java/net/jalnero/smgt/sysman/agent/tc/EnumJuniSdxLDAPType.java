/*
 * Maps JuniSdxLDAPType labels to integer codes and back through MibUtils, and checks codes with
 * the inherited validate.
 */
package net.jalnero.smgt.sysman.agent.tc;

import net.jalnero.smgt.sysman.infr.MibUtils;

/**
 * Integer->String mappings of the JuniSdxLDAPType textual convention.
*/
public class EnumJuniSdxLDAPType extends SDXTextConvention {
    
    /**
     * Makes the same MibUtils call that DIRX makes through getInt, with the same key and label
     * "dirx".
     */
    public  static final int DEFAULT_LDAP_TYPE          = MibUtils.getInstance().getInt( enumJuniSdxLDAPType, "dirx" );


    /**
     * Calling the static getInt during field initialisation works because it reads only MibUtils
     * and the inherited key, not any field declared later in this class.
     */
    public  static final int  DIRX                       = getInt("dirx");
    public  static final int  OLDAP                      = getInt("oldap");
    public  static final int  IPLANET                    = getInt("iPlanet");
    public  static final int  OTHER                      = getInt("other");

    public static String getLabel(int value){
        return MibUtils.getInstance().getLabel( enumJuniSdxLDAPType, value );
    }
    
    public static String getLabel(Integer value) {
        return getLabel (value.intValue());
    }

    public static int getInt(String value){
        return MibUtils.getInstance().getInt( enumJuniSdxLDAPType, value );
    }
    
    public static Integer getInteger(String value){
        return new Integer ( getInt (value));
    }
    
    public static boolean validate(long value){
        return validate(enumJuniSdxLDAPType,value);
    }
 
}
