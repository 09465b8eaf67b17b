/*
 * Defines a closed set of three XML externalization styles as JEnum constants, each pairing a
 * display name with an integer value (200, 210 or 220) and passing the shared MetaInfo to JEnum.
 */
package net.jalnero.smgt.datalayer;

import net.jalnero.smgt.common.jenum.EnumInfo;
import net.jalnero.smgt.common.jenum.JEnum;

/**
 * This is an enumeration to represent style to be used in XML Externalization
 * of the data.
 *
 */
public class XmlExternalizationStyle extends JEnum {
	
	/**
	 * Must stay above the constants, because static fields initialize in textual order and each
	 * constructor passes MetaInfo; placed after them, it would still be null.
	 */
	public static final EnumInfo MetaInfo = new EnumInfo();

	public static final XmlExternalizationStyle DEFAULT_SMGTOBJECT_EXT =
			new XmlExternalizationStyle("Default SmgtObject",
										200);

	public static final XmlExternalizationStyle TAG_AWARE_EXT =
			new XmlExternalizationStyle("Tag Aware Externalization",
										210);

	public static final XmlExternalizationStyle IN_MEMORY_OBJECT_EXT =
			new XmlExternalizationStyle("In Memory Object Externalization",
										220);
	
    /**
     * Private, so these three constants are the only instances.
     */
    private XmlExternalizationStyle(String name, int value)
    {
        super(name, value, MetaInfo);
    }
}
