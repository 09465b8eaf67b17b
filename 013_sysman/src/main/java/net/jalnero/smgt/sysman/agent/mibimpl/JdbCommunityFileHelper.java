package net.jalnero.smgt.sysman.agent.mibimpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sysman.agent.tc.EnumJuniSdxJdbDirectoryMode;
import net.jalnero.smgt.sysman.common.SimpleXMLHandler;
import net.jalnero.smgt.sysman.common.XMLElementNotifier;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class is responsible for read jdb.xml file and get informations needed
 * for communities While SMD modified the file, the file is refreshed by this
 * class
 */
public class JdbCommunityFileHelper implements XMLElementNotifier
{

	public static final String JDB_NAME = "jdb.xml";

	public static final String JDB_DIR = "../cli/etc";

	public static final String PRIMARY_NEIGHBOR = "primary-neighbors";

	public static final String SECONDARY_NEIGHBOR = "secondary-neighbors";

	public static final String ROLE = "role";

	public static final String COMMUNITY = "community";

	public static final String SECURITY = "security";

	public static final String STRICT = "strict";

	public static final String ENABLE = "enable";

	public static final String PRIMARY = "primary";

	public static final String SECONDARY = "secondary";

	/**
	 * To show error for this class
	 */
	private static LogWriter error = LogWriter.getLogWriter(
			"JdbCommunityFileHelper", (byte) 50);

	/**
	 * To show debug for this class
	 */
	private static LogWriter debug = LogWriter.getLogWriter(
			"JdbCommunityFileHelper", (byte) 90);

	private long m_lastModificationTime = 0;

	private boolean m_isCommunityMode = false;

	private boolean m_isSecurityStrict = false;

	private List m_primaryNeighbors;

	private List m_secondaryNeighbors;

	private boolean m_isPrimary = true;

	private File m_file;

	private SimpleXMLHandler m_xmlHandler;

	/**
	 * Get primary neighbors
	 * 
	 * @return
	 */
	public List getPrimaryNeighbors()
	{
		// This is the live list, which is cleared and refilled in place on each reparse.
		return m_primaryNeighbors;
	}

	/**
	 * Get secondary neighbors
	 * 
	 * @return
	 */
	public List getSecondaryNeighbors()
	{
		return m_secondaryNeighbors;
	}

	/**
	 * Is the remote node is in community mode
	 * 
	 * @return
	 */
	public boolean isCommunityMode()
	{
		return m_isCommunityMode;
	}

	/**
	 * Is the local node role primary
	 * 
	 * @return
	 */
	public boolean isPrimaryRole()
	{
		return m_isPrimary;
	}

	/**
	 * IS the security mode Strict
	 * 
	 * @return
	 */
	public boolean isSecurityStrict()
	{
		return m_isSecurityStrict;
	}

	/**
	 * Check if we need to refresh the jdb.xml file
	 */
	public void update()
	{
		// An unreadable or missing file resets every value to its default and rebuilds the handle
		// from the fixed relative path, so the values never describe a file that has gone away.
		if (m_file.canRead())
		{
			// File exists, check if it was modified
			if (m_lastModificationTime != m_file.lastModified())
			{
				// File was modified refresh values
				try
				{
					// The timestamp is stored only after a parse succeeds, so a failed parse is
					// retried on the next update. The values cleared before the failure stay
					// partly filled until then.
					updateValues(m_file);
					m_lastModificationTime = m_file.lastModified();
				}
				catch (SAXException e)
				{
					if (error.isActive())
					{
						error.println("Error passing JDB.XML file ", e);
					}
				}
				catch (IOException e)
				{
					if (error.isActive())
					{
						error.println("Error passing JDB.XML file ", e);
					}
				}
			}
		}
		else
		{
			// With the timestamp at 0, the next readable file always counts as modified and gets
			// parsed.
			m_lastModificationTime = 0;
			m_file = null;
			m_file = new File(JDB_DIR, JDB_NAME);
			clearValues();
		}
	}

	/**
	 * Read the jdb.xml file and set the value
	 */
	private final void updateValues(File file) throws SAXException, IOException
	{
		// The lists must be cleared before parsing. Otherwise every reparse would append the same
		// neighbors again.
		clearValues();
		m_xmlHandler.parse(file);
	}

	/**
	 * Clean the stored value
	 */
	private final void clearValues()
	{
		m_primaryNeighbors.clear();
		m_secondaryNeighbors.clear();
		m_isCommunityMode = false;
		m_isSecurityStrict = false;
		m_isPrimary = true;
	}

	/**
	 * Callback of Parser Register name and its value
	 */
	public void addElement(String namespaceURI, String localName, String name,
			String value)
	{
		// A null value stays null, and as null it is still added to the neighbor lists.
		String val = value == null ? null : value.trim();
		if (name != null)
		{
			if (debug.isActive())
			{
				debug.println("Parsed element " + name + " and value is "
						+ value);
			}

			// Check Community details
			if (ROLE.equalsIgnoreCase(name))
			{
				// Any role element turns on community mode, whatever its value. Only a value that
				// maps to COMMUNITY_SECONDARY makes the role non-primary; unknown values leave it
				// primary.
				m_isCommunityMode = true;
				// Also save the role
				// Transform the string into an enumerated int
				Integer role = EnumJuniSdxJdbDirectoryMode.getInteger(val);
				if (role != null
						&& role.intValue() == EnumJuniSdxJdbDirectoryMode.COMMUNITY_SECONDARY)
				{
					m_isPrimary = false;
				}
			}
			else if (PRIMARY_NEIGHBOR.equalsIgnoreCase(name))
			{
				// One entry is added per element, in file order, and duplicates are kept.
				m_primaryNeighbors.add(val);
			}
			else if (SECONDARY_NEIGHBOR.equalsIgnoreCase(name))
			{
				m_secondaryNeighbors.add(val);
			}
			else if (SECURITY.equalsIgnoreCase(name) && STRICT.equals(val))
			{
				// The element name is matched ignoring case, but the value must be exactly
				// "strict" after trimming.
				m_isSecurityStrict = true;
			}
		}
	}

	/**
	 * Callback of Parser for attributes; they are ignored
	 */
	public void addAttributes(String namespaceURI, String localName,
			String name, Attributes atts)
	{
	}

	/**
	 * Constructor.
	 */
	public JdbCommunityFileHelper()
	{
		m_primaryNeighbors = new ArrayList(4);
		m_secondaryNeighbors = new ArrayList(4);
		m_file = new File(JDB_DIR, JDB_NAME);
		m_xmlHandler = new SimpleXMLHandler(this);
	}
}
