/*
 * Renders a user session as a "user-session" XML element through CliXMLHelper, choosing the child
 * elements by a style string. toXml and fillXml both lead into appendSessionXml. That method
 * either makes the element the document root, tagged with the sdx namespace and style, or appends
 * it under an existing root. Session reads happen while holding the session's monitor. "detail"
 * writes the most, "brief" a subset, "terse" only the RADIUS session id, user IP and login name,
 * and any other style, including null, yields an empty element.
 */
package net.jalnero.smgt.sae.session;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.util.CliXMLHelper;
import net.jalnero.smgt.sae.user.UserProfile;
import net.jalnero.smgt.sae.user.UserProfileXmlWriter;

import org.w3c.dom.Element;

public class UserSessionXmlWriter {

    public static String toXml(UserSession toConvert, String style) {
      CliXMLHelper xmlHelper = new CliXMLHelper();
      // Passing null as root makes the new element the document root.
      appendSessionXml(toConvert, xmlHelper, null, style);
      return xmlHelper.toXML();
    }

    /**
     * Fills XML tree in <code>xmlHelper</code> or creates new tree, and
     * returns it.
     */
    public static CliXMLHelper fillXml(UserSession toConvert, String style,
                                         CliXMLHelper xmlHelper) {

      // With no helper, the session becomes the root of a fresh document. With a helper, it is
      // appended as a child of the existing root, so several sessions can be collected under one
      // root.
      if (xmlHelper == null) {
        xmlHelper = new CliXMLHelper();
        appendSessionXml(toConvert, xmlHelper, null, style);
      } else {
        appendSessionXml(toConvert, xmlHelper, xmlHelper.getRoot(), style);
      }
      return xmlHelper;
    }

    /**
     * Fills provided XML helper instance with data from the session. If
     * root == null, sets a new root element within the <code>xmlHelper</code>
     * with tag name == "user-session", else creates new element
     * with tag name == "user-session" and appends it to the root
     * element.
     */
    public static Element appendSessionXml(UserSession toConvert,
                                           CliXMLHelper xmlHelper,
                                           Element root, String style) {
      Object key = null;

      Element el;
      if (root == null) {
        xmlHelper.setRoot("user-session");
        el = xmlHelper.getRoot();
        el.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
        if (style != null) {
          el.setAttribute("sdx:style", style);
        }
      } else {
        el = xmlHelper.createElementNS("user-session");
        root.appendChild(el);
      }

      // Holds the session's monitor for the whole read, so code that also synchronizes on the
      // session cannot change it between the elements written below.
      synchronized (toConvert) {
        // Only "detail" includes the full user profile, and it is written as the first child.
        if ("detail".equals(style)) {
          UserProfile ldapState = toConvert.getLdapState();
          if ((ldapState != null) && (ldapState instanceof UserProfile)) {
            el.appendChild(UserProfileXmlWriter.buildElement(toConvert.getLdapState(), xmlHelper, el, style));
          }
        }

        if ("detail".equals(style) && toConvert.getAutoSubscriptions() != null) {
          el.appendChild(xmlHelper.createElement("auto-subscriptions",
              toConvert.getAutoSubscriptions()));
        }

        if ("detail".equals(style)) {
          UserClassificationContext uccx = toConvert.getUcc();
          if ((uccx != null) && (uccx instanceof UserClassificationContext)) {
            el.appendChild(UserClassificationContextXML.fillElement(toConvert.getUcc(), xmlHelper, el, style));
          }
        }
        // "brief" also includes the classification context, but not the profile or
        // auto-subscriptions.
        if ("brief".equals(style)) {
          UserClassificationContext ucc = toConvert.getUcc();
          if ((ucc != null) && (ucc instanceof UserClassificationContext)) {
            el.appendChild(UserClassificationContextXML.fillElement(toConvert.getUcc(), xmlHelper, el, style));
          }
        }

        if ("detail".equals(style) &&
          toConvert.getDateLoginTime() != null) {
          el.appendChild(xmlHelper.createElement("date-login-time",
              toConvert.getDateLoginTime().toString()));
        }
        if ("brief".equals(style)
          && toConvert.getDateLoginTime() != null) {
          el.appendChild(xmlHelper.createElement("date-login-time",
              toConvert.getDateLoginTime().toString()));
        }

        if ("detail".equals(style) &&
          toConvert.getRadiusSessionId() != null) {
          el.appendChild(xmlHelper.createElement("radius-session-id",
              toConvert.getRadiusSessionId()));
        }
        if ("brief".equals(style) &&
          toConvert.getRadiusSessionId() != null) {
          el.appendChild(xmlHelper.createElement("radius-session-id",
              toConvert.getRadiusSessionId()));
        }
        // "terse" writes only this RADIUS id, the user IP and the login name, each only when not
        // null.
        if ("terse".equals(style) &&
          toConvert.getRadiusSessionId() != null) {
          el.appendChild(xmlHelper.createElement("radius-session-id",
              toConvert.getRadiusSessionId()));
        }

        if ("detail".equals(style) &&
          toConvert.getUserIp() != null) {
          el.appendChild(xmlHelper.createElement("user-ip",
              toConvert.getUserIp().getHostAddress()));
        }

        if ("brief".equals(style) &&
          toConvert.getUserIp() != null) {
          el.appendChild(xmlHelper.createElement("user-ip",
              toConvert.getUserIp().getHostAddress()));
        }

        if ("terse".equals(style) &&
          toConvert.getUserIp() != null) {
          el.appendChild(xmlHelper.createElement("user-ip",
              toConvert.getUserIp().getHostAddress()));
        }

        if ("detail".equals(style) &&
          toConvert.getUserDn() != null) {
          el.appendChild(xmlHelper.createElement("user-dn",
              toConvert.getUserDn()));
        }

        if ("brief".equals(style) &&
          toConvert.getUserDn() != null) {
          el.appendChild(xmlHelper.createElement("user-dn",
              toConvert.getUserDn()));
        }

        // session-timeout has no null check and is always written for "detail" and "brief", as a
        // decimal string.
        if ("detail".equals(style)) {
          el.appendChild(xmlHelper.createElement("session-timeout",
              Long.toString(toConvert.getSessionTimeout())));
        }

        if ("brief".equals(style)) {
          el.appendChild(xmlHelper.createElement("session-timeout",
             Long.toString(toConvert.getSessionTimeout())));
        }

        if ("terse".equals(style) &&
          toConvert.getLoginName() != null) {
          el.appendChild(xmlHelper.createElement("login-name",
              toConvert.getLoginName().toString()));
        }

        // Only "detail" lists the service sessions; each becomes a child element built by
        // ServiceSessionXML.
        if ("detail".equals(style)) {
          Collection sessions = toConvert.getAllServiceSessions();
          if (sessions != null) {
            // The collection's runtime class decides how to iterate: a Map contributes its values,
            // and a Collection is iterated directly. If both tests pass, the direct Collection
            // wins because it is assigned last.
            Class sessClass = sessions.getClass();
            Collection ServiceSessionColl = null;
            // The Map class is resolved once through loadClass and cached in the static mapClass
            // field; collectionClass below works the same way.
            if ((net.jalnero.smgt.sae.session.UserSessionXmlWriter.mapClass != null ? net.jalnero.smgt.sae.session.UserSessionXmlWriter.mapClass : (net.jalnero.smgt.sae.session.UserSessionXmlWriter.mapClass = loadClass("[Ljava.util.Map;", false)))
               .isAssignableFrom(sessClass)) {
              ServiceSessionColl = ((Map) sessions).values();
            }
            if ((net.jalnero.smgt.sae.session.UserSessionXmlWriter.collectionClass != null ? net.jalnero.smgt.sae.session.UserSessionXmlWriter.collectionClass : (net.jalnero.smgt.sae.session.UserSessionXmlWriter.collectionClass = loadClass("[Ljava.util.Collection;", false)))
               .isAssignableFrom(sessClass)) {
              ServiceSessionColl = sessions;
            }
            if (ServiceSessionColl != null) {
              Iterator it = ServiceSessionColl.iterator();
              while (it.hasNext()) {
                Object sess = it.next();
                el.appendChild(ServiceSessionXML.fillElement((ServiceSession) sess,
                    xmlHelper, el, style));
              }
            }
          }
        }

      }

      return el;
    }

    // loads a class by name; unless keepArray is set, returns the component type of the loaded array class
    static Class loadClass(String name, boolean keepArray) {
        // Class.forName on an array descriptor such as "[Ljava.util.Map;" yields the Map[] class,
        // and getComponentType turns it into Map itself. With keepArray true, the array class is
        // returned.
        try {
            try {
                Class cls = Class.forName(name);
                if (!keepArray) {
                    cls = cls.getComponentType();
                }
                return cls;
            }
            catch(ClassNotFoundException ex) {
                // A missing class surfaces as NoClassDefFoundError with the original exception as
                // its cause.
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable t) {
            // Any throwable, checked or not, is passed on unchanged through rethrow.
            throw rethrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to the type parameter is unchecked and erased, so the original throwable is
        // thrown as is and the declared RuntimeException return is never produced.
        throw (T) t;
    }

    /**
     * Lazily filled caches for the Map and Collection classes; they stay null until first use.
     */
    static Class mapClass;
    static Class collectionClass;

}
