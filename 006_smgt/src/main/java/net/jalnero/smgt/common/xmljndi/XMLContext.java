/*
 * Reads one XML resource into a root object and a skeleton document that indexes its entries by
 * DN, and serves name operations on that tree. The constructor loads at once, so a context that
 * was built has been loaded at least once. lookup, bind and unbind read and change only the
 * skeleton. commit turns either the skeleton or the root object back into XML and overwrites the
 * file. A file change event runs load again, which replaces the root and the skeleton, and the
 * methods that touch them share the context's lock.
 */
package net.jalnero.smgt.common.xmljndi;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.net.URI;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import net.jalnero.smgt.common.dn.DN;
import net.jalnero.smgt.common.skeleton.SkeletonDocument;
import net.jalnero.smgt.common.skeleton.SkeletonEntry;
import net.jalnero.smgt.datalayer.impl.DataManipulationServiceImpl;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.notificationservice.NotificationListenerImpl;
import net.jalnero.smgt.notificationservice.events.FileChangeNotificationEvent;
import net.jalnero.smgt.notificationservice.events.NotificationEvent;

/**
 * Naming context over one XML data source: the objects of the document are found by their DN
 * (type/name/type/name...) through the skeleton of the bound tree. Changes are written back by
 * commit, and a change of the file reloads it.
 */
public class XMLContext extends NotificationListenerImpl {

	/**
	 * Shared by all contexts; reload failures in notify are written here because notify cannot
	 * throw them.
	 */
	public static LogWriter err = LogWriter.getLogWriter("DataLayer.XMLContext", (byte) 50);

	private URI theResourceIdentifier;

	private SmgtXmlMapping mapping;

	/**
	 * Root of the object tree from the last load; commit serialises it when the mapping has a
	 * property for its root tag.
	 */
	private SmgtObject theRootObject;

	/**
	 * Index of the loaded entries by DN; lookup, bind and unbind act only on it, and commit writes
	 * it out when the root tag has no mapping property.
	 */
	private SkeletonDocument theSkeletonDoc;

	public URI getResourceIdentifier() {
		return theResourceIdentifier;
	}

	public void setResourceIdentifier(URI theURI) {
		this.theResourceIdentifier = theURI;
	}

	public synchronized SkeletonDocument getXmlSkeleton() {
		return theSkeletonDoc;
	}

	/**
	 * Returns the object bound under the DN, or null when there is none.
	 */
	public synchronized Object lookup(DN theDN) {
		SkeletonEntry theEntry = theSkeletonDoc.getSkeletonEntry(theDN);
		return theEntry == null ? null : theEntry.getObject();
	}

	public synchronized void bind(DN theDN, Object theObject) throws NamingException {
		// A DN that is already bound is refused and the existing entry is kept, never replaced.
		if (theSkeletonDoc.getSkeletonEntry(theDN) != null) {
			throw new NameAlreadyBoundException(theDN.toString());
		}
		// The new entry is tagged "bind" and stamped with the current time in milliseconds as
		// decimal text.
		theSkeletonDoc.addSkeletonEntry(theDN,
				new SkeletonEntry(theDN, "bind", String.valueOf(System.currentTimeMillis()), theObject));
	}

	public synchronized Object unbind(DN theDN) throws NamingException {
		SkeletonEntry theEntry = theSkeletonDoc.getSkeletonEntry(theDN);
		if (theEntry == null) {
			throw new NameNotFoundException(theDN.toString());
		}
		// A failure inside the skeleton becomes a NamingException that carries only the message
		// text, not the cause.
		try {
			theSkeletonDoc.deleteSkeletonEntry(theDN);
		} catch (Exception ex) {
			throw new NamingException(ex.getMessage());
		}
		return theEntry.getObject();
	}

	/**
	 * Writes the bound tree back to the data source file.
	 */
	public synchronized void commit() throws Exception {
		String theXml;
		// The choice depends only on whether the mapping holds a property under its root tag:
		// without one the XML comes from the skeleton, with one from the root object.
		if (mapping.getMapping().getProperty(mapping.getRootTag()) == null) {
			theXml = theSkeletonDoc.getAsXML(mapping).toString();
		} else {
			theXml = DataManipulationServiceImpl.getInstance().getAsXml(theRootObject, mapping);
		}
		// The whole file is rewritten from the string; File(URI) accepts only file URIs, and the
		// finally closes the writer even when the write fails.
		Writer out = new FileWriter(new File(theResourceIdentifier));
		try {
			out.write(theXml);
		} finally {
			out.close();
		}
	}

	/**
	 * Reloads the data source when its file has changed.
	 */
	public void notify(NotificationEvent notif) {
		if (notif instanceof FileChangeNotificationEvent) {
			try {
				// Events of any other type are ignored.
				load();
			} catch (NamingException ex) {
				err.println("Failed to reload " + theResourceIdentifier + " due to " + ex.getMessage());
			}
		}
	}

	/**
	 * Root and skeleton are taken from the same binding, so both come from one parse of the
	 * resource.
	 */
	private final synchronized void load() throws NamingException {
		try {
			// The URI is opened as a URL here, while commit writes through a File.
			InputStream is = theResourceIdentifier.toURL().openStream();
			try {
				SdxXmlDataBinding theBinding = new SdxXmlDataBinding(mapping);
				theRootObject = theBinding.extractFromDocument(XmlJavaParsingUtilities.createDOMDocument(is, false));
				theSkeletonDoc = theBinding.getSkeletonDocument();
			} finally {
				// Closed in the finally so the stream is released even when parsing throws.
				is.close();
			}
		} catch (Exception ex) {
			// Any failure, I/O or parse, is wrapped with the original exception as its root cause.
			NamingException ne = new NamingException("Failed to load " + theResourceIdentifier);
			ne.setRootCause(ex);
			throw ne;
		}
	}

	public XMLContext(URI theURI, SmgtXmlMapping mapping) throws NamingException {
		super();
		this.theResourceIdentifier = theURI;
		// A null mapping falls back to Constants.CONTAINER_MAPPING, so commit and load always have
		// a mapping to call.
		this.mapping = mapping != null ? mapping : Constants.CONTAINER_MAPPING;
		// Loading in the constructor makes creation fail with NamingException when the resource
		// cannot be read.
		load();
	}
}
