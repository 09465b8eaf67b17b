/*
 * Wraps another NamingEnumeration and returns each element as a DESSearchResult. That result
 * forwards attributes, object, class name and every setter to the wrapped result, but reports only
 * the leading component of its name. The wrapped enumeration must yield SearchResult elements,
 * since next and nextElement cast without checking and would throw ClassCastException otherwise.
 */
package net.jalnero.smgt.lib.des;

import javax.naming.CompositeName;
import javax.naming.InvalidNameException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * This is the implementation for the javax.naming.NamingEnumeration interface.
 * It wraps each search result so that its name is reduced to the first
 * component of the composite name.
 *
 */
public class DESNamingEnumeration implements NamingEnumeration {

    private NamingEnumeration emu;

    public void close() throws NamingException {

        emu.close();
    }

    public boolean hasMore() throws NamingException {

        return emu.hasMore();

    }

    public Object next() throws NamingException {

        SearchResult sr = (SearchResult) emu.next();
        return new DESSearchResult(sr);
    }

    public boolean hasMoreElements() {

        return emu.hasMoreElements();

    }

    public Object nextElement() {

        SearchResult sr = (SearchResult) emu.nextElement();
        return new DESSearchResult(sr);

    }

    public int hashCode() {

        return emu.hashCode();

    }

    public String toString() {

        return emu.toString();

    }

    DESNamingEnumeration(NamingEnumeration emu) {
        this.emu = emu;
    }

    private static class DESSearchResult extends SearchResult {

        private SearchResult sr;

	private DESSearchResult(SearchResult sr) {
	    // The superclass receives the wrapped name and attributes but no bound object; the
	    // overridden getters read from sr rather than these fields.
	    super(sr.getName(), null, sr.getAttributes());
	    this.sr = sr; 
	}

	public Attributes getAttributes() {
	    return sr.getAttributes();
	}
	public String getClassName() {
	    return sr.getClassName();
	}

	public String getName() {
	    // An empty name is returned as is, without being parsed.
	    if ( sr.getName().length() == 0 ) {
              return "";
	    } else {
		String name = null;
		try {
		    // For example, "cn=a/cn=b" parses as a composite name with two components and yields
		    // "cn=a". If parsing fails, the stack trace is printed and null is returned.
		    name = (new CompositeName(sr.getName())).get(0);
		} catch (InvalidNameException ex) {
		    ex.printStackTrace();
		}
		return name;
        }
	}
	public Object getObject() {
	    return sr.getObject();
	}
	public int hashCode() {
	    return sr.hashCode();
	}
	public boolean isRelative() {
	    return sr.isRelative();
	}
	/**
	 * Setters write through to the wrapped result, so later getter calls see the new value;
	 * setName changes the string the first-component rule is applied to.
	 */
	public void setAttributes(Attributes attr) {
	    sr.setAttributes(attr);
	}
	public void setClassName(String classname) {
	    sr.setClassName(classname);
        }
	public void setName(String name) {
	    sr.setName(name);
        }
	public void setObject(Object object) {
	    sr.setObject(object);
        }
	public void setRelative(boolean Relative) {
	    sr.setRelative(Relative);
        }
	public String toString() {
	    return sr.toString();
        }
    }
}
