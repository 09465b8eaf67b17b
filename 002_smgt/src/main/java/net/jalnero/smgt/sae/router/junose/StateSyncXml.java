/*
 * Renders a StateSynchronizer2's router name, end time, start time, synced-context count and
 * post-sync-job count as an XDR-state-synchronizer element. toXml and appendToXml both delegate to
 * buildXml. With no parent, the element becomes the document root and gets the sdx namespace and
 * the optional style attribute. Otherwise it is created with createElementNS and appended under
 * the parent.
 */
package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Builds XML documents for {@link StateSynchronizer2}
 */
public class StateSyncXml
{
	public static String toXml(StateSynchronizer2 stateSync, String sdxStyle)
	{
		CliXMLHelper xmlHelper = new CliXMLHelper();
		buildXml(stateSync, xmlHelper, null, sdxStyle);

		return xmlHelper.toXML();
	}

	/**
	 * Appends this object to the specified XML tree.
	 */
	public static CliXMLHelper appendToXml(StateSynchronizer2 stateSync,
		String sdxStyle, CliXMLHelper helper)
	{
		// With no helper, a new document is started. Otherwise the element is nested under the
		// helper's existing root.
		if (helper == null)
		{
			// create a new container
			helper = new CliXMLHelper();
			buildXml(stateSync, helper, null, sdxStyle);
		}
		else
			buildXml(stateSync, helper, helper.getRoot(), sdxStyle);

		return helper;
	}

	/**
	 * Appends to an XML tree and gives the updated XML.
	 */
	public static Element buildXml(StateSynchronizer2 stateSync,
		CliXMLHelper xmlHelper, Element parentElem, String sdxStyle)
	{
		Element root = null;
		if (parentElem == null)
		{
			// create our own root
			xmlHelper.setRoot("XDR-state-synchronizer");
			root = xmlHelper.getRoot();
			root.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
			if (sdxStyle != null)
				root.setAttribute("sdx:style", sdxStyle);
		}
		else
		{
			root = xmlHelper.createElementNS("XDR-state-synchronizer");
			parentElem.appendChild(root);
		}

		// The three text fields appear only when non-null.
		if (stateSync.getRouterName() != null)
			root.appendChild(xmlHelper.createElement("router-name",
				stateSync.getRouterName()));

		if (stateSync.getEndTimeText() != null)
			root.appendChild(xmlHelper.createElement("end-time",
				stateSync.getEndTimeText()));

		if (stateSync.getStartTime() != null)
			root.appendChild(xmlHelper.createElement("start-time", stateSync
				.getStartTime().toString()));

		// The two counts are always written, even when zero.
		root.appendChild(xmlHelper.createElement("num-sync-ctxs", Integer
			.toString(stateSync.getSyncedContextCount())));

		root.appendChild(xmlHelper.createElement("num-post-sync-jobs-created",
			Integer.toString(stateSync.getPostSyncJobCount())));

		return root;
	}
}
