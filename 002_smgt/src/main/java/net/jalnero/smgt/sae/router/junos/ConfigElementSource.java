package net.jalnero.smgt.sae.router.junos;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The returned element may be a wrapper path; decorators locate the configured object in it by
 * getTag.
 */
public interface ConfigElementSource {
	//	top level tag of the configured object
	public String getTag();
	//	pathNode could point to the object being configured,
	//	or an empty place holder node
	public Element toXml(Document doc);
}
