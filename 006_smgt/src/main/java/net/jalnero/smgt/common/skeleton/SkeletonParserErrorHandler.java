package net.jalnero.smgt.common.skeleton;

import net.jalnero.smgt.lib.logging.LogWriter;

import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This error handler is a very simple implementation consisting of logging all errors.
 * <p/>
 *
 */
public class SkeletonParserErrorHandler extends DefaultHandler {
    /**
     * Error writer.
     */
    public static LogWriter err = LogWriter.getLogWriter("DataLayer.Skeleton", (byte) 50);


    /**
     * Error in parsing.
     *
     * @param e exception thrown by the parser.
     */
    public void error(SAXParseException e) {
        // Just log the error
        err.println(e.getMessage());
    }

    /**
     * Fatal error in parsing.
     *
     * @param e exception thrown by the parser.
     */
    public void fatalError(SAXParseException e) {
        // Just log the error
        error(e);

    }

}
