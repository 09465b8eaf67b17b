/*
 * Parses properties-file text into a tree under a "Root" object of type "file", and separately
 * recomputes group enabled flags. Each dotted key becomes a chain of group containers, found again
 * by path lookup or created, ending in a property container with "property", "enabled" and
 * optional "namespace" attributes. Lines starting with "#" that hold "=" become disabled
 * properties, while blank lines and other "#" lines build up a comment attached, as a comment
 * container directly under the root, to the next property. Backslash-continued lines are joined
 * with "&#xA;" between them. The root sits in a static field that the lookups read, so parse calls
 * must not overlap.
 */
package net.jalnero.smgt.datalayer.mapping.impl.jproperty;

import java.util.List;

import net.jalnero.smgt.datalayer.DataLayerException;
import net.jalnero.smgt.datalayer.DataManipulationService;
import net.jalnero.smgt.datalayer.impl.DataManipulationServiceImpl;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * This class defines the interfaces for 
 * 1. converting a property string to an EOM object
 * 2. updating the enabled flag of the group objects in an EOM object
 * 
 */
public class SmgtObjectConverter {
	private static LogWriter error = LogWriter.getLogWriter("SmgtObjectConverter", (byte)50);

	/**
	 * declare the GenericFactory as a singleton instance
	 */
	private static GenericFactory smgtObjFactory = GenericFactory.eINSTANCE;
	
	/**
	 * Root SmgtObject that will be built from propLines
	 */
	private static SmgtObject rootObject = null; 
	
	private static final String ROOT_NAME = "Root";
	private static final String ROOT_TYPE = "file";
	
	private static final char TEMPLATE_SEPARATOR = '.';
	private static final char SMGT_SEPARATOR = '/';
	
	private static final String LINE_BREAKER="&#xA;";
	
	private static final String SMGT_GROUP= "group";
	private static final String SMGT_PROPERTY= "property";
	private static final String SMGT_COMMENT="comment";
	private static final String SMGT_NAMESPACE= "namespace";

	public static SmgtObject toSmgtObject(String configStr)
	{
		return toSmgtObject(configStr, null);
	}

	/**
	 * @param configStr
	 * @param namespace
	 * @return
	 */
	public static SmgtObject toSmgtObject(String configStr, String namespace)
	{	
		// Each call replaces the shared root; empty input returns it with no children.
		rootObject = createSmgtObject(ROOT_NAME, ROOT_TYPE);
		if (configStr.length() >0)
		{
			String[] configs = configStr.split("\n");
			String comment="";
			String unfinishedLine="";
			boolean enabled= true;
			for (int i=0; i<configs.length; i++)
			{
				String line = configs[i];
				// Trailing whitespace, including a carriage return left by the split, is dropped
				// so that a line ending in a backslash is still seen as continued.
				line = rightTrim(line);
				// Blank lines are kept in the pending comment so the spacing above a property
				// survives.
				if (line.trim().equals(""))
				{
					comment = new StringBuffer(comment).append(line).append('\n').toString();
				}
				else if (isUnfinishedLine(line))
				{	line= new StringBuffer(line.substring(0, line.length() -1)).append(LINE_BREAKER).toString();
					// A continuation is already pending; the comment marker of this line decides
					// whether it extends that entry or starts a new one.
					if (!unfinishedLine.equals(""))
					{
						// A "#" line while an enabled entry is pending ends that entry, which is
						// added with its comment, and the commented line starts a disabled one;
						// under a disabled entry the "#" line just continues it.
						if (line.trim().startsWith("#"))
						{
							line= line.replaceFirst("#", "");
							if (enabled)
							{	
								addToRootObject(unfinishedLine, enabled, namespace);
								if (!comment.equals(""))
								{
									SmgtObject commentObj= createCommentSmgtObject(unfinishedLine, comment, namespace);
									comment="";
									rootObject.addContainer(commentObj);
								}
								unfinishedLine= line;
								enabled= false;
							}
							else
								unfinishedLine= new StringBuffer(unfinishedLine).append(line).toString();
						}
						else
						{
							// A plain line extends an enabled entry but closes a disabled one and
							// starts an enabled entry of its own.
							if (enabled)
								unfinishedLine= new StringBuffer(unfinishedLine).append(line).toString();
							else
							{
								addToRootObject(unfinishedLine, enabled, namespace);
								if (!comment.equals(""))
								{
									SmgtObject commentObj= createCommentSmgtObject(unfinishedLine, comment, namespace);
									comment="";
									rootObject.addContainer(commentObj);
								}
								unfinishedLine= line;
								enabled= true;
							}
						}
					}
					else
					{
						if (line.trim().startsWith("#"))
						{
							// Only a "#" line holding "=" starts a disabled property; otherwise
							// the raw line, trailing backslash included, joins the comment.
							if (line.indexOf("=")>0)
							{
								enabled= false;
								line= line.replaceFirst("#", "");
								unfinishedLine= new StringBuffer(unfinishedLine).append(line).toString();
							}
							else
								comment= new StringBuffer(comment).append(rightTrim(configs[i])).append('\n').toString();
						}
						else
						{
							enabled= true;
							unfinishedLine= new StringBuffer(unfinishedLine).append(line).toString();
						}
					}
				}
				else
				{
					if (!unfinishedLine.equals(""))
					{
						// The closing line of a continuation completes the pending entry only when
						// its state matches: "#" for a disabled entry, none for an enabled one.
						if (line.trim().startsWith("#")==!enabled)
						{
							if (line.trim().startsWith("#")){
								line= line.replaceFirst("#", "");
							}
							unfinishedLine= new StringBuffer(unfinishedLine).append(line).toString();
							addToRootObject(unfinishedLine, enabled, namespace);
							if (!comment.equals(""))
							{
								SmgtObject commentObj=createCommentSmgtObject(unfinishedLine,comment, namespace);
								comment="";
								rootObject.addContainer(commentObj);
							}
							unfinishedLine="";
						}
						else 
						{
							// On a mismatch the pending entry is added as collected and takes the
							// comment, and this line becomes an entry of its own with the opposite
							// flag.
							addToRootObject(unfinishedLine, enabled, namespace);
							if (!comment.equals(""))
							{
								SmgtObject commentObj=createCommentSmgtObject(unfinishedLine, comment, namespace);
								comment="";
								rootObject.addContainer(commentObj);
							}
							unfinishedLine= "";
							//add a new line
							if (line.trim().startsWith("#")){
								line= line.replaceFirst("#", "");
							}
							addToRootObject(line, !enabled, namespace);
						}
					}
					else
					{
						// With nothing pending, "#key=value" gives a disabled property and any
						// other "#" line joins the comment.
						if (line.trim().startsWith("#"))
						{
							if (line.indexOf("=")>0)
							{
								enabled= false;
								line= line.replaceFirst("#", "");
								addToRootObject(line, enabled, namespace);
								if (!comment.equals(""))
								{
									SmgtObject commentObj=createCommentSmgtObject(line, comment, namespace);
									comment="";
									rootObject.addContainer(commentObj);
								}
							}
							else
							{
								comment= new StringBuffer(comment).append(line).append('\n').toString();						}
						}
						else
						{
							enabled= true;
								addToRootObject(line, enabled, namespace);
							if (!comment.equals(""))
							{
								SmgtObject commentObj= createCommentSmgtObject(line, comment, namespace);
								comment="";
								rootObject.addContainer(commentObj);
							}
						}
					}
					// Each finished line resets the flag so the next entry starts as enabled.
					enabled= true;
				}
			}
			
			if (!comment.equals(""))
			{
				// A comment left after the last property is attached under the root's own name.
				SmgtObject commentObj= createCommentSmgtObject(ROOT_NAME, comment, namespace);
				comment="";
				rootObject.addContainer(commentObj);
			}
		}
		
		return rootObject; 
	}
	
	/**
	 * if it ends with unmatching \, it means that the line should be 
	 * organized with the next line
	 * @param line
	 * @return
	 */
	private static final boolean isUnfinishedLine(String line)
	{
		if (line.endsWith("\\"))
		{
			int counter= 0;
			int length= line.length();
			while (counter< length 
					&& line.charAt(length -counter -1) == '\\')
				counter++;
			// An odd count of trailing backslashes means the line continues, so "a=b\" continues
			// while "a=b\\" ends with an escaped backslash.
			return(counter % 2 != 0);
		}
		else
			return false;	
	}
	
	private static final void addToRootObject(String propLine, boolean enabled, String namespace)
	{
		String fullpath= propLine;
		String value= "";
		// The split is at the first "="; the key is trimmed but the value keeps its leading
		// spaces, and with no "=", or one at position 0, the whole line is the key with an empty
		// value.
		int idx= propLine.indexOf("=");
		if (idx >0)
		{
			fullpath= propLine.substring(0, idx).trim();
			value= propLine.substring(idx+1);
		}
		String[] containerNames= fullpath.split("\\.");
		String searchPath="";
		SmgtObject container= rootObject;
		// For "db.pool.size=10", groups db and pool are found by the paths ".db" and ".db.pool" or
		// created, and a property size with value 10 goes under pool.
		for (int i=0; i< containerNames.length -1; i++)
		{
			searchPath= new StringBuffer(searchPath).append('.').append(containerNames[i]).toString();
			SmgtObject nextContainer= findSmgtObject(searchPath);
			if (nextContainer== null)
			{
				nextContainer= createSmgtObject(containerNames[i], SMGT_GROUP);
				container.addContainer(nextContainer);
			}
			container= nextContainer; 
		}
		// The leaf is never looked up, so a repeated key adds a second property container.
		SmgtObject propContainer= createSmgtObject(containerNames[containerNames.length-1], SMGT_PROPERTY);
		propContainer.addAttribute("property", value);
		propContainer.addAttribute("enabled", Boolean.toString(enabled));
		if (namespace != null)
			propContainer.addAttribute(SMGT_NAMESPACE, namespace);
		container.addContainer(propContainer);
	}
	
	/**
	 * @param line
	 * @return
	 */
	private static final String rightTrim(String line)
	{
		StringBuffer sb= new StringBuffer(line);
		String s= line.trim();
		int idx= sb.indexOf(s);
		// Cuts after the first occurrence of the trimmed text, keeping leading whitespace: "  a=1
		// " gives "  a=1", and an all-blank line gives an empty string.
		return sb.substring(0, idx+s.length()).toString();
	}

	private static final SmgtObject createCommentSmgtObject(String name, 
			String commentStr,
			String namespace)
	{
		//remove the value from the name
		int idx= name.indexOf("=");
		// The comment is named by the key alone, so the value does not enter its name.
		if (idx> 0)
			name= name.substring( 0, idx).trim();
		SmgtObject anObject= createSmgtObject(name, SMGT_COMMENT);
		anObject.addAttribute(SMGT_COMMENT, commentStr);
		
		if (namespace != null)
			anObject.addAttribute(SMGT_NAMESPACE, namespace);
		return anObject;
	}

	private static final SmgtObject createSmgtObject(String name, String type)
	{
		return smgtObjFactory.createSmgtObject(name, type);
	}

	/**
	 * @param path
	 * @return
	 */
	private static final SmgtObject findSmgtObject(String path) 
	{
		SmgtObject targetObject= null;
		if (path != null)
		{
			// Dots become slashes and the root name is prefixed, so ".db.pool" is looked up as
			// "Root/db/pool" in the current root; a failed lookup is logged and returns null, and
			// the caller then creates a new group.
			path= path.replace(TEMPLATE_SEPARATOR, SMGT_SEPARATOR);
			try
			{
				DataManipulationService myService= DataManipulationServiceImpl.getInstance();
				List theList= myService.lookup(rootObject, new StringBuffer(ROOT_NAME).append(path).toString(), false);
				if (theList.size() <= 0)
				{
					return null;
				}
				else
				{
					targetObject = (SmgtObject)theList.get(0);
				}
			}
			catch(DataLayerException dle)
			{
				error.println(new StringBuffer("Failed to look up SmgtObject with ")
				                              .append(path)
				                              .append(" due to ")
				                              .append(dle).toString());
				return null;
			}
			return targetObject;
		}
		return null;
	}

	/**
	 * It checks and update the enabled flag of all the
	 * group object on the path
	 * @param parentObject
	 */
	public static SmgtObject reviseSmgtObject(SmgtObject parentObject,
			String enabled)
	{
		// The incoming flag is not read; each group becomes "true" when any of its direct
		// properties is enabled. A group without one is revised recursively, which sets its flag
		// from its own subgroups instead. Last, the parent's flag is set from its direct groups
		// alone.
		List containers= parentObject.getContainerClasses(null, SMGT_GROUP);
		
		for (int i=0; i<containers.size(); i++)
		{
			SmgtObject groupObject= (SmgtObject)containers.get(i);
			enabled= checkEnabled(groupObject, SMGT_PROPERTY);
			if (enabled.equals("false"))
			{
				groupObject= reviseSmgtObject(groupObject, enabled);
			}
			else
			{
				groupObject.modifyAttribute("enabled", enabled);
			}
		}
		enabled= checkEnabled(parentObject, SMGT_GROUP);
		parentObject.modifyAttribute("enabled", enabled);
		return parentObject;
	}

	/**
	 * @param anObject
	 * @return
	 */
	private static final String checkEnabled(SmgtObject anObject, String containerType) 
	{
		// Returns "true" as soon as a direct child of the given type has a first enabled value of
		// "true" in any case; no such child, or none enabled, gives "false".
		List propertyContainers= anObject.getContainerClasses(null, containerType);
		if (propertyContainers.size()> 0)
		{	String enabled= null;
			for(int i=0; i<propertyContainers.size(); i++)
			{
				SmgtObject containerObject= (SmgtObject)propertyContainers.get(i);
				Attribute attr= containerObject.getAttribute("enabled");
				if (attr != null && attr.getValues().size() >0)
				{
					enabled= (String)attr.getValue(0);
					if (enabled.equalsIgnoreCase("true"))
						{
						return "true";
						}
				}
			}
			return "false";
		}
		return "false";
	}

}
