/*
 * Renders a ThreadWrapper as cli-xml: the String overload builds a standalone document, the helper
 * overload either starts a new document or nests under the helper's root, and the Element overload
 * writes priority, is-daemon and, when the name is non-null, name. ThreadGroupWrapperXML calls the
 * Element overload to nest threads inside group elements.
 */
package net.jalnero.smgt.sae.admin;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class ThreadWrapperXML
{
	/**
   * Call ThreadWrapperXML.toXML (tw, null) to create
   * new ThreadWrapper dumper.
   */
	public static String toXML (ThreadWrapper tw, String style)
	{
		CliXMLHelper  helper = new CliXMLHelper ();

		toXML (tw, helper, null, style);

		return helper.toXML ();
	}

	/**
   * Call ThreadWrapperXML.toXML (tw, null, null) to create
   * new ThreadWrapper dumper.
   */
	public static CliXMLHelper toXML (ThreadWrapper tw, String style, CliXMLHelper helper)
	{
		if (helper == null)
		{
			helper = new CliXMLHelper ();
			toXML (tw, helper, null, style);
		}
		else
		{
			toXML (tw, helper, helper.getRoot (), style);
		}

		return helper;
	}

	public static Element toXML (ThreadWrapper tw, CliXMLHelper helper,
	                             Element parent, String style)
	{
		  Element       root = null;
		  
		  // A null parent makes thread-wrapper the document root, with the sdx namespace and
		  // optional style; otherwise the element is appended to parent and carries neither.
		  if (parent == null)
		  { // this is main
		    helper.setRoot ("thread-wrapper");
		    root = helper.getRoot ();
		    root.setAttribute ("xmlns:sdx", "http://xml.jalnero.net/sdx");
		    if (style != null)
		    {
			      root.setAttribute ("sdx:style", style);
		    }
		  }
		  else
		  {
		    root = helper.createElementNS ("thread-wrapper");
		    parent.appendChild (root);
		  }

		root.appendChild (helper.createElement ("priority",
		                                        Integer.toString (tw.getPriority ())));

		root.appendChild (helper.createElement ("is-daemon",
		                                        Boolean.toString (tw.isDaemon ())));

		if (tw.getName () != null)
		{
			root.appendChild (helper.createElement ("name",
			                                        tw.getName ()));
		}

		return root;
	}
}
