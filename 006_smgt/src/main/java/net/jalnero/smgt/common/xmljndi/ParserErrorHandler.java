package net.jalnero.smgt.common.xmljndi;

import net.jalnero.smgt.lib.logging.LogWriter;

import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Logs parse errors instead of throwing. Unlike in DefaultHandler, fatal errors are not rethrown,
 * and warnings are left to DefaultHandler.
 */
public class ParserErrorHandler extends DefaultHandler
{

  public ParserErrorHandler()
  {
  }

  /**
   * One logger shared by all instances.
   */
  public static LogWriter err = LogWriter.getLogWriter("DataLayer.ParserErrorHandler", (byte) 50);

  /**
  * Logs the message of the parse error.
  */
  public void error(SAXParseException ex)
  {
      err.println(ex.getMessage());
  }


    // fatal errors are logged the same way as errors
  public void fatalError(SAXParseException ex)
  {
      error(ex);
  }
}
