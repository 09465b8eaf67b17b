/*
 * Turns one XML message from a Junos router connection into a keepalive, notification or
 * close-connection object, or turns a bare list of property elements into a Properties set. Each
 * instance owns one SAX parser and is its own content and error handler, so its fields are state
 * shared across one parse. startElement raises type and sub-element flags, characters fills the
 * text buffer, endElement copies buffered text into the current message object, and the error
 * callbacks collect messages. parseMessage and parseProps reset that state first, run the parser,
 * then read the flags left set to pick the result or a BEEPError.
 */
package net.jalnero.smgt.sae.router.junos;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.beepcore.beep.core.BEEPError;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/** 
 * Customized parser to avoid the need to <Message></Message> tags in the messages
 * */
final class BeepMessageParser extends DefaultHandler {
    /**
     * The SAX parser factory, used to create the SAX parser
     */
    private static SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    
    /**
     * The SAX parser, reused for every message.
     */
    private final SAXParser saxParser;
    
    /**
     * Sets three features on the shared static factory each time an instance is built, so external
     * general entities, external parameter entities and external DTDs are not loaded during
     * parsing. Any failure to set a feature or create the parser becomes an IllegalStateException,
     * so a constructor never returns without a parser.
     */
    private final static SAXParser createSaxParser() {
        try {
            //do not resolve external entities in incoming messages
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return parserFactory.newSAXParser();
        }
        catch(FactoryConfigurationError e) {
            throw new IllegalStateException("Could not initialize message parser due to "+e);
        }
        catch(ParserConfigurationException e1) {
            throw new IllegalStateException("Could not initialize message parser due to "+e1);
        }
        catch(SAXException e2) {
            throw new IllegalStateException("Could not initialize message parser due to "+e2);
        }
    }
    
    //
    //content handler
    //
    
    /**
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     */
    public final void characters(char[] ch, int start, int len) throws SAXException {
        // Text of one element may arrive in several chunks, so it is appended. startElement clears
        // the buffer wherever a new value begins; otherwise text from earlier elements would
        // prefix the value.
        this.textBuffer.append(ch, start, len);
    }

	/**
	 * @see org.xml.sax.ContentHandler#endElement(String, String, String)
	 */
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        // Inside props, every closing tag except props itself stores the buffered text under the
        // name saved by the latest startElement; for example <speed>100</speed> sets speed=100.
        // The branches are tried in order, so props takes precedence over the interface and
        // close-connection flags.
        if(this.inProps) {
            if(qName.equals(BeepMessageParser.PROPS_ELEMENT)) return;

            //add property
            this.properties.setProperty(this.currentPropName, this.textBuffer.toString());
        }
        else if(this.inInterfaceName) {
            //add interface name by calling appropriate method
            this.notificationMessage.addInterface(this.textBuffer.toString());
            // Only the name flag is cleared, so the following </interface> reaches the next branch
            // and leaves the interface.
            this.inInterfaceName = false;
        }
        else if(this.inInterface) {
            this.inInterface = false;
        }
        else if (this.inDiscardState) {
            // The element's presence alone sets discard state; its text is ignored.
            this.closeConnectionMessage.setDiscardState(true);
            this.inDiscardState = false;
        }
        else if (this.inReason) {
            // The reason is the whole text buffered since <reason> opened.
            this.closeConnectionMessage.setReason(this.textBuffer.toString());
            this.inReason = false;
        }
    }

    /**
     * @see org.xml.sax.ErrorHandler#error(SAXParseException)
     */
    public final void error(SAXParseException exception) throws SAXException {
        // Recoverable errors do not stop the parse here. They are collected so that parseMessage
        // and parseProps report them all in one BEEPError.
        this.errorBuffer.append(exception.getMessage()).append('\n');
    }

    /**
     * @see org.xml.sax.ErrorHandler#fatalError(SAXParseException)
     */
    public final void fatalError(SAXParseException exception) throws SAXException {
        // Fatal errors are collected the same way instead of being thrown from this handler.
        this.errorBuffer.append(exception.getMessage()).append('\n');
    }

    /**
     * @see org.xml.sax.ContentHandler#startElement(String, String, String, Attributes)
     */
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The message type is chosen only while no keepalive, notification or props flag is set,
        // so the first recognized element opens the message and later elements go to the child
        // checks below. Type flags stay set after their closing tag, because parseMessage reads
        // them after the parse to pick the result.
        if(!(this.inKeepalive || this.inNotification || this.inProps)) {
            // must determine if keepalive or notify
            if(qName.equals(BeepMessageParser.KEEPALIVE_ELEMENT)) {
                //create the message object
                this.keepaliveMessage = new KeepAliveMessage();
                this.inKeepalive = true;
                return; //skip over the subsequent tests for inProps, etc
            }
            else if(qName.equals(BeepMessageParser.NOTIFICATION_ELEMENT)) {
                //find out what's the notification string
                this.notificationMessage = new NotifyMessage(attributes.getValue("whatishappening"));
                this.inNotification = true;
                
                //reset whether we are in an interface node
                this.inInterface = this.inInterfaceName = false;
                return; //skip over the subsequent tests for inProps, etc
            }
            else if(qName.equals(BeepMessageParser.PROPS_ELEMENT)) {
                this.inProps = true;
                return;
            }
            else if (qName.equals(BeepMessageParser.CLOSE_CONNECTION_ELEMENT)) {
                this.closeConnectionMessage = new ClientCloseConnection();
                this.inCloseConnection = true;
                // Sub-element flags are cleared here as well as in resetState, so a new
                // close-connection starts with neither reason nor discard-state open.
                this.inDiscardState = this.inReason = false;
                return;
            }
        }
        // Reached for every element below the props wrapper; the wrapper itself already returned
        // above.
        if(this.inProps) {
            //save element name
            this.currentPropName = qName;
            //don't care about attributes
            this.textBuffer.setLength(0); //reset text buffer
            //no need to  handle properties. the characters handler will 
            //take care of it
            return;
        }
        // A name element counts as an interface name only inside interface; anywhere else in a
        // notification it falls through to the error below.
        if(this.inNotification) {
            //we check if interface tag
            if(qName.equals("interface")) {
                this.inInterface = true;
                return;
            }
            else if(this.inInterface && qName.equals("name")) {
                this.textBuffer.setLength(0);
                this.inInterfaceName = true;
                return;
            }
        }
        // Close-connection accepts only reason and discard-state as children.
        if (this.inCloseConnection) {
            if (qName.equals("reason")) {
                this.textBuffer.setLength(0);
                this.inReason = true;
                return;
            } else if (qName.equals("discard-state")) {
                this.textBuffer.setLength(0);
                this.inDiscardState = true;
                return;
            }
        }
        // Any element that no branch claims, such as a child of keepalive, records an error, and
        // that error makes the parse fail even when the document is well formed.
        this.errorBuffer.append("Mal-formed message. Unexpected element: "+qName).append('\n');
    }
    
    //
    //element names
    //
    private static final String NOTIFICATION_ELEMENT = "notification";
    private static final String KEEPALIVE_ELEMENT = "keepalive";
    private static final String PROPS_ELEMENT = "props";
    private static final String CLOSE_CONNECTION_ELEMENT = "close-connection";
    
    //
    //Content-handling attributes
    //
    
    private void initFields() {
        // Called once from the constructor to create the buffers and the Properties object, which
        // resetState later clears in place instead of replacing.
        this.inNotification = this.inKeepalive = this.inProps = this.inCloseConnection= false;
        this.properties = new Properties();
        this.currentPropName = "";
        this.textBuffer = new StringBuffer();
        this.errorBuffer = new StringBuffer();
        
        this.inInterface = this.inInterfaceName = false;
    }
    private boolean inNotification, inKeepalive, inProps, inCloseConnection;
    private boolean inDiscardState, inReason;
    private Properties properties;
    private String currentPropName;
    private StringBuffer textBuffer;

    /**
     * A non-empty buffer after a parse is what turns the result into a BEEPError.
     */
    private StringBuffer errorBuffer; //regardless of content handler or error handler
    
    //interface name handling
    private boolean inInterface, inInterfaceName;
    
    /**
     * Only the object matching the type flag set in the last parse is returned; the other two may
     * still hold results of earlier parses.
     */
    private KeepAliveMessage keepaliveMessage;
    private NotifyMessage notificationMessage;
    private ClientCloseConnection closeConnectionMessage;
    
    /**
     * Fields are initialized before the parser is created; if creation fails,
     * IllegalStateException leaves the constructor.
     */
    public BeepMessageParser() {
        this.initFields();
        this.saxParser = BeepMessageParser.createSaxParser();
    }
    
    /**
     * Clears the type flags, sub-element flags, properties and errors before each parse. The sub-element flags are also
     * reset when a notification or close-connection element starts.
     */
    private final void resetState() {
        this.inNotification = this.inKeepalive = this.inProps = this.inCloseConnection = false;
        this.inInterface = this.inInterfaceName = this.inDiscardState = this.inReason = false;
        this.properties.clear();
        this.errorBuffer.setLength(0);
    }
    
    /**
     * Not re-entrant
     */
    public final JunosMessage parseMessage(InputStream inStream) throws BEEPError, IOException {
        // State must be reset before each parse, because flags left from the previous message
        // would otherwise select the wrong type.
        this.resetState();
        try {
            this.saxParser.parse(inStream, this);
            
            // Collected errors take precedence over any type flag. With no errors, the type flags
            // are checked in order keepalive, notification, close-connection. A props root sets
            // none of the three, so it ends in Unknown message type.
            if(this.errorBuffer.length() > 0) {
                throw new BEEPError(500, new StringBuffer("Content parsing error(s): ").
                        append(this.errorBuffer).toString());
            }
            else if(this.inKeepalive) return this.keepaliveMessage;
            else if(this.inNotification) return this.notificationMessage;
            else if(this.inCloseConnection) return this.closeConnectionMessage;
            else {
                throw new BEEPError(500, "Unknown message type");
            }
       }
        catch(SAXException e) {
            // SAX exceptions raised by the parser map to a 500 BEEPError.
            throw new BEEPError(500, "Underlying parser error: "+e);
        }
        catch(RuntimeException e) {
        	// Runtime failures during parsing are reported as an IOException, treated as a broken
        	// stream rather than bad content.
        	throw new IOException("BEEP connection may have been terminated unexpectedly: "+e);
        }
    }
    
    /**
     * Parses a fragment of sibling property elements, such as <a>1</a><b>2</b>, by wrapping it in
     * a props root so startElement enters property mode; that example yields a=1 and b=2. Unlike
     * parseMessage, runtime exceptions are not converted here.
     */
    public final Properties parseProps(String propsXml) throws BEEPError, IOException {
        this.resetState();
        try {
            //we need to wrap the xml snippet with <props></props> tags
            this.saxParser.parse(new InputSource(new StringReader("<props>\n"+propsXml+"\n</props>")), this);
            
            if(this.errorBuffer.length() > 0) {
                throw new BEEPError(500, new StringBuffer("Content parsing error(s): ").
                        append(this.errorBuffer).toString());
            }
            else if(!this.inProps) {
                throw new BEEPError(500, new StringBuffer("Not a property message type; content: ").append(propsXml).toString());
            }
            // A copy is returned because the next resetState clears the shared properties object
            // in place.
            return (Properties)this.properties.clone();
        }
        catch(SAXException e) {
            throw new BEEPError(500, "Underlying parser error: "+e);
        }
    }
}
