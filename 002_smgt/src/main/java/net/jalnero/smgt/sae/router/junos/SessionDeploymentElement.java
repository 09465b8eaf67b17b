/*
 * Builds the XML for one session under the state handle's namespace path. The session element
 * holds the object id as its name and, when a cookie is given, a Base64 cookie, and it is placed
 * inside that path's service-deployment element.
 */
package net.jalnero.smgt.sae.router.junos;

import net.jalnero.smgt.lib.util.Base64;
import net.jalnero.smgt.lib.util.DOMUtil;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.junos.state.JunosStateHandle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SessionDeploymentElement
		implements ConfigElementSource {

	private JunosStateHandle stateHandle;

	private byte[] cookie;

	public String
	getTag() { return "session"; }

	public Element
	toXml(Document doc) {

		Element nsNode = JunoScriptHandler.buildElementPath(doc, stateHandle.getNameSpace());

		Element sessionNode = doc.createElement(getTag());

		Element nameNode = doc.createElement("name");
		nameNode.appendChild(doc.createTextNode(stateHandle.getObjectId()));
		sessionNode.appendChild(nameNode);

		//	optional cookie, sent Base64 encoded
		if (cookie != null) {
			String value = Base64.encode(cookie);

			Element cookieNode = doc.createElement("cookie");
			cookieNode.appendChild(doc.createTextNode(value));
			sessionNode.appendChild(cookieNode);
		}

		// The namespace path must contain a service-deployment child, since the result of the
		// lookup is used without a null check.
		DOMUtil.getNamedChildElement(nsNode, "service-deployment")
				.appendChild(sessionNode);

		return nsNode;
	}

	public SessionDeploymentElement(RouterSerializable handle, byte[] cookie) {

		// The handle must be a JunosStateHandle, otherwise this cast throws ClassCastException.
		stateHandle = (JunosStateHandle)handle;

		this.cookie = cookie;
	}
}
