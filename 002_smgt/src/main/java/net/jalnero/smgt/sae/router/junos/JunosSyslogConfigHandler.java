/*
 * Makes the router's syslog file entries in the sdx configuration group match the driver's
 * configured syslog file. requestSyslogConfig opens a channel on the session and sends a
 * get-configuration RPC with this object as listener. Its receiveRPY parses the reply, and
 * reconcileSyslogFiles compares each returned file name with the desired one. Names that differ
 * are deleted in one lock, load, commit and unlock message, and a missing desired entry is added
 * by a second such message. Replies to those messages go to a CommandReplyListener, which only
 * logs acceptance or refusal. The channel stored by requestSyslogConfig is reused for the later
 * messages, so that call must come first.
 */
package net.jalnero.smgt.sae.router.junos;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.jalnero.smgt.lib.logging.LogWriter;

import org.beepcore.beep.core.AbortChannelException;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.Message;
import org.beepcore.beep.core.ReplyListener;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.core.StringOutputDataStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class JunosSyslogConfigHandler implements ReplyListener {
	
	public final void requestSyslogConfig() throws BEEPException {
        if(this.infoLog.isActive()) this.infoLog.println("Retrieving syslog configuration from router...");
		// Each call opens a new channel and replaces the stored one; later configuration commands
		// are sent on it.
		this.channel = this.session.startChannel(JunosSyslogConfigHandler.BEEP_PROFILE_URI);
		String getLogs =  "<rpc>\n"+
		   "   <get-configuration>\n"+
		   "      <configuration>\n"+
		   "         <groups>\n"+
		   "            <name>sdx</name>\n"+
		   "            <system>\n"+
		   "               <syslog><file/></syslog>\n"+
		   "            </system>\n"+
		   "         </groups>\n"+
		   "      </configuration>\n"+
		   "   </get-configuration>\n"+
		   "</rpc>\n";
        
		StringOutputDataStream msgStream = new StringOutputDataStream(getLogs);
        msgStream.setContentType("application/beep+xml");
		// The reply is delivered later to receiveRPY on this object.
		this.channel.sendMSG(msgStream, this);

        // Logged only when a desired file is configured. With none, reconciliation deletes every
        // listed entry and adds nothing.
        if(this.infoLog.isActive() && this.syslogFile != null) {
            infoLog.println(new StringBuffer("Syslog file on router must be equal ")
                    .append(syslogFile).toString());
        }
	}
	

    /**
     * @see org.beepcore.beep.core.ReplyListener#receiveERR(Message)
     */
    public void receiveERR(Message err) throws AbortChannelException {
        // Only RPY is expected for the get request. ERR, ANS and NUL are logged on the driver's
        // error log and abort the channel.
        this.driver.errorLog.println("Received unexpected ERR");
        throw new AbortChannelException("Cannot handle ERR message");
    }

    /**
     * @see org.beepcore.beep.core.ReplyListener#receiveANS(Message)
     */
    public void receiveANS(Message ans) throws AbortChannelException {
        this.driver.errorLog.println("Received unexpected ANS");
        throw new AbortChannelException("Cannot handle ANS message");
    }

    /**
     * @see org.beepcore.beep.core.ReplyListener#receiveNUL(Message)
     */
    public void receiveNUL(Message nul) throws AbortChannelException {
        this.driver.errorLog.println("Received unexpected NUL");
        throw new AbortChannelException("Cannot handle NUL message");
    }
    
    /**
     * @see org.beepcore.beep.core.ReplyListener#receiveRPY(Message)
     */

    public void receiveRPY(Message rpy) {
        if(this.infoLog.isActive()) this.infoLog.println("Successfully received syslog configuration from router.");
        // Any failure while parsing the reply or sending follow-up commands is logged here and not
        // rethrown.
        try {
			//parse XML reply
			//may need to clean up duplicate entries
			this.reconcileSyslogFiles(rpy.getDataStream().getInputStream());
		}
		catch (Exception e) {
			errorLog.println(new StringBuffer("Could not parse syslog configuration due to ").append(e.getMessage()).toString());
		}
    }
    
	private final void reconcileSyslogFiles(InputStream xmlDoc) throws IOException, SAXException, BEEPException {
		// The builder is namespace aware, which the xnm error lookup below relies on.
		Document syslogDoc = documentBuilder.parse(xmlDoc);
        //look for match for our term
        NodeList logNameNodes;
        boolean match = false;
        List duplicates = new ArrayList();
		Element root = (Element) syslogDoc.getFirstChild();
		if(root != null) {
	        //it could be an <rpc-error>:
	        //    <error-severity/><source-daemon>mgd</source-daemon><source-user/>
	        // <file/><message>syntax error.</message><line>2</line><cause/><token>notexist-file</token></rpc-error>
			NodeList errors = root.getElementsByTagNameNS("http://xml.jalnero.net/xnm/1.1/xnm", "error");
			// A router error returns before anything is changed, even when no desired file
			// matched.
			if(errors.getLength() > 0) {
				return; //error from router
			}
			
	        // getElementsByTagName finds file elements at any depth under the root, in document
	        // order.
	        NodeList fileNodes = root.getElementsByTagName("file");
	        //traverse the result
	        Element logFile;
	        String fname;
	        for( int i=0; i< fileNodes.getLength(); i++) {
	            logFile = (Element) fileNodes.item(i);
	            //get name node first
	            logNameNodes = logFile.getElementsByTagName("name");
	            // The first name descendant of each file element gives its name, as flattened
	            // text.
	            fname = getNodeText(logNameNodes.item(0));
	            // A name equal to the desired file sets match; every other name becomes a deletion
	            // candidate. With syslogFile null, every name is a candidate.
	            if(this.syslogFile !=  null && this.syslogFile.equals(fname)) {
	                match = true;
	            }
	            else {
	                //potential duplicate
	                duplicates.add(fname);
	            }
	        }
		}
		
		// Example: desired junos-beep with router entries junos-beep and old gives match true and
		// candidates [old], so old is deleted and nothing is added. With only old present, old is
		// deleted and junos-beep is added in a second message. With only junos-beep present,
		// nothing is sent.
		if(match && duplicates.size() == 0) {
            if(this.infoLog.isActive()) this.infoLog.println(new StringBuffer("Syslog file entry (").append(this.syslogFile).append(") valid, nothing changed.").toString());
			return; //no need to configure
		}
		        
		//delete syslog files that don't match
		if(duplicates.size() > 0) {
			// lock, load, delete, commit
			// lock
			String  msg = "<rpc>\n" + 
			"<lock-configuration/>\n"+
			"</rpc>\n"+
			"<rpc>\n" +
			"<load-configuration>\n" +
			"<configuration>\n" +
			"<groups>\n" +
			"<name>sdx</name>\n" +
			"<system>\n"+
			"<syslog>\n";

            // Each candidate becomes a file element marked delete inside the same
            // load-configuration, so all deletions are committed together.
            Iterator logNames = duplicates.iterator();
            String name;
            while(logNames.hasNext()) {
                name = (String)logNames.next();
                if(this.infoLog.isActive()) this.infoLog.println(new StringBuffer("Deleting syslog file entry:")
                                    .append(name).toString());
                msg += "<file delete=\"delete\"><name>" + 
                    name +
                    "</name></file>\n";
            }
			msg +=
			"</syslog>\n" +
			"</system>\n"+
			"</groups>\n" +
			"</configuration>\n"+
			"</load-configuration>\n"+
			"</rpc>\n"+
			"<rpc>\n" +
			"<commit-configuration/>\n"+
			"</rpc>\n"+
			"<rpc>\n" +
			"<unlock-configuration/>\n"+
			"</rpc>" ;
			// All four RPCs go out in one message; the listener only logs the router's verdict.
			StringOutputDataStream commitStream = new StringOutputDataStream(msg);
			CommandReplyListener dummyListener = new CommandReplyListener();
			channel.sendMSG(commitStream, dummyListener);
            if(this.infoLog.isActive()) this.infoLog.println(
                    new StringBuffer("Cleaning up garbage syslog entries on router:")
                        .append(duplicates.size()).toString());
		}
		
		//need to add desired entry
		if(!match && this.syslogFile != null) {
            // This runs after the delete message, so the add follows it on the same channel.
            if(this.infoLog.isActive()) this.infoLog.println(
                    new StringBuffer("Creating syslog file entry:")
                        .append(this.syslogFile).toString());
			this.addSyslogFile();
		}
	}

	/**
	 * Concatenates the node's own value with the text of all descendants, depth first, and skips
	 * comment and processing-instruction nodes. An element has no value of its own, so
	 * <name>a<!--x-->b</name> yields ab.
	 */
	public final static String getNodeText(Node node) {
		//filter out comment and processing instruction nodes
		int type = node.getNodeType();
		if(type == Node.COMMENT_NODE || type == Node.PROCESSING_INSTRUCTION_NODE) return "";
    	StringBuffer buffer = new StringBuffer();
    	String nodeValue = node.getNodeValue();
    	
    	if(nodeValue != null) {
    		buffer.append(nodeValue);
    	}
    	if(node.hasChildNodes()) {
    		NodeList list = node.getChildNodes();
			for(int i = 0; i < list.getLength(); i++) {
				buffer.append(getNodeText(list.item(i)));
			}
    		
    	}    	
    	return buffer.toString();
	}
	
	private final void addSyslogFile() throws BEEPException {
        // Nothing is added without a desired file.
        if(this.syslogFile == null) return;
        String match = "";
        // The match element is included only for a non-empty match expression; otherwise the entry
        // gets only a name and structured-data.
        if(this.syslogMatch != null && syslogMatch.length() > 0) {
            match = new StringBuffer("<match>")
                        .append(syslogMatch).append("</match>\n").toString();
        }
        
        //
        //sample add log command
        // <rpc>
        // <lock-configuration/>
        // </rpc>
        // <rpc>
        // <load-configuration>
        //   <configuration>
        //     <groups>
        //       <name>sdx</name>
        //       <system>
        //         <syslog>
        //           <file>
        //             <name>junos-beep</name>
        //             <match>*.* ; *.!info</match>
        //             <structured-data/>
        //           </file>
        //         </syslog>
        //       </system>
        //     </groups>
        //   </configuration>
        // </load-configuration>
        // </rpc>
        // <rpc>
        // <commit-configuration/>
        // </rpc>
        // <rpc>
        // <unlock-configuration/>
        // </rpc>

		String addLog =  "<rpc>\n"+
						 "<lock-configuration/>\n" +
						 "</rpc>\n" + 
						 "<rpc>\n" +
						 "<load-configuration>\n" +
						 "  <configuration>\n" +
						 "    <groups>\n" +
						 "      <name>sdx</name>\n" +
						 "      <system>\n" +
						 "        <syslog>\n" +
						 "          <file>\n" +
						 "            <name>"+this.syslogFile+"</name>\n" +
                         match +
						 "            <structured-data/>\n" +
						 "          </file>\n" +
						 "        </syslog>\n" +
						 "      </system>\n" +
						 "    </groups>\n" +
						 "  </configuration>\n" +
						 "</load-configuration>\n" +
						 "</rpc>\n"+
						 "<rpc>\n" +
						 "<commit-configuration/>\n"+
						 "</rpc>\n"+
						 "<rpc>\n" +
						 "<unlock-configuration/>\n"+
						 "</rpc>" ;
		//send commands

		StringOutputDataStream msgStream = new StringOutputDataStream(addLog);
        CommandReplyListener dummyListener = new CommandReplyListener();
		// Sent on the channel opened by requestSyslogConfig.
		this.channel.sendMSG(msgStream, dummyListener);
        if(this.infoLog.isActive()) this.infoLog.println(
                                new StringBuffer("Creating syslog file entry on router, name=")
                                    .append(this.syslogFile).toString());
    }
	
	/**
	 * Handles replies to the configuration command messages. Unlike the outer handler, it logs ERR
	 * instead of aborting the channel.
	 */
	private class CommandReplyListener implements ReplyListener {		
		public void receiveERR(Message arg0) {
            if(errorLog.isActive()) errorLog.println("Router refused to accept syslog command");
        }

		public void receiveANS(Message arg0) throws AbortChannelException {
            driver.errorLog.println("Received unexpected ANS");
            throw new AbortChannelException("Cannot handle ANS message");
		}

		public void receiveNUL(Message arg0) throws AbortChannelException {
            driver.errorLog.println("Received unexpected NUL");
            throw new AbortChannelException("Cannot handle NUL message");
		}

		public void receiveRPY(Message arg0) {
            //check the reply for an error
            try {
                // The reply is checked for an xnm error element in the same way as the
                // configuration reply; the first such element's text is logged as the refusal
                // reason.
                Document doc = documentBuilder.parse(arg0.getDataStream().getInputStream());
                Element root = (Element) doc.getFirstChild();
                if(root != null) {
                    //it could be an <rpc-error>:
                    //    <error-severity/><source-daemon>mgd</source-daemon><source-user/>
                    // <file/><message>syntax error.</message><line>2</line><cause/><token>notexist-file</token></rpc-error>
                    NodeList errors = root.getElementsByTagNameNS("http://xml.jalnero.net/xnm/1.1/xnm", "error");
                    if(errors.getLength() > 0) {
                        if(errorLog.isActive()) errorLog.println(new StringBuffer("ERROR: Syslog configuration command REFUSED by router:")
                                .append(JunosSyslogConfigHandler.getNodeText(errors.item(0))).toString());
                        return;
                    }
                }
                if(infoLog.isActive()) infoLog.println("Syslog configuration command accepted by router.");
                
            }
            catch(SAXException e) {}
            catch(IOException ie) {}
            
		}
		
	}	
	
	private final void clearSettings() {
		this.syslogFile = null;
        this.syslogMatch = null;
	}
	
	/**
	 * Profile used to open the channel for the syslog requests and commands.
	 */
	final static String BEEP_PROFILE_URI = "http://jalnero.net/beep/JUNOSCRIPT";	
	JunosSyslogConfigHandler(Session session, JunosRouterDriver driver) {
		this.clearSettings();
		
		this.driver = driver;
		//set things up
		this.session = session;
		this.syslogFile = driver.getSyslogFile();
		this.syslogMatch = driver.getSyslogMatch();
        
        // An empty file name means no desired entry, the same as null.
        if(this.syslogFile != null && this.syslogFile.length() == 0) this.syslogFile = null;

		//set up logging
		this.infoLog = LogWriter.getLogWriter(
                    new StringBuffer("JunosSyslogConfigHandler-")
                        .append(driver.getRouterName()).toString(), (byte) 10);
		// All three writers share one name built from the router name and differ only in the level
		// byte passed.
		this.warnLog = LogWriter.getLogWriter(
                    new StringBuffer("JunosSyslogConfigHandler-")
                        .append(driver.getRouterName()).toString(), (byte) 20);
		this.errorLog = LogWriter.getLogWriter(
                    new StringBuffer("JunosSyslogConfigHandler-")
                        .append(driver.getRouterName()).toString(), (byte) 50);
		// Parser
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// Namespace awareness is required for getElementsByTagNameNS to find xnm error
			// elements in replies.
			docBuilderFactory.setNamespaceAware(true);
			//do not resolve external entities in router replies
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// One builder per handler, used for both the configuration reply and the command
			// replies.
			documentBuilder = docBuilderFactory.newDocumentBuilder();
		} 
		catch (ParserConfigurationException pce) {
			// A builder setup failure leaves the constructor as an unchecked exception.
			throw new RuntimeException(pce);
		} // end of catch
	}
    
	private final LogWriter infoLog, warnLog, errorLog;
	
	private Session session;
	/**
	 * Null until requestSyslogConfig runs.
	 */
	private Channel channel;
	
    private String syslogFile, syslogMatch;

    private JunosRouterDriver driver;

	private DocumentBuilder documentBuilder;

}
