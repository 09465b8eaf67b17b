/*
 * Builds an XML request element whose tag is fixed by init and whose children carry the filter
 * values for clearing a service flow table. Each of the eight filter strings becomes one child
 * element only when it is non-empty, so an empty string means no filter for that field. As a
 * ConfigElementSource, callers reach it through toXml and getTag.
 */
package net.jalnero.smgt.sae.router.junos;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClearServiceFlowTableRequest
		implements ConfigElementSource {

	private String 	sourcePrefix;
	private String 	destinationPrefix;
	private String 	sourcePort;
	private String 	destinationPort;
	private String 	protocol;
	private String	applicationProtocol;
	private String 	serviceSet;
	private String 	interfaceName;
	private String	tag;
		
	public String
	getTag() { return tag; }
	
	public Element
	toXml(Document doc) {
		return buildXmlFragment(doc);
	}
		
	
	private Element
	buildXmlFragment(Document doc) {
		// The returned root is named by tag, and the children are appended in a fixed order:
		// source prefix, destination prefix, the two ports, the two protocols, service set, then
		// interface. With only serviceSet set, the result has a single service-set child.
		Element e, pathNode = doc.createElement(tag);
		
		// Every field must be non-null here, since equals is called on each one; the full
		// constructor copies its arguments without checking them.
		if (!sourcePrefix.equals("")) {
			e = doc.createElement("source-prefix");
			e.appendChild(doc.createTextNode(sourcePrefix));
			pathNode.appendChild(e);
		}
		if (!destinationPrefix.equals("")) {
			e = doc.createElement("destination-prefix");
			e.appendChild(doc.createTextNode(destinationPrefix));
			pathNode.appendChild(e);
		}
		if (!sourcePort.equals("")) {
			e = doc.createElement("source-port");
			e.appendChild(doc.createTextNode(sourcePort));
			pathNode.appendChild(e);
		}
		if (!destinationPort.equals("")) {
			e = doc.createElement("destination-port");
			e.appendChild(doc.createTextNode(destinationPort));
			pathNode.appendChild(e);
		}
		if (!protocol.equals("")) {
			e = doc.createElement("protocol");
			e.appendChild(doc.createTextNode(protocol));
			pathNode.appendChild(e);
		}
		if (!applicationProtocol.equals("")) {
			e = doc.createElement("application-protocol");
			e.appendChild(doc.createTextNode(applicationProtocol));
			pathNode.appendChild(e);
		}
		if (!serviceSet.equals("")) {
			e = doc.createElement("service-set");
			e.appendChild(doc.createTextNode(serviceSet));
			pathNode.appendChild(e);
		}
		if (!interfaceName.equals("")) {
			e = doc.createElement("interface");
			e.appendChild(doc.createTextNode(interfaceName));
			pathNode.appendChild(e);
		}
		return pathNode;
	}
	
	private final void
	init() {
		sourcePrefix = "";
		destinationPrefix = "";
		sourcePort = "";
		destinationPort = "";
		protocol = "";
		applicationProtocol = "";
		serviceSet = "";
		interfaceName = "";
		tag = "clear-service-sfw-flow-table-information";
	}
	
	public ClearServiceFlowTableRequest(
			String sourcePrefix,
			String destinationPrefix,
			String sourcePort,
			String destinationPort,
			String protocol,
			String applicationProtocol,
			String serviceSet,
			String interfaceName) {
	
		// init runs first so that the one-argument constructor leaves the seven other filters as
		// empty strings, and they are then left out of the XML.
		init();
		
		this.sourcePrefix = sourcePrefix;
		this.destinationPrefix = destinationPrefix;
		this.sourcePort = sourcePort;
		this.destinationPort = destinationPort;
		this.protocol = protocol;
		this.applicationProtocol = applicationProtocol;
		this.serviceSet = serviceSet;
		this.interfaceName = interfaceName;
	}
	
	public ClearServiceFlowTableRequest(String serviceSet) {
		
		init();
		
		this.serviceSet = serviceSet;
	}
}
