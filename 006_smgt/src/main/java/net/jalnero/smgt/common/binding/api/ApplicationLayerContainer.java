/*
 * Interface for a tree node that holds child containers and a list of attributes.
 */
package net.jalnero.smgt.common.binding.api;

import java.util.List;

public interface ApplicationLayerContainer {
	public void addContainer( ApplicationLayerContainer applicationLayerContainer );
	public List getContainerList();
	public void setAttributeList( List listAttributes );
	public List getAttributeList();
}
