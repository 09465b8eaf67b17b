/*
 * Builds a nested tree of SmgtObject containers from a slash-separated path string and can render
 * that tree as XML. parse splits the path into tokens while honouring quotes and backslash
 * escapes. updateSection then walks the tokens recursively, adding one child per token under the
 * current object. A token of the form name[attr=v1,v2] produces one sibling per value, each with
 * the attribute and its own copy of the rest of the path. Objects are created through the factory
 * of the shared DataManager.eInstance.
 */
package net.jalnero.smgt.netconf.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.SmgtObject;

public class ConfigurationPath {

    private static Pattern pathSep = Pattern.compile("(?<!\\\\)(['\"/])");

    private static Pattern valuesSep = Pattern.compile("(?<!\\\\)(['\",])");

    private static Pattern squote = Pattern.compile("(?<!\\\\)'");

    private static Pattern dquote = Pattern.compile("(?<!\\\\)\"");



    protected static void updatePath(SmgtObject parent, String section)
                                              throws DcomException {

	// Quotes stay in the path tokens, so the bracket text later passed to the value parse still
	// has them. Without them, commas inside quoted values would be split.
	List configTree = parse(section, pathSep, true);
	updateSection(parent, configTree, 0);
    }

    /**
     * Builds the tree for the constructor's path under a fresh root object, then writes each
     * top-level child as XML, wrapped in the given tag, one per line. For example, "a[id=1,2]"
     * gives the root two a children, so two wrapped blocks are written.
     */
    public void updateSection(StringBuffer sb, String tag)
                                        throws DcomException {
	List configTree = parse(origPath, pathSep, true);
        SmgtObject aNewObject = DataManager.eInstance.getFactory().createSmgtObject();
	updateSection(aNewObject, configTree, 0);
	Iterator it = aNewObject.getContainerClasses().iterator();
	while (it.hasNext()) {
	    SmgtObject child = (SmgtObject) it.next();
	    sb.append("<").append(tag).append(">");
	    sb.append(child.toXml());
	    sb.append("</").append(tag).append(">").append("\n");
	}
    }

    private static final SmgtObject createSmgtObject(String objName,
                                                     String attrName,
                                                     String attrValue) {
	SmgtObject aNewObject = DataManager.eInstance.getFactory().createSmgtObject();

	Attribute attr = DataManager.eInstance.getFactory().createAttribute();
	attr.setName(attrName);
	if (attrValue != null) {
	    attr.setValue(0, attrValue);
	}
	aNewObject.addAttribute(attr);
	aNewObject.setTag(objName);
	return aNewObject;
    }

    /**
     * Drops each backslash and keeps the character after it, so a\,b becomes a,b and a\\b becomes
     * a\b. quoteReplacement stops a kept dollar sign or backslash from being read as replacement
     * syntax.
     */
    private static final String unescape(String s) {
	StringBuffer sb = new StringBuffer();
	Pattern p = Pattern.compile("\\\\(.)");
	Matcher m = p.matcher(s);
	while (m.find()) {
	    m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1)));
	}
	m.appendTail(sb);
	return sb.toString();
    }

    private static final void updateSection(SmgtObject curObject,
                                            List configTree,
				            int index)
	   throws DcomException {
        if (index >= configTree.size()) {
	    // No more keywords to go.
	    return;
	}
	String name = (String) configTree.get(index);
	int filterIndex = name.indexOf("[");
	String attrString;
	if (filterIndex != -1) {
	    // We have an attribute filter.
	    if (name.charAt(name.length()-1) != ']') {
	        throw new DcomException("Unmatched [");
	    }
	    // For b[id=1], attrString becomes id=1 and name becomes b. Only the first [ marks the
	    // start of the filter.
	    attrString = name.substring(filterIndex + 1, name.length() - 1);
	    name = name.substring(0, filterIndex);
	    int eqIndex = attrString.indexOf("=");
	    if (eqIndex != -1) {
		// Attribute filter.
		String attrName = attrString.substring(0, eqIndex);
		String valueStr = attrString.substring(eqIndex + 1);
		// The value parse strips quotes, so id='x,y' gives the single value x,y while id=x,y gives
		// two values.
		List values = parse(valueStr, valuesSep, false);
		for (int i = 0; i < values.size(); i++) {
		    SmgtObject aNewObject = createSmgtObject(
		        name, attrName, unescape((String) values.get(i)));
		    curObject.addContainer(aNewObject);
		    // Recursively updateSection children
		    updateSection(aNewObject, configTree, index + 1);
		}
	    } else {
		// parent filter.
		SmgtObject aNewObject = createSmgtObject(name, attrString, null);
		curObject.addContainer(aNewObject);
		// Recursively updateSection children
		updateSection(aNewObject, configTree, index + 1);
	    }
	} else {
	    SmgtObject aNewObject = DataManager.eInstance.getFactory().createSmgtObject();
	    aNewObject.setTag(name);
	    curObject.addContainer(aNewObject);
	    // Recursively updateSection children
	    updateSection(aNewObject, configTree, index + 1);
	}
    }


    /**
     * Scans separators left to right, collecting the text between them in token. A quoted run is
     * appended whole and does not end the token; a slash or comma emits the token. An unclosed
     * quote throws DcomException. Example: a/b[n='x/y']/c gives a, b[n='x/y'] and c.
     */
    private static final List parse(String line, Pattern sep, boolean includeQuotes)
                                                    throws DcomException {
	List tokens = new ArrayList();
	Matcher mat = sep.matcher(line);
	int start = 0;
	StringBuffer token = new StringBuffer();
	while (mat.find(start)) {
	    String str = line.substring(start, mat.start());
	    token.append(str);
	    String group = mat.group();
	    if (group.equals("'") || group.equals("\"")) {
		Pattern epat = mat.group().equals("'") ? squote : dquote;
		Matcher emat = epat.matcher(line);
		if (emat.find(mat.end())) {
		    // Found ending ', ".
		    int startToken = includeQuotes ? mat.start() : mat.end();
		    int endToken = includeQuotes ? emat.end() : emat.start();
		    token.append(line.substring(startToken, endToken));
		    // We have matched subsequent token.
		    start = emat.end();
		} else {
		    // reached end and no ender found, throw exeception.
		    throw new DcomException("Unmatched " + mat.group());
		}
	    } else {
		tokens.add(token.toString());
		start = mat.end();
		token.delete(0, token.length());
	    }
	}
	// Emits any trailing text. A line ending in a separator adds no empty final token, and an
	// empty line yields an empty list.
	if (start < line.length() || token.length() > 0) {
	    token.append(line.substring(start));
	    tokens.add(token.toString());
	}
	return tokens;
    }



    private String origPath;
    public ConfigurationPath (String path) {
	origPath = path;
    }
}
