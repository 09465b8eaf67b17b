/*
 * Turns a UserSessionList into XML through CliXMLHelper, either as the document root or nested
 * under an existing element. appendSessions writes a user-sessions element and then, for the
 * detail, brief and terse styles, hands each session to UserSessionXmlWriter with the same style.
 * The Map and Collection types it tests against are looked up by name in classForName and kept in
 * two static fields that every call shares. Any other style, including null, leaves the element
 * empty.
 */
package net.jalnero.smgt.sae.session;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class SessionXmlWriter {
    
    //Classes are cached on first use to avoid repeated Class.forName() lookups
    static Class mapClass;
    static Class collectionClass;
    /**
     * A null parent element makes appendSessions create the document root, so the result is a
     * standalone user-sessions document.
     */
    public static String toXmlString(UserSessionList sessionList, String style) {
        CliXMLHelper xmlHelper = new CliXMLHelper();
        appendSessions(sessionList,xmlHelper,null,style);
        return xmlHelper.toXML();
    }
    /**
     * With a null helper this builds a new document and returns the helper. Otherwise it nests
     * another user-sessions element under the helper's current root, so several lists can share
     * one document.
     */
    public static CliXMLHelper toXmlWithHelper(UserSessionList sessionList, String style, CliXMLHelper xmlHelper) {
        if (xmlHelper == null) {
            xmlHelper = new CliXMLHelper();
            appendSessions(sessionList,xmlHelper,null,style);
        } else {
            appendSessions(sessionList,xmlHelper,xmlHelper.getRoot(),style);
        }
        return xmlHelper;
    }
    /**
     * Returns the user-sessions element that was written. The three style branches are identical,
     * and the style string is passed on so that the per-session writer decides how much each
     * session shows.
     */
    public static Element appendSessions(UserSessionList sessionList, CliXMLHelper helper, Element rootSessions, String style) {
        Element root = null;
        //if top-level
        if (rootSessions == null) {
            helper.setRoot("user-sessions");
            root = helper.getRoot();
            root.setAttribute("xmlns:sdx","http://xml.vendor.example/sdx");
            // A null style leaves out the sdx:style attribute and, because no branch below
            // matches, also writes no sessions.
            if(style != null){
                root.setAttribute("sdx:style",style);
            }
        //if subcomponent
        } else {
            // Only the top-level element gets the namespace declaration and style attribute; a
            // nested list gets neither.
            root = helper.createElementNS("user-sessions");
            rootSessions.appendChild(root);
        }
      
        if ("detail".equals(style)) {
            List s = sessionList.getSessions();
            // If getSessions returns null, the element is left empty.
            if (s!=null) {
                Collection collection = null;
                Class oClass = s.getClass();
                if(mapClass == null) {
                    // The string is the JVM name of the Map array class, and false makes
                    // classForName return its component type, java.util.Map.
                    mapClass = classForName("[Ljava.util.Map;", false);
                }
                if (mapClass.isAssignableFrom(oClass)) {
                    Map map = (Map) s;
                    collection = map.values();
                }
                if(collectionClass == null) {
                    collectionClass = classForName("[Ljava.util.Collection;", false);
                }
                // Because s is declared as a List, this test holds for any non-null list and
                // replaces whatever the Map test chose, so the list is walked in its own order.
                if (collectionClass.isAssignableFrom(oClass)) {
                    collection = (Collection) s;
                }
                
                if (collection != null) {
                    for (Iterator sessionIter = collection.iterator();sessionIter.hasNext();) {
                        // Each element must be a UserSession; any other type throws
                        // ClassCastException and leaves the elements appended so far in place.
                        UserSession session = (UserSession) sessionIter.next();
                        root.appendChild(UserSessionXmlWriter.appendSessionXml(session,helper,root,style));
                    }
                }
                
            }
        }

        if ("brief".equals(style)) {
            List s = sessionList.getSessions();
            if (s!=null) {
                Collection collection = null;
                Class oClass = s.getClass();
                if(mapClass == null)
                    mapClass = classForName("[Ljava.util.Map;", false);
                if (mapClass.isAssignableFrom(oClass)) {
                    Map map = (Map) s;
                    collection = map.values();
                }
                if(collectionClass == null)
                    collectionClass = classForName("[Ljava.util.Collection;", false);
                if (collectionClass.isAssignableFrom(oClass)) {
                    collection = (Collection) s;
                }
                if (collection != null) {
                    for (Iterator sessionIter = collection.iterator();sessionIter.hasNext();) {
                        UserSession session = (UserSession) sessionIter.next();
                        root.appendChild(UserSessionXmlWriter.appendSessionXml(session,helper,root,style));
                    }
                }
            }
        }

        if ("terse".equals(style)) {
            List s = sessionList.getSessions();
            if (s!=null) {
                Collection collection = null;
                Class oClass = s.getClass();
                if(mapClass == null)
                    mapClass = classForName("[Ljava.util.Map;", false);
                if (mapClass.isAssignableFrom(oClass)) {
                    Map map = (Map) s;
                    collection = map.values();
                }
                if(collectionClass == null)
                    collectionClass = classForName("[Ljava.util.Collection;", false);
                if (collectionClass.isAssignableFrom(oClass)) {
                    collection = (Collection) s;
                }
                if (collection != null) {
                    for (Iterator sessionIter = collection.iterator();sessionIter.hasNext();) {
                        UserSession session = (UserSession) sessionIter.next();
                        root.appendChild(UserSessionXmlWriter.appendSessionXml(session,helper,root,style));
                    }
                    // This early return gives back the same element as the final return.
                    return root;
                }
            }
        }
        return root;
    }
    
    /**
     * When isList is true the array class itself is returned; when it is false, its element type.
     * A lookup failure is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so callers get an Error rather than a checked exception.
     */
    static Class classForName(String className, boolean isList) {
        Class retClz;
         try {
             retClz = Class.forName(className);
             if (!isList) {
                 retClz = retClz.getComponentType();
             }
             return retClz;
         } catch (ClassNotFoundException cfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cfe);
        }
    }
}
