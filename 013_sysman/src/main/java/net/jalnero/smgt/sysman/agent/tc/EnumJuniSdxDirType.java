/*
 * Maps the JuniSdxDirType labels primary, backup and none to integer codes and back through
 * MibUtils, under the convention key inherited from SDXTextConvention. All three constants are
 * resolved at class initialisation.
 */
package net.jalnero.smgt.sysman.agent.tc;

import net.jalnero.smgt.sysman.infr.MibUtils;

/**
 * Integer->String mappings of the JuniSdxDirType textual convention.
 *
 */

public class EnumJuniSdxDirType extends SDXTextConvention {

    public static final int PRIMARY                     = MibUtils.getInstance().getInt( enumJuniSdxDirType, "primary" );
    public static final int BACKUP                  	= MibUtils.getInstance().getInt( enumJuniSdxDirType, "backup" );
    public static final int NONE                        = MibUtils.getInstance().getInt( enumJuniSdxDirType, "none" );
 

    public static String getLabel(int value){
        return MibUtils.getInstance().getLabel( enumJuniSdxDirType, value );
    }
    
    public static String getLabel(Integer value){
        return getLabel(value.intValue());
    }
    
    /**
     * Private, so callers outside this class convert labels only through getInteger, which boxes
     * this code.
     */
    private static final int getInt(String value){
        return MibUtils.getInstance().getInt( enumJuniSdxDirType, value );
    }
    
    public static Integer getInteger(String value){
        return new Integer(getInt(value));
    }
}
