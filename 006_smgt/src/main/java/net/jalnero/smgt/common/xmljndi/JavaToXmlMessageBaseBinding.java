package net.jalnero.smgt.common.xmljndi;

import org.w3c.dom.Document;

/**
 * This class is the base class with the methods
 * that all XML content messages must have.
 */
public abstract class JavaToXmlMessageBaseBinding
{

  private String strFunctionalArea;

  private String strVersion;

  public String getFunctionalArea()
  {
    return strFunctionalArea;
  }

  public String getVersion()
  {
    return strVersion;
  }

  /**
   * Subclasses build the outgoing XML for msgtype, and handleXmlReply receives the parsed reply as
   * a DOM Document.
   */
  public abstract String generateXml(String msgtype);

  public abstract void handleXmlReply(String msgtype, Document doc);

  /**
   * Functional area and version are set only here and have no setters.
   */
  public JavaToXmlMessageBaseBinding(String strFunctionalArea, String strVersion)
  {
    this.strFunctionalArea = strFunctionalArea;
    this.strVersion = strVersion;
  }
}
