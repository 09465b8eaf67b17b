package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Builds XML documents for {@link StandbySaeJob}
 */
public class SecondaryHotStandbyXml
{
	/**
	 * Builds a standalone document with secondary-hotstandby-info as its root.
	 */
	public static String toXml(StandbySaeJob job, String sdxStyle)
	{
		CliXMLHelper xmlHelper = new CliXMLHelper();
		buildXml(job, xmlHelper, null, sdxStyle);
		
		return xmlHelper.toXML();
	}

	/**
	 * Appends this object to the specified XML tree.
	 */
	public static CliXMLHelper appendToXml(StandbySaeJob job, String sdxStyle,
		CliXMLHelper helper)
	{
		// Without a helper, a new document is started. Otherwise the element is added under the
		// helper's existing root.
		if (helper == null)
		{
			// create a new container
			helper = new CliXMLHelper();
			buildXml(job, helper, null, sdxStyle);
		}
		else
			buildXml(job, helper, helper.getRoot(), sdxStyle);
		
		return helper;
	}

	/**
	 * Appends to an XML tree and gives the updated XML.
	 */
	public static Element buildXml(StandbySaeJob job, CliXMLHelper xmlHelper,
		Element parentElem, String sdxStyle)
	{
		Element root = null;
		// Only a standalone root gets the namespace declaration and sdx:style; sdxStyle is ignored
		// when appending to a parent.
		if (parentElem == null)
		{
			// create our own root
			xmlHelper.setRoot("secondary-hotstandby-info");
			root = xmlHelper.getRoot();
			root.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
			if (sdxStyle != null)
				root.setAttribute("sdx:style", sdxStyle);
		}
		else
		{
			root = xmlHelper.createElementNS("secondary-hotstandby-info");
			parentElem.appendChild(root);
		}

		// initial-state-dump is left out when the job has no name.
		if (job.getName() != null)
			root.appendChild(xmlHelper.createElement("initial-state-dump", job
				.getName().toString()));
		
		return root;
	}
}
