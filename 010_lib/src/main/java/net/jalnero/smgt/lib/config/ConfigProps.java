/*
 * Holds merged configuration as a tree of named nodes, one per namespace segment, each with its
 * own Properties. addNamespaceProps finds or creates the node for a slash-separated namespace,
 * then files each property, turning slashes in its name into further child nodes. getDescendent
 * never changes the tree: a missing path yields detached nodes linked only upward, so inherited
 * values still resolve. Inherited reads walk from the root down, so deeper nodes override their
 * ancestors.
 */
package net.jalnero.smgt.lib.config;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A recursive tree structure of <code>ConfigProps</code> objects that stores a
 * configuration hierarchy as a <code>Properties</code> object and pointers to
 * child <code>ConfigProps</code> objects.  
 */
class ConfigProps implements ConfigConstants {
    /**
     * A single segment name; "" for the root.
     */
    private String relativeName;
    /**
     * Set by addChild, or by getCreateDescendent for a detached lookup node that the parent does
     * not list.
     */
    private ConfigProps parent;
    /**
     * Segment name to child node; addChild rejects a name already present.
     */
    private Map children;
    /**
     * This node's own properties; names stored here never contain a slash.
     */
    private Properties nsProps;

    void addNamespaceProps(String namespace, Properties nsProps) {
        ConfigProps cp = 
            getCreateDescendent(namespace, true);

        cp.addProps(nsProps);
    }

    /**
     * Returns a copy, so callers cannot change the tree.
     */
    Properties getUninheritedNamespaceProps() {
        Properties ret = new Properties();
        ret.putAll(nsProps);    
        return ret;
    }

    Properties getNamespaceProps() {
        Properties ret = new Properties();
        getNamespaceProps(ret);
        return ret;
    }

    /**
     * Fills from the root first, so a key set on a deeper node overwrites the ancestor's value:
     * root {x=1} and /a {x=2, y=3} give x=2, y=3 for /a.
     */
    private final void getNamespaceProps(Properties props) {
        if(parent != null) {
            parent.getNamespaceProps(props);
        }
        props.putAll(nsProps);
    }

    Set getDescendentNames() {
        return getDescendentNames(true);
    }

    Set getDescendentNames(boolean recursive) {
        Set ret = new HashSet();
        
        // Names start from this node's full name, so members under the root read /a, /a/b and so
        // on.
        String prefix = getFullName();
        
        getDescendentNames(prefix, ret, recursive);
        
        return ret;
    }

    private final void getDescendentNames
        (String prefix, Set s, boolean recursive) {

        String child;
        ConfigProps cnp;
        Map.Entry entry;
        String fullChildName;

        for(Iterator it = children.entrySet().iterator(); it.hasNext();) {
            entry = (Map.Entry) it.next();
            child = (String) entry.getKey();
            cnp = (ConfigProps) entry.getValue();

            fullChildName = new StringBuffer()
                .append(prefix).append('/').append(child)
                .toString();

            s.add(fullChildName);

            if(recursive) {
                cnp.getDescendentNames(fullChildName, s, recursive);
            }
        }
    }

    ConfigProps getDescendent(String namespace) {
        return getCreateDescendent(namespace, false);
    }

    /**
     * Strips leading slashes, splits at the first remaining slash and recurses on the rest; an
     * empty remainder means this node. "//a/b" becomes "a/b", finds or makes a, then resolves "b"
     * below it.
     */
    private final ConfigProps getCreateDescendent
        (String namespace, boolean create) {

        // Keeps the value from the last loop test: the first slash in the stripped name, or -1.
        int slash;

        //eliminate leading slashes
        while((slash = namespace.indexOf("/")) == 0) {
            namespace = namespace.substring(1);
        }

        if(namespace.length() == 0) { //self
            return this;
        }

        String subName = namespace;
        String childName = "";
        
        if(slash != -1) {
            subName = namespace.substring(0, slash);
            childName = namespace.substring(slash + 1);
        }
        
        ConfigProps childConfig = getChild(subName);
        
        if(childConfig == null) {
            childConfig = new ConfigProps(subName);
            // With create the new node joins the tree; without it nothing is added, and any
            // segments below are also made detached.
            if(create) {
                addChild(childConfig);
            } else {
                //link to parent without adding, so inherited properties
                //can still be resolved
                childConfig.parent = this; 
            }
        }

        return childConfig.getCreateDescendent(childName, create);
    }

    private final void addProps(Properties props) {
        String propName;
        Enumeration en;

        for(en = props.propertyNames(); en.hasMoreElements();) {
            propName = (String) en.nextElement();
            addProperty(propName, props.getProperty(propName));
        }
    }

    /**
     * Example: "b/c"=v added at /a finds the slash at 1, creates child b if needed and stores c=v
     * in /a/b.
     */
    private final void addProperty(String propName, String value) {
        int slash;

        //eliminate leading slashes
        while((slash = propName.indexOf("/")) == 0) {
            propName = propName.substring(1);
        }

        // slash holds the first slash position, so "b/" is caught here, while "a/b/" passes and is
        // caught one level down as "b/".
        if(propName.length() == 0 || slash == propName.length()-1) {
            Util.error
                (
                 new StringBuffer()
                 .append("Ignored malformed configuration property with name \"")
                 .append(propName)
                 .append("\" in namespace \"")
                 .append(getFullName())
                 .append("\"; property name is empty or ends with a " +
                         "name space delimiter.")
                 .toString()
                 );
            return;
        }

        if(slash != -1) {
            String subName = propName.substring(0, slash);
            String childPropName = propName.substring(slash+1);
            
            ConfigProps childConfig = getChild(subName);
            
            if(childConfig == null) {
                childConfig = new ConfigProps(subName);
                addChild(childConfig);
            }
            childConfig.addProperty(childPropName, value);
        } else {
            nsProps.setProperty(propName, value);
        }
    }

    private final ConfigProps getChild(String name) {
        return (ConfigProps) children.get(name);
    }

    private final void addChild(ConfigProps cp) {
        // Only reached after getChild missed the name, and it keeps one node per name.
        if(children.containsKey(cp.relativeName)) {
            throw new IllegalArgumentException
                (
                 new StringBuffer()
                 .append("Duplicate child name: ")
                 .append(cp.getFullName())
                 .toString()
                 );
        }
        children.put(cp.relativeName, cp);
        cp.parent = this;
    }

    /**
     * The root returns "", giving names such as /a/b below it.
     */
    private final String getFullName() {
        if(parent == null) {
            return "";
        }
        return new StringBuffer()
            .append(parent.getFullName())
            .append('/').append(relativeName)
            .toString();
    }


    public String toString() {
        StringBuffer sbuf = new StringBuffer();
        toString(sbuf, 0);
        return sbuf.toString();
    }

    /**
     * Three spaces of indent per depth level.
     */
    private final void toString(StringBuffer sbuf, int spaces) {
        String spaceString = "";
        for(int i=0; i<spaces; i++) {
            spaceString = new StringBuffer().append(spaceString).append("   ").toString();
        }

        sbuf.append
            (
             new StringBuffer()
             .append("\n")
             .append(spaceString)
             .append
             (
              new StringBuffer()
              .append(relativeName.equals("") ? "ROOT" : relativeName).append(" {")
              .toString()
              )
             .toString()
             );
        
        sbuf.append
            (
             new StringBuffer()
             .append("children=").append(children.keySet())
             .toString()
             );
        
        sbuf.append
            (
             new StringBuffer()
             .append(", nsProps=").append(nsProps)
             .toString()
             );

        sbuf.append("}");

        for(Iterator it = children.values().iterator(); it.hasNext();) {
            ConfigProps cp = (ConfigProps) it.next();
            cp.toString(sbuf, spaces+1);
            
        }
    }


    //--------------------
    //ConfigProps Constructor
    //--------------------

    private final void initFields() {
        parent = null;
        children = new HashMap();
        nsProps = new Properties();
    }

    ConfigProps(String relativeName) {
        this.initFields();
        this.relativeName = relativeName;
    }
}
