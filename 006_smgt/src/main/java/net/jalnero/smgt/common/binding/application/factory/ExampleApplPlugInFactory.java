/*
 * Plug-in factory that chooses a branch by object class. It compares the numeric enum value first
 * against NETWORK and then against DEVICE, and any other class passes through both branches.
 */
package net.jalnero.smgt.common.binding.application.factory;

import net.jalnero.smgt.common.binding.api.ApplicationLayerContainer;
import net.jalnero.smgt.common.binding.api.PlugInFactory;
import net.jalnero.smgt.common.jenum.ObjectClassEnum;

public class ExampleApplPlugInFactory implements PlugInFactory {
    public ApplicationLayerContainer createApplicationLayerContainer(ObjectClassEnum theClassType, String strTheName) {
		ApplicationLayerContainer theApplContainer = null;
		
		// The comparison uses the getValue() numbers, not enum identity.
		if (theClassType.getValue() == ObjectClassEnum.NETWORK.getValue()) {
			// create example Network Application Layer Object
		}
		else if (theClassType.getValue() == ObjectClassEnum.DEVICE.getValue()) {
			// create example Device Application Layer Object
		}
		
		return theApplContainer;
    }
}
