/*
 * Keeps a java.util.Properties set in step with one file: getSettings reloads the file into a
 * fresh Properties object and caches it, and saveSettings caches the given object and writes it
 * back under a fixed comment header. The path is fixed at construction, and nothing touches the
 * disk until one of those two methods is called.
 */
package net.jalnero.smgt.sae.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 
 * <b> PropertyFileConfMgr </b>represents a configuration manager of a
 * configuration properties file. It allows to get the configuration properties
 * stored in the associated config file as well as saving the configuration
 * properties to the file.
 * 
 */
public class PropertyFileConfMgr implements IConfigManager {
	
	/**
	 * Properties.store writes this as the file's comment block; each line already begins with #,
	 * so loading the file later skips it.
	 */
	private final static String DEFAULT_HEADER = 
		"#Reads a property list (key and element pairs) from the input stream.\n" +
		"#The stream is assumed to be using the ISO 8859-1 character encoding.\n" +
		"#Every property occupies one line of the input stream.Each line is\n" +
		"#terminated by a line terminator (\\n or \\r or \\r\\n). Lines from the\n" +
		"#input stream are processed until the end of file is reached on the input\n" +
		"#stream.\n" +
		"#\n" +
		"#A line that contains only whitespace or whose first non-whitespace\n" +
		"#character is an ASCII # or ! is ignored (thus, # or ! indicate comment\n" +
		"#lines).\n" +
		"#\n" +
		"#Every line other than a blank line or a comment line describes one\n" +
		"#property to be added to the table (except that if a line ends with \\,\n" +
		"#then the following line, if it exists, is treated as a continuation line,\n" +
		"#as described below). The key consists of all the characters in the line \n" +
		"#starting with the first non-whitespace character and up to, but not\n" +
		"#including, the first ASCII =, :, or whitespace character.\n" +
		"#All of the key termination characters may be included in the key by\n" +
		"#preceding them with a \\. Any whitespace after the key is skipped; if the\n" +
		"#first non-whitespace character after the key is = or :, then it is\n" +
		"#ignored and any whitespace characters after it are also skipped. All\n" +
		"#remaining characters on the line become part of the associated element\n" +
		"#string. Within the element string, the ASCII escape sequences \n" +
		"#\\t, \\n, \\r, \\, \\\",\\', \\ (a backslash and a space), and \\uxxxx are\n" +
		"#recognized and converted to single characters. Moreover, if the last\n" +
		"#character on the line is \\, then the next line is treated as a\n" +
		"#continuation of the current line; the \\ and line terminator are simply\n" +
		"#discarded, and any leading whitespace characters on the continuation line\n" +
		"#are also discarded and are not part of the element string\n" +
		"#----------------------------------------------------------------------------\n" +
		"#The above instruction has been taken from java documentation web site\n" +
		"#----------------------------------------------------------------------------\n\n\n";
	
	
	private File file;
	/**
	 * Holds the set most recently loaded or saved; getSettings returns this same object, so edits
	 * the caller makes to the result show up here too.
	 */
	private Properties properties;
	
	/**
	 * returns the file object assoziated with the PropertyFileConfMgr
	 * @return the assoziated file
	 */
	public File getFile() {
		return file;
	}
	
	/* (non-Javadoc)
	 * @see net.jalnero.smgt.sae.configuration.IConfigManager#getSettings()
	 */
	public Properties getSettings() throws IOException {

		// The file is opened before the cache is replaced, so a missing file throws an exception
		// and the previously cached properties stay as they were.
		FileInputStream fis = new FileInputStream(file);
		try {
			// A fresh object on each call means keys deleted from the file do not survive a
			// reload.
			properties = new Properties();
			properties.load(fis);
		} finally {
			fis.close();
		}

		return properties;
	}
	
	/* (non-Javadoc)
	 * @see net.jalnero.smgt.sae.configuration.IConfigManager#saveSettings(java.util.Properties)
	 */
	public void saveSettings(Properties properties) throws IOException {
		this.properties = properties;
		// A null argument clears the cache and writes nothing, without raising an error.
		if((this.properties != null)) {
			// An existing regular file is truncated and rewritten in full.
			if(file.exists() && file.isFile()) {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					properties.store(fos, DEFAULT_HEADER);
				} finally {
					fos.close();
				}
			}
			else if(!file.exists() && !file.isFile()) {
				// Reached only for a path that does not exist; a path that exists but is not a
				// regular file, such as a directory, matches neither branch, so nothing is written
				// and no error is raised. If createNewFile returns false because the file appeared
				// in the meantime, the write is skipped as well.
				if(file.createNewFile()) {
					FileOutputStream fos = new FileOutputStream(file);
					try {
						properties.store(fos, DEFAULT_HEADER);
					} finally {
						fos.close();
					}
				}
			}
		}
	}
	
	private final void initFields() {
		file = null;
		properties = null;
	}
	
	/**
	 * Only records the path; the file need not exist yet, since saveSettings can create it.
	 */
	public PropertyFileConfMgr(String filePath) {
		initFields();
		file = new File(filePath);
	}
}
