/*
 * Defines four functional-area constants registered in MetaInfo; Undefined sits at 100 while the
 * others run 200 to 220, so getByHighestValue returns SOR_MODULE and getByUserLabel takes
 * underscored labels such as "Object_Model".
 */
package net.jalnero.smgt.common.jenum;

public class SdxFunctionalAreaEnum extends JEnum
{
    public static final EnumInfo MetaInfo = new EnumInfo();

    public static final SdxFunctionalAreaEnum UNDEFINED_AREA = 
        new SdxFunctionalAreaEnum("Undefined", 100);
    public static final SdxFunctionalAreaEnum DATALAYER_MODULE = 
        new SdxFunctionalAreaEnum("Data_Layer", 200);
    public static final SdxFunctionalAreaEnum OM_MODULE = 
        new SdxFunctionalAreaEnum("Object_Model", 210);
    public static final SdxFunctionalAreaEnum SOR_MODULE = 
        new SdxFunctionalAreaEnum("Shared_Object_Repository", 220);

    private SdxFunctionalAreaEnum(String name, int value)
    {
        super(name, value, MetaInfo);
    }
}
