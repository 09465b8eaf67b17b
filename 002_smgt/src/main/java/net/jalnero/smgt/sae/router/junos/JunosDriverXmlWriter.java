/*
 * Renders a router driver's status as an XML element tree through a CliXMLHelper. Both driverToXml
 * variants delegate to populateDriverElement. That method either makes the driver element the
 * document root or appends it under a given parent, then adds children according to style. Detail
 * adds each available field and counter, brief adds only the router name, and any other style,
 * including null, leaves the element empty.
 */
package net.jalnero.smgt.sae.router.junos;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.sae.router.junos.state.StateSynchronizer;
import net.jalnero.smgt.sae.router.junos.state.StateSynchronizerXml;
import net.jalnero.smgt.sae.router.junos.state.TransactionManager;
import net.jalnero.smgt.sae.router.junos.state.TransactionXml;

import org.w3c.dom.Element;

/**
 * This class formats Junos Driver and its associates into XML
 * 
 */
public class JunosDriverXmlWriter {		
	/**
	 * Returns the serialized text of a new document whose root is the driver element.
	 */
	public static String driverToXml(JunosRouterDriver driver, String style){
		CliXMLHelper myHelper = new CliXMLHelper();
		JunosDriverXmlWriter.populateDriverElement(driver, myHelper, null, style);
		return myHelper.toXML();
	}
	
	/**
	 * @param myHelper if myHelper is null, create a new helper. 
	 * @return the helper with populated output
	 */
	public static CliXMLHelper driverToXml(JunosRouterDriver driver, String style, CliXMLHelper myHelper) {
		// A new helper gets the driver element as its root. An existing helper gets it nested
		// under its current root, so several drivers can share one document.
		if (myHelper == null) {
			myHelper = new CliXMLHelper();
			JunosDriverXmlWriter.populateDriverElement(driver, myHelper, null, style);
		} else {	
			JunosDriverXmlWriter.populateDriverElement(driver, myHelper, myHelper.getRoot(), style);
		}
		return myHelper;	
	}
		
	/**
	 * @param myHelper not nullable
	 */
	public static Element populateDriverElement(JunosRouterDriver driver, CliXMLHelper myHelper, Element driverTag, String style) {
		Element root = null;
		// Only a root driver element gets the sdx namespace declaration and the style attribute; a
		// nested one carries neither.
		if(driverTag == null) {
			myHelper.setRoot("junos-router-driver");
			root = myHelper.getRoot();
			root.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
			if(style != null) {
				root.setAttribute("sdx:style", style);
			}
		} else {
			root = myHelper.createElementNS("junos-router-driver");
			driverTag.appendChild(root);
		}
		
		//add transaction manager
		TransactionManager tMgr;
		// Children appear in the order of these blocks, not grouped by kind, so reordering the
		// blocks changes the output.
		if ("detail".equals(style)) {
			tMgr = driver.getTransactionManager();
			// The transaction section is skipped when the driver has no transaction manager.
			if (tMgr != null && tMgr instanceof TransactionManager) {
				root.appendChild(TransactionXml.appendTransactionElement(driver.getTransactionManager(), myHelper, root, style));
			}
		}
		
		//add RouterType
		if ("detail".equals(style) && driver.getRouterType() != null) {
			// String fields are written only when non-null, so a missing value omits the element
			// instead of producing an empty one.
			root.appendChild(myHelper.createElement("router-type", driver.getRouterType()));
		}
		
		//add StartTime
		if ("detail".equals(style) && driver.getStartTime() != null) {
			root.appendChild(myHelper.createElement("start-time", driver.getStartTime().toString()));
		}
		
		//add Job queue size
		if("detail".equals(style)) {
			// Counters are always written in detail mode, even when zero, as decimal text.
			root.appendChild(myHelper.createElement("job-queue-size", Integer.toString(driver.getJobQueueSize())));
		}
		
		//add PAP 
		if("detail".equals(style)) {
			root.appendChild(myHelper.createElement("number-of-pap", Integer.toString(driver.getNumberOfPAP())));
		}

		//add Transport
		if ("detail".equals(style) && driver.getTransportRouter() != null) {
			root.appendChild(myHelper.createElement("transport-router", driver.getTransportRouter()));
		}
		
		//add LocalIP
		if ("detail".equals(style) && driver.getLocalIp() != null) {
			root.appendChild(myHelper.createElement("local-ip", driver.getLocalIp()));
		}
		
		//add RouterVersion
		if ("detail".equals(style) && driver.getRouterVersion() != null) {
			root.appendChild(myHelper.createElement("router-version", driver.getRouterVersion()));
		}
		
		
		//add NumOfProvisioningAttemptFailed
		if("detail".equals(style)) {
			root.appendChild(myHelper.createElement( "number-of-provisioning-attempt-failed", Integer.toString(driver.getNumOfProvisioningAttemptFailed())));
		}
		
		//add ClassName
		if ("detail".equals(style) && driver.getClassName() != null) {
			root.appendChild(myHelper.createElement("class-name", driver.getClassName()));
		}
		
		//add NumberOfSAP
		if("detail".equals(style)) {
			root.appendChild(myHelper.createElement("number-of-sap", Integer.toString(driver.getNumberOfSAP())));
		}
		
		//add NumOfProvisioningAttempt
		if("detail".equals(style)) {
			root.appendChild(myHelper.createElement("number-of-provisioning-attempt", Integer.toString(driver.getNumOfProvisioningAttempt())));
		}
		
		//add RouterIP
		if ("detail".equals(style) && driver.getRouterIp() != null) {
			root.appendChild(myHelper.createElement("router-ip", driver.getRouterIp()));
		}
		
		//add NumOfNotification
		if("detail".equals(style)) {
			root.appendChild(myHelper.createElement("number-of-notifications", Integer.toString(driver.getNumOfNotification())));
		}
		
		//add StateSychronizer
		StateSynchronizer stateSyncman;
		if ("detail".equals(style)) {
			stateSyncman = driver.getStateSynchronizer();
			// The state synchronizer section is omitted when the driver has none.
			if (stateSyncman != null && stateSyncman instanceof StateSynchronizer) {
				root.appendChild(StateSynchronizerXml.buildXmlElement(driver.getStateSynchronizer(), myHelper, root, style));
			}
		}
		
		//add NumOfInterfaceChanged
		if("detail".equals(style)) {
			// Tag names differ from getter names here: the interface changed, added and deleted
			// counts are written as number-of-processed-changed, -added and -deleted.
			root.appendChild(myHelper.createElement("number-of-processed-changed", Integer.toString(driver.getNumOfInterfaceChanged())));
		}
		
		//add NumOfInterfaceAdded
		if("detail".equals(style)) {
			root.appendChild(myHelper.createElement("number-of-processed-added", Integer.toString(driver.getNumOfInterfaceAdded())));
		}
		
		//add RouterName
		if ("detail".equals(style) && driver.getRouterName() != null) {
			root.appendChild(myHelper.createElement("router-name", driver.getRouterName()));
		}
		
		//add RouterName only
		if ("brief".equals(style) && driver.getRouterName() != null) {
			// Brief style reaches only this block, so its output has at most a router-name child.
			// Detail writes router-name in the block above, and the two conditions never both
			// hold.
			root.appendChild(myHelper.createElement("router-name", driver.getRouterName()));
		}
		
		//add NumOfInterfaceDeleted
		if("detail".equals(style)) {
			root.appendChild(myHelper.createElement("number-of-processed-deleted", Integer.toString(driver.getNumOfInterfaceDeleted())));
		}
	    // Returns the driver element, whether it is the root or nested, so callers can build
	    // further around it.
	    return root;
	}
}
