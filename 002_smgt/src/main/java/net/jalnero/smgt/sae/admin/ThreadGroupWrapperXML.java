/*
 * Renders a ThreadGroupWrapper as cli-xml through CliXMLHelper: the String and helper overloads
 * decide whether the group element becomes the document root or is nested under the helper's
 * existing root. The Element overload then writes active-count, one thread-wrapper child per live
 * thread via ThreadWrapperXML, max-priority, active-group-count and, when present, name. Subgroups
 * are not rendered.
 */
package net.jalnero.smgt.sae.admin;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * ThreadGroupWrapperXML is cli-xml formitter of ThreadGroupWrapper.
 */


public class ThreadGroupWrapperXML
{
	/**
   * Call ThreadGroupWrapperXML.toXML (tgw, null) to create
   * new ThreadGroupWrapper dumper.
   */
	public static String toXML (ThreadGroupWrapper tgw, String style)
	{
		CliXMLHelper  helper = new CliXMLHelper ();

		toXML (tgw, helper, null, style);

		return helper.toXML ();
	}

	/**
   * Call ThreadGroupWrapperXML.toXML (tgw, null, null) to create
   * new ThreadGroupWrapper dumper.
   */
	public static CliXMLHelper toXML (ThreadGroupWrapper tgw, String style, CliXMLHelper helper)
	{
		// With no helper, a fresh document is started with this group as root; with a helper, the
		// group is nested under its current root, so that helper must already have one.
		if (helper == null)
		{
			helper = new CliXMLHelper ();
			toXML (tgw, helper, null, style);
		}
		else
		{
			toXML (tgw, helper, helper.getRoot (), style);
		}

		return helper;
	}

	public static Element toXML (ThreadGroupWrapper tgw, CliXMLHelper helper,
	                             Element parent, String style)
	{
		  Element       root = null;
		  
		  // Only a root element gets the sdx namespace declaration and the optional sdx:style
		  // attribute; nested elements are made with createElementNS instead.
		  if (parent == null)
		  { // this is main
		    helper.setRoot ("thread-group-wrapper");
		    root = helper.getRoot ();
		    root.setAttribute ("xmlns:sdx", "http://xml.jalnero.net/sdx");
		    if (style != null)
		    {
			      root.setAttribute ("sdx:style", style);
		    }
		  }
		  else
		  {
		    root = helper.createElementNS ("thread-group-wrapper");
		    parent.appendChild (root);
		  }

		root.appendChild (helper.createElement ("active-count",
		                                        Integer.toString (tgw.activeCount ())));

		java.util.List threads = tgw.getActiveThreads ();

		if (threads != null)
		{
			Class              inty = threads.getClass ();
			java.util.Map      etsMap = null;
			java.util.Iterator it = null;

			// mapClass and collectionClass are resolved once from array descriptors; classForName
			// with false returns the component type, so "[Ljava.util.Map;" yields Map.
			if (mapClass == null)
			{
				mapClass = classForName ("[Ljava.util.Map;", false);
			}

			// getActiveThreads returns an ArrayList, so this Map test fails and the Collection
			// test below supplies the iterator; if both tests matched, the Collection iterator
			// would win because it is assigned second.
			if (mapClass.isAssignableFrom (inty))
			{
				etsMap = (java.util.Map)threads;
				it = etsMap.values ().iterator ();
			} 
			
			if (collectionClass == null)
			{
				collectionClass = classForName ("[Ljava.util.Collection;", false);
			}

			if (collectionClass.isAssignableFrom (inty))
			{
				it = ((java.util.Collection)threads).iterator ();
			}

			if ( it != null ) 
			{
				while (it.hasNext())
				{
			    ThreadWrapper tw = (ThreadWrapper)it.next ();
				root.appendChild (ThreadWrapperXML.toXML (tw, helper,
				                                              root, style));
		    }
		  }
	  }

  root.appendChild (helper.createElement ("max-priority",
  Integer.toString (tgw.getMaxPriority ())));

		 root.appendChild (helper.createElement ("active-group-count",
		Integer.toString (tgw.activeGroupCount ())));

		if (tgw.getName () != null)
		{
			root.appendChild (helper.createElement ("name",
			                                        tgw.getName ()));
		}

		return root;
  }

    private static Class mapClass;

	private static Class collectionClass;

	static Class classForName (String which, boolean returnClassItself)
    {	
       try
      {
        Class clz = Class.forName (which);

		if (! returnClassItself)
		{
  		   clz = clz.getComponentType ();
  	    }

        return clz;
  	  }
      catch (ClassNotFoundException t)
      {
        throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause (t));
      }
  	}
}
