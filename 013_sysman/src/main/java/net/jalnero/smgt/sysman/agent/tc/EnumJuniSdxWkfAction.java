/*
 * Resolves the workflow action labels to numbers at class load and checks a raw number against the
 * workflow action syntax; validate accepts any number that syntax lists, not only these three.
 */
package net.jalnero.smgt.sysman.agent.tc;

import net.jalnero.smgt.sysman.infr.MibUtils;

public class EnumJuniSdxWkfAction extends SDXTextConvention {
	public static final int RECONFIGURE_ENGINE		= MibUtils.getInstance().getInt(enumJuniSdxWkfAction, "reconfigureEngine");
	public static final int RECONFIGURE_ADAPTOR		= MibUtils.getInstance().getInt(enumJuniSdxWkfAction, "reconfigureAdaptor");
	public static final int RELOAD_WORKFLOW			= MibUtils.getInstance().getInt(enumJuniSdxWkfAction, "reloadWorkflow");
	
	public static boolean validate(long value) {
		return validate(enumJuniSdxWkfAction, value);
	}
}

;
