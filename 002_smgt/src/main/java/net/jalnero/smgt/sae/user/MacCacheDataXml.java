/*
 * Serialises a MacCacheData entry into a "mac-cache-data" element through CliXMLHelper, either as
 * the document root or under a given parent. toXml builds a fresh document and returns its text,
 * and buildXml either starts a new document or appends under the existing root. Both work through
 * writeMacCacheData. The style string selects fields: "detail" writes interface, auth-profile,
 * virtual-router, MAC and persistent-login data, "brief" writes only the MAC address, and any
 * other value, null included, leaves the element empty.
 */
package net.jalnero.smgt.sae.user;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

public class MacCacheDataXml {

  public static String toXml(MacCacheData _macCacheData, String style) {
    CliXMLHelper _xml = new CliXMLHelper();
    MacCacheDataXml.writeMacCacheData(_macCacheData, _xml, null, style);
    return _xml.toXML();
  }

  public static CliXMLHelper buildXml(MacCacheData _macCacheData, String style, CliXMLHelper _xml) {
    // With no helper passed in, a new document is created and the element becomes its root;
    // otherwise it is nested under the helper's current root.
    if (_xml==null) {
      _xml = new CliXMLHelper();
      writeMacCacheData(_macCacheData, _xml, null, style);
    } else {
      writeMacCacheData(_macCacheData, _xml, _xml.getRoot(), style);
    }
    return _xml;
  }

  public static Element writeMacCacheData(MacCacheData _macCacheData, CliXMLHelper _xml,
      Element _parent, String style) {
    Element root = null;
    Element _e;
    // A root element gets the sdx namespace declaration and an optional style attribute, while a
    // nested element gets neither.
    if (_parent==null) {
      _xml.setRoot("mac-cache-data");
      root = _xml.getRoot();
      root.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
      if (style != null) root.setAttribute("sdx:style", style);

    } else {
      root = _xml.createElementNS("mac-cache-data");
      _parent.appendChild(root);
    }

    if ("detail".equals(style) && _macCacheData.getIntfName() != null)
      root.appendChild(
          _xml.createElement("intf-name", _macCacheData.getIntfName()));
    // The AuthProfile check runs on the object returned by asMacCacheData, and AuthProfileXml
    // receives root as its parent; its result is then appended to root.
    if ("detail".equals(style) && (_macCacheData.asMacCacheData() instanceof AuthProfile))
      root.appendChild(AuthProfileXml.writeElement((AuthProfile) _macCacheData.asMacCacheData(), _xml, root, style));
    if ("detail".equals(style)&& _macCacheData.getVirtualRouter() != null)
      root.appendChild(
          _xml.createElement("vr-name", _macCacheData.getVirtualRouter()));
    if ("detail".equals(style)&& _macCacheData.getMacAddress() != null)
      root.appendChild(
          _xml.createElement("mac-address", _macCacheData.getMacAddress()));
    // Brief output reduces the entry to its MAC address.
    if ("brief".equals(style)&& _macCacheData.getMacAddress() != null)
      root.appendChild(
          _xml.createElement("mac-address", _macCacheData.getMacAddress()));
    if ("detail".equals(style)&& (_macCacheData.asMacCacheData() instanceof PersistentLoginProfile)) {
      _e=PersistentLoginProfileXml.writeElement((PersistentLoginProfile)_macCacheData.asMacCacheData(), _xml, root, style);
      root.appendChild(_e);
    }

    return root;
  }

}
