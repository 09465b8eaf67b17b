/*
 * Interface for building an application-layer container from an object class and a name.
 */
package net.jalnero.smgt.common.binding.api;

import net.jalnero.smgt.common.jenum.ObjectClassEnum;

public interface PlugInFactory {
    public ApplicationLayerContainer createApplicationLayerContainer(ObjectClassEnum theClassType, String theName);
}
