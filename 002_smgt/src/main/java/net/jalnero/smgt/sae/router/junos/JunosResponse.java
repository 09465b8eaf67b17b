/*
 * Wraps the DOM documents returned for a JUNOScript command as a Response; toString serializes
 * each one in order through a single shared Transformer and joins the text.
 */
package net.jalnero.smgt.sae.router.junos;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.jalnero.smgt.sae.router.command.Response;

import org.w3c.dom.Document;

public class JunosResponse implements Response {
	private final Document[] documents;
	
	private static Transformer transformer;
	
	static {
		try {
			// A configuration failure here becomes a RuntimeException, so the class fails to
			// initialize.
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		}
	}
	
	/*
	 * Response interface
	 */
	
	public String toString() {
		final StringBuffer response = new StringBuffer();
		
		for (int i = 0; i < documents.length; i++) {
			final StringWriter transformerOutput = new StringWriter();
			
			try {
				// One Transformer is shared by all instances, and a Transformer is not safe for
				// concurrent use, hence the lock around each transform.
				synchronized (transformer) {
					transformer.transform(new DOMSource(documents[i]),
										  new StreamResult(transformerOutput));
				}
			} catch (TransformerException e) {
			}
			
			// Removes the XML declaration from each document's text, so the joined result reads as
			// consecutive elements.
			response.append(transformerOutput.toString().
							replaceFirst("<\\?xml version=.* encoding=.*\\?>", ""));
		}
		
		return response.toString();
	}
	
	public Document[] toXML() {
		return documents;
	}

	public JunosResponse(Document[] documents) {
		this.documents = documents;
	}
}
