package net.jalnero.smgt.sae.saeimpl;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.sae.portal.UnknownUserException;
import net.jalnero.smgt.sae.sae.OperationFailed;
import net.jalnero.smgt.sae.sae.ScriptExecutionError;
import net.jalnero.smgt.sae.sae.ScriptProcessorPOA;
import net.jalnero.smgt.sae.sae.ScriptSyntaxError;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

import javax.tools.ToolProvider;

/**
 *
 * A script processor feature extension whose scripts are written in Java.
 *
 * A Java script is a class in the script directory that has a method
 * <code>
 *	public static String exec(String[] args) { ... }
 * </code>
 * in it.  The name of the script is the name of its class (i.e. the java file name minus the ".java" extension).
 *
 * Scripts are compiled either with the in-process compiler or with a configured external compile command,
 * loaded by their own URLClassLoader and executed by reflection.
 * A background thread can periodically scan the script directory, compiling and installing new or modified
 * .java files and uninstalling scripts whose .java or .class file was deleted.
 *
 * Scripts may be executed concurrently; scripts that keep state must protect it themselves.
 *
 */
public class JavaScriptProcessor extends ScriptProcessorPOA implements FeatureExtension {
	/** Prepended to error messages in ScriptExecutionError thrown at SAE portal-related exceptions to signal a probable stale Nic proxy cache. */
	public static final String SIGNAL_INVALID_NIC_LOOKUP_RESULT = "ProbableStaleNicProxyCacheEntry";

        private static final String SCRIPT_DIR_PROPERTY = "javaScriptDir";
	private static final String DEFAULT_SCRIPT_DIR = "var/javaScripts";
        private static final String COMPILE_COMMAND_PROPERTY = "javaCompileCommand";
        private static final String COMPILER_ENCODING_PROPERTY = "javaCompilerEncoding";
        private static final String COMPILER_CLASSPATH_PROPERTY = "javaCompilerClasspath";
        private static final String COMPILER_DEBUG_PROPERTY = "javaCompilerDebug";
        private static final String SCAN_INTERVAL_PROPERTY = "scanInterval";

        private static final String EXEC_METHOD_NAME = "exec";

        private static final String NOT_INITIALIZED_MESSAGE = "JavaScriptProcessor is not initialized.";

        /** false until a configuration has been applied successfully. */
        private boolean initialized;

        private File scriptDir;
        private URL[] scriptUrls;
	private DirectoryScanner scanner;

        private String compileCommand;
        private String compilerEncoding;
        private String compilerClasspath;
        private boolean compilerDebug;

	/** Map&lt;String scriptClassName,ScriptEntry&gt; */
	private Map installedScripts;


	/**
	 * Required by the FeatureExtension interface.
	 *
	 * Applies the configuration properties and activates this object in <i>poa</i> under <i>objectId</i>.
	 *
	 * @return the newly created CORBA object, or null if initialization or object creation failed.
	 */
	public org.omg.CORBA.Object createObject(Properties properties, String objectId, ORB orb, POA poa) {
		try {
			updateProperties(properties);
			poa.activate_object_with_id(objectId.getBytes(), this);
			return poa.id_to_reference(objectId.getBytes());
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
 	}


	/**
	 * Applies new configuration properties.
	 *
 	 */
        public synchronized void updateProperties(Properties props) {
            logInfo("Reacting to new configuration.");

            String dirProp = props.getProperty(SCRIPT_DIR_PROPERTY);
            if (dirProp == null) {
		    dirProp = DEFAULT_SCRIPT_DIR;
		    logInfo("Property \"" + SCRIPT_DIR_PROPERTY + "\" is missing from new configuration properties; will use default value \"" + dirProp + "\".");
	    }
            File newScriptDir = new File(dirProp);
            if (! newScriptDir.equals(scriptDir)) {
		    try {
			    if (! newScriptDir.exists()) {
				    if (! newScriptDir.mkdirs()) {
					    logError("Failed to create new Java script directory \"" + newScriptDir.getAbsolutePath() + "\"; Ignored all configuration property changes.");
					    return;
				    }
			    }
			    if (! newScriptDir.isDirectory() || ! newScriptDir.canWrite() || ! newScriptDir.canRead()) {
				    logError("New script directory \"" + newScriptDir.getAbsolutePath() + "\" is not a readable and writable directory; Ignored all configuration property changes.");
				    return;
			    }
		    }
		    catch (SecurityException e) {
			    logError("Exception while handling new script directory property \"" + newScriptDir.getAbsolutePath() + "\"; Ignored all configuration property changes: " + e);
			    return;
		    }

		    URL newScriptUrl = null;
		    try {
			    newScriptUrl = new URL("file://" + newScriptDir.getAbsolutePath() + '/');
		    }
		    catch (MalformedURLException e) {
			logError("Failed to create URL that points to script directory \"" + newScriptDir.getAbsolutePath() + "\" for URLClassLoaders\' classpath; Ignored all configuration property changes: " + e);
			return;
		    }

			// All tests passed so new directory property value is valid.

		    scriptDir = newScriptDir;
		    logInfo("Reconfiguration: \"" + SCRIPT_DIR_PROPERTY + "\" = " + dirProp);

		    // set new classpath for URLClassLoaders and unload all existing scripts (since the current URLClassLoaders are no longer valid)

		    scriptUrls = new URL[] { newScriptUrl };
		    logDebug("Set new URL for initializing all URLClassLoaders: " + scriptUrls[0].toString());

		    List scriptNames = new ArrayList(installedScripts.keySet());
		    if (scriptNames.size() != 0) {
			logInfo("Unloaded all installed scripts due to change to new script directory.  Unloaded scripts: " + scriptNames);
		    }
		    installedScripts.clear();

		    // scan new script directory for installed scripts and install them automatically

		    logDebug("Scanning new script directory " + newScriptDir.getAbsolutePath() + " for scripts (i.e. for conforming .class files).");

		    String[] files = scriptDir.list();
		    for (int i = 0; i < files.length; i++) {
			    String classFileName = files[i];
			    if (classFileName.endsWith(".class")) {
				    String scriptName = classFileName.substring(0, classFileName.length() - ".class".length());
				    try {
					    logDebug("Found potential script " + scriptName + " in new script directory.");
					    loadScript(scriptName);
					    logInfo ("Reconfiguration: Automatically installed script \"" + scriptName + "\" found in new script directory \"" + newScriptDir.getAbsolutePath() + "\".");
				    }
				    catch (ScriptSyntaxError e) {
					    logDebug("File " + classFileName + " did not contain a valid script: " + e);
				    }
				    catch (OperationFailed e) {
					    logDebug("File " + classFileName + " could not be loaded: " + e);
				    }
			    }
		    }
            }

            compileCommand =  props.getProperty(COMPILE_COMMAND_PROPERTY);
            logInfo("Reconfiguration: \"" + COMPILE_COMMAND_PROPERTY + "\" = " + (compileCommand == null ? "[NONE] (will use default in-process compiler javax.tools)" : compileCommand));

            compilerEncoding =  props.getProperty(COMPILER_ENCODING_PROPERTY);
	    if (compilerEncoding == null) {
		logInfo("Property \"" + COMPILER_ENCODING_PROPERTY + "\" is missing from new configuration properties; will use platform's default encoding.");
	    }
            logInfo("Reconfiguration: \"" + COMPILER_ENCODING_PROPERTY + "\" = " + (compilerEncoding == null ? "[DEFAULT FLATFORM ENCODING]" : compilerEncoding));

            compilerClasspath = props.getProperty(COMPILER_CLASSPATH_PROPERTY);
	    if (compilerClasspath == null) {
		compilerClasspath = scriptDir.getAbsolutePath();
		logInfo("Property \"" + COMPILER_CLASSPATH_PROPERTY + "\" is missing from new configuration properties; will use \"" + compilerClasspath + "\".");
	    }
            logInfo("Reconfiguration: \"" + COMPILER_CLASSPATH_PROPERTY + "\" = " + compilerClasspath);

            compilerDebug = Boolean.valueOf(props.getProperty(COMPILER_DEBUG_PROPERTY)).booleanValue();
            logInfo("Reconfiguration: \"" + COMPILER_DEBUG_PROPERTY + "\" = " + compilerDebug);

            String scanIntervalProp = props.getProperty(SCAN_INTERVAL_PROPERTY, "0");
            long scanInterval;
	    try {
		scanInterval = 1000L * Long.parseLong(scanIntervalProp);
		if (scanInterval >= 5000L || scanInterval == 0L) {
			scanner.setScanInterval(scanInterval);
		}
		else {
			logError("Ignored illegal value for property " + SCAN_INTERVAL_PROPERTY + ".  Value must be zero or >= 5 seconds.");
		}
	    }
	    catch (NumberFormatException e) {
		logError("Ignored unparsable value for property " + SCAN_INTERVAL_PROPERTY + ": " + scanIntervalProp);
	    }
            logInfo("Reconfiguration: \"" + SCAN_INTERVAL_PROPERTY + "\" = " + (scanner.getScanInterval() / 1000L) + " seconds.");

	    initialized = true;
        }


	/**
	 * Required by the ScriptProcessorPOA interface; see the interface for methods and parameter documentation.
	 *
	 * If <i>forceInstall</i> is true, will override any existing Java script.
	 */
	public synchronized void install(String OUTERR_type, String scriptBody, boolean forceInstall) throws net.jalnero.smgt.sae.sae.ScriptSyntaxError, net.jalnero.smgt.sae.sae.OperationFailed {
		if (! initialized)
			throw new OperationFailed(NOT_INITIALIZED_MESSAGE);
		logDebug("Installing" + (forceInstall ? " (forced) " : " ") + "script " + OUTERR_type +  " with body: " + scriptBody);
		boolean isUpdate = installedScripts.containsKey(OUTERR_type);
		if (isUpdate && ! forceInstall)
			throw new OperationFailed("Failed to install script \"" + OUTERR_type +  "\"; it is already installed.");

		String sourceFilename = OUTERR_type +  ".java";
		File sourceFile = scriptFile(OUTERR_type, ".java");

		Writer out = null;
		try {
			out = compilerEncoding == null ? (Writer) new FileWriter(sourceFile) : new OutputStreamWriter(new FileOutputStream(sourceFile), compilerEncoding);
			out.write(scriptBody, 0, scriptBody.length());
			out.flush();
			logDebug("Wrote " + sourceFilename);
		}
		catch (IOException e) {
			throw new OperationFailed("Exception while writing .java file for script  \"" + OUTERR_type + "\" to filesystem: " + e);
		}
		finally {
			if (out != null) {
				try {
					out.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			if (compileCommand == null) {
				compileInProcess(OUTERR_type, sourceFile);
			}
			else {
				compileWithCommand(OUTERR_type, sourceFile);
			}
		}
		catch (ScriptSyntaxError e) {
			if (sourceFile.delete())
				logDebug("Deleted file " + sourceFile.getAbsolutePath() + " after compilation failed during script installation.");
			else
				logError("Failed to delete file " + sourceFile.getAbsolutePath() + " after compilation failed during script installation.");
			throw e;
		}
		catch (OperationFailed e) {
			if (sourceFile.delete())
				logDebug("Deleted file " + sourceFile.getAbsolutePath() + " after compilation failed during script installation.");
			else
				logError("Failed to delete file " + sourceFile.getAbsolutePath() + " after compilation failed during script installation.");
			throw e;
		}

		try {
			loadScript(OUTERR_type);
		}
		catch (ScriptSyntaxError e) {
			if (sourceFile.delete())
				logDebug("Deleted file " + sourceFile.getAbsolutePath() + " after script loading failed during script installation.");
			else
				logError("Failed to delete file " + sourceFile.getAbsolutePath() + " after script loading failed during script installation.");
			File classFile = new File(scriptDir, OUTERR_type +  ".class");
			if (classFile.delete())
				logDebug("Deleted file " + classFile.getAbsolutePath() + " after script loading failed during script installation.");
			else
				logError("Failed to delete file " + classFile.getAbsolutePath() + " after script loading failed during script installation.");
			throw e;
		}
		catch (OperationFailed e) {
			if (sourceFile.delete())
				logDebug("Deleted file " + sourceFile.getAbsolutePath() + " after script loading failed during script installation.");
			else
				logError("Failed to delete file " + sourceFile.getAbsolutePath() + " after script loading failed during script installation.");
			File classFile = new File(scriptDir, OUTERR_type +  ".class");
			if (classFile.delete())
				logDebug("Deleted file " + classFile.getAbsolutePath() + " after script loading failed.");
			else
				logError("Failed to delete file " + classFile.getAbsolutePath() + " after script loading failed.");
			throw e;
		}

		logInfo("Successfully installed" + (isUpdate ? " new version of " : " ") +  "script " + OUTERR_type);
	}


	/**
	 * Required by the ScriptProcessorPOA interface; see the interface for methods and parameter documentation.
	 */
        public String execute(String OUT_script, String[] OUTERR_args) throws net.jalnero.smgt.sae.sae.ScriptExecutionError, net.jalnero.smgt.sae.sae.OperationFailed {
		if (! initialized)
			throw new OperationFailed(NOT_INITIALIZED_MESSAGE);
		logDebug("Invoking script \"" + OUT_script + "\" with args: " + Arrays.asList(OUTERR_args).toString());
		ScriptEntry scriptEntry;
		synchronized (this) { // only the lookup is synchronized; the script itself runs unsynchronized
			scriptEntry =  (ScriptEntry) installedScripts.get(OUT_script);
		}
		if (scriptEntry == null) {
			throw new OperationFailed("Script \"" + OUT_script + "\" is not installed.");
		}
		try {
			// exec is static, so it is invoked without an instance
			return (String) scriptEntry.execMethod.invoke(null, new Object[]{ OUTERR_args });
		}
		catch (InvocationTargetException e) {
			StringBuffer errorMessage = new StringBuffer();
			Throwable realException = e.getCause();

			/* An UnknownUserException thrown by the script gets SIGNAL_INVALID_NIC_LOOKUP_RESULT prepended to the
			 * error message, so that callers can recognize a probably stale NIC proxy cache entry.
			 */

			if (realException instanceof UnknownUserException) {
				errorMessage.append(SIGNAL_INVALID_NIC_LOOKUP_RESULT);
				errorMessage.append(": ");
			}
			errorMessage.append("Execution of script \"");
			errorMessage.append(OUT_script);
			errorMessage.append("\" threw the following Throwable: ");
			errorMessage.append(realException.toString());
			errorMessage.append(". The exception stack trace was:");
			StackTraceElement[] stackTrace = realException.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				errorMessage.append("\n");
				errorMessage.append(stackTrace[i].toString());
			}
			throw new ScriptExecutionError(errorMessage.toString());
		}
		catch (Throwable t) {
			String message = "Attempt to execute the script \"" + OUT_script + "\" threw the following Throwable: " + t;
			logInfo(message);
			throw new OperationFailed(message);
		}
	}


	/**
	 * Required by the ScriptProcessorPOA interface; see the interface for methods and parameter documentation.
	 *
	 * Not supported; always throws an OperationFailed exception.
	 */
        public String execOne(String OUT_script, String[] OUTERR_args) throws net.jalnero.smgt.sae.sae.ScriptSyntaxError, net.jalnero.smgt.sae.sae.ScriptExecutionError, net.jalnero.smgt.sae.sae.OperationFailed {
		logDebug("Rejecting attempt to execute once the Java script with args \"" + OUTERR_args + "\" and body:\n" + OUT_script);
		throw new OperationFailed("This Java script processor feature extension does not support the \"execOne\" operation.");
	}


	/**
	 * Required by the ScriptProcessorPOA interface; see the interface for methods and parameter documentation.
	 */
        public synchronized void uninstall(String OUTERR_type) throws net.jalnero.smgt.sae.sae.OperationFailed {
		if (! initialized)
			throw new OperationFailed(NOT_INITIALIZED_MESSAGE);
		logDebug("Uninstalling script " + OUTERR_type);

		File sourceFile = scriptFile(OUTERR_type, ".java");
		File backupFile = new File(scriptDir, OUTERR_type +  ".java_uninstalled");
		if (sourceFile.renameTo(backupFile)) {
			logDebug("Renamed file " + sourceFile.getAbsolutePath() + " to " + backupFile.getAbsolutePath() + '.');
		}
		else {
			logError("Failed to rename file " + sourceFile.getAbsolutePath() + " to " + backupFile.getAbsolutePath() + " during uninstallation of Java script.");
		}

		File classFile = new File(scriptDir, OUTERR_type +  ".class");
		if (classFile.delete()) {
			logDebug("Deleted file " + classFile.getAbsolutePath() + '.');
		}
		else {
			logError("Failed to delete file " + classFile.getAbsolutePath() + " during script uninstallation.");
		}

		ScriptEntry unloadedEntry = (ScriptEntry) installedScripts.remove(OUTERR_type);
		if (unloadedEntry != null) {
			logDebug("Unloaded script class " + OUTERR_type);
		}
		else {
			logError("Script \"" + OUTERR_type  + "\" was not installed; uninstallation of this Java script did nothing.");
		}

		logInfo("Successfully uninstalled script " + OUTERR_type);
	}


	/**
	 * Required by the ScriptProcessorPOA interface; see the interface for methods and parameter documentation.
	 *
	 * @return the names of the installed Java scripts.
	 */
        public synchronized String[] listInstalledScripts() {
		return (String[]) installedScripts.keySet().toArray(new String[]{});
	}


	/**
	 * Compiles <i>scriptName</i> in source file <i>javaSource</i> in-process, writing the class file into the script directory.
	 *
	 * @throws OperationFailed if the compilation fails; the message contains the compiler output.
	 *
 	 */
        private final void compileInProcess(String scriptName, File javaSource) throws ScriptSyntaxError, OperationFailed {
		ArrayList cmdLine = new ArrayList();
		if (compilerDebug) cmdLine.add("-g");
		if (compilerEncoding != null) {
			cmdLine.add("-encoding");
			cmdLine.add(compilerEncoding);
		}
		cmdLine.add("-classpath");
		cmdLine.add(compilerClasspath);
		cmdLine.add("-d");
		cmdLine.add(scriptDir.getAbsolutePath());
		cmdLine.add(javaSource.getAbsolutePath());
		String[] params = (String[]) cmdLine.toArray(new String[]{});
		logDebug("Invoking in-process compiler with args = " + Arrays.asList(params));

		ByteArrayOutputStream compilerOutput = new ByteArrayOutputStream();
		boolean success = ToolProvider.getSystemJavaCompiler().run(null, compilerOutput, compilerOutput, params) == 0;
		try {
			compilerOutput.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		if (success) {
			logDebug("Compiled script \"" + scriptName + "\" in-process.");
		}
		else {
			throw new OperationFailed("Compilation failed: " + compilerOutput.toString());
		}
	}


	/**
	 * Compiles <i>scriptName</i> in source file <i>javaSource</i> by invoking the system command with compileCommand
	 * as the compile command and an extra argument, the absolute name of the javaSource.
	 *
	 * @throws ScriptSyntaxError if the compiler wrote anything to its error stream.
	 * @throws OperationFailed if the compile command could not be run.
 	 */
        private final void compileWithCommand(String scriptName, File javaSource) throws ScriptSyntaxError, OperationFailed {
		String compileErrorMessage = null;
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(new StringBuffer().append(compileCommand).append(' ').append(javaSource.getAbsolutePath()).toString());
			final InputStream processOutput = p.getInputStream();
			Thread outputDrainer = new Thread() {
				public void run() {
					try {
						byte[] discard = new byte[4096];
						while (processOutput.read(discard) != -1) { }
					}
					catch (IOException e) {
					}
				}
			};
			outputDrainer.setDaemon(true);
			outputDrainer.start();
			BufferedInputStream processError = new BufferedInputStream(p.getErrorStream());
			ByteArrayOutputStream errorBytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = processError.read(buffer)) != -1) {
				errorBytes.write(buffer, 0, count);
			}
			p.waitFor();  // will block until compiler done
			if (errorBytes.size() > 0) {
				compileErrorMessage = new String(errorBytes.toByteArray());
			}
			processError.close();
			logDebug("Invoked external compiler on script \"" + scriptName + "\" using compile command \"" + compileCommand + "\".");
		}
		catch (Exception e) {
			throw new OperationFailed("Failed to compile script \"" + scriptName + "\": " + e);
		}
		finally {
			if (p != null) p.destroy();
			if (compileErrorMessage != null) {
				throw new ScriptSyntaxError("Compilation of script \"" + scriptName + "\" failed: " + compileErrorMessage);
			}
		}
	}


	/**
	 * Loads the class <i>scriptName</i> and caches its URLClassLoader and its
	 * "public static String exec(String[] args)" method for later invocation.
	 *
	 * @throws OperationFailed if the class cannot be loaded or the exec method cannot be accessed.
	 * @throws ScriptSyntaxError if the class has no exec method.
	 *
 	 */
        private final void loadScript(String scriptName) throws ScriptSyntaxError, OperationFailed {
		// each script gets its own URLClassLoader
		URLClassLoader scriptClassloader = new URLClassLoader(scriptUrls);
		Class scriptClass;
		try {
			scriptClass = scriptClassloader.loadClass(scriptName);
		}
		catch (ClassNotFoundException e) {
			throw new OperationFailed("Failed to load script \"" + scriptName + "\": " + e);
		}
		logDebug("Loaded script class " + scriptName);

		Method execMethod;
		try {
			execMethod = scriptClass.getDeclaredMethod(EXEC_METHOD_NAME, new Class[]{ String[].class });
		}
		catch (NoSuchMethodException e) {
			throw new ScriptSyntaxError("Failed to find method \"public static String " + EXEC_METHOD_NAME +"(String[] args)\" in script \"" + scriptName + "\": " + e);
		}
		catch (SecurityException e) {
			throw new OperationFailed("Failed to access method \"public static String " + EXEC_METHOD_NAME +"(String[] args)\" in script \"" + scriptName + "\": " + e);
		}
		logDebug("Obtained " + EXEC_METHOD_NAME + " Method from script class " + scriptName);

		// store the class loader and exec method in the script entry object
		ScriptEntry scriptEntry = new ScriptEntry();
		scriptEntry.classLoader = scriptClassloader;
		scriptEntry.execMethod = execMethod;
		if (installedScripts.put(scriptName, scriptEntry) != null) { // overwritten an old saved reference?
			logDebug("Overwrote old script; Saved URLClassLoader and " + EXEC_METHOD_NAME + " Method for script " + scriptName);
		}
		else {
			logDebug("Saved URLClassLoader and " + EXEC_METHOD_NAME + " Method for script " + scriptName);
		}
	}


	/**
	 * Returns the file <i>scriptName</i> + <i>extension</i> directly inside the script directory.
	 *
	 * @throws OperationFailed if the name does not denote a file directly inside the script directory.
	 */
	private final File scriptFile(String scriptName, String extension) throws OperationFailed {
		File file = new File(scriptDir, scriptName + extension);
		if (! scriptDir.equals(file.getParentFile()))
			throw new OperationFailed("Illegal script name \"" + scriptName + "\".");
		return file;
	}


	private class ScriptEntry {
		URLClassLoader classLoader;
		Method execMethod;
	}


	private class DirectoryScanner extends Thread {
		/** Stores filenames found in script directory at last scheduled scan. */
		private HashSet knownFiles;

		private long scanIntervalMs;
		private long lastScanTime;

		synchronized void setScanInterval(long interval) {
			if (scanIntervalMs == interval) return;
			scanIntervalMs = interval;
			this.notify();
		}

		synchronized long getScanInterval() { return scanIntervalMs; }

		public void run()  {
			while (true) {
				try {
					long nextScanTime;
					synchronized (this) {
						while (scanIntervalMs == 0) {
							try {
								this.wait();
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						while ((nextScanTime = scanIntervalMs - (System.currentTimeMillis() - lastScanTime)) > 0) {
							try {
								this.wait(nextScanTime);
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					removeDeletedScripts();
					scanForNewScripts();
					lastScanTime = System.currentTimeMillis();
				}
				catch (Exception e) {
					logError("Exception in JavaScriptProcessor.Scanner thread: " + e);
					e.printStackTrace();
				}
			}
		}

		/**
		 * Uninstalls previously-installed java scripts whose .java or .class file has been manually removed from the scripts directory.
		 */
		private final void removeDeletedScripts() { // syncs on outer class
			synchronized (JavaScriptProcessor.this) {
				long start = System.currentTimeMillis();
				logTrace("Scanning directory " + scriptDir.getAbsolutePath()  + " for deleted scripts (i.e. for installed scripts for which no corresponding .java file exists).");
				knownFiles = new HashSet(Arrays.asList(scriptDir.list()));
				String[] scripts = listInstalledScripts();
				for (int i = 0; i < scripts.length; i++) {
					String scriptName = scripts[i];
					String sourceName = scriptName + ".java";
					String classFileName = scriptName + ".class";
					if (knownFiles.contains(sourceName) && knownFiles.contains(classFileName)) continue;
					logDebug("Will uninstall script " + scriptName + " for which the corresponding .java and/or .class file was manually deleted.");

					// the .java and/or .class file was manually deleted - rename the .java file and remove the .class file if they still exist

					if (knownFiles.contains(sourceName)) {
						File sourceFile = new File(scriptDir, sourceName);
						File backupFile = new File(scriptDir, sourceName + "_uninstalled_classFileDeleted");
						if (sourceFile.renameTo(backupFile)) {
							logDebug("Renamed file " + sourceFile.getAbsolutePath() + " to " + backupFile.getAbsolutePath() + " during automatic scan-triggered script uninstallation.");
						}
						else {
							logError("Failed to rename file " + sourceFile.getAbsolutePath() + " to " + backupFile.getAbsolutePath() + " during automatic scan-triggered script uninstallation.");
						}
					}

					if (knownFiles.contains(classFileName)) {
						File classFileToRemove = new File(scriptDir, classFileName);
						if (classFileToRemove.delete()) {
							logDebug("Deleted file " + classFileToRemove.getAbsolutePath() + " during automatic scan-triggered script uninstallation.");
						}
						else {
							logError("Failed to delete file " + classFileToRemove.getAbsolutePath() + " during automatic scan-triggered script uninstallation.");
						}
					}

					installedScripts.remove(scriptName);
					logDebug("Unloaded script class " + scriptName +  " during automatic scan-triggered script uninstallation.");
					logInfo("Auto-uninstalled script \"" + scriptName + "\", whose .java source file was manually deleted from script directory \"" + scriptDir.getAbsolutePath() + "\".");
				}
				logTrace("Scanning for deleted scripts took " + (System.currentTimeMillis() - start) + "ms.");
			}
		}

		/**
		 * Compiles and loads every .java file found in the last scan whose .class file is missing or not newer.
		 */
		private final void scanForNewScripts() {
			long start = System.currentTimeMillis();
			logTrace("Scanning directory " + scriptDir.getAbsolutePath() + " for potential new or modified scripts (i.e. for .java files newer than corresponding .class files).");
			for (Iterator iter = knownFiles.iterator(); iter.hasNext(); ) {
				String sourceFileName = (String) iter.next();
				if (! sourceFileName.endsWith(".java")) continue;
				synchronized (JavaScriptProcessor.this) {
					long start2 = System.currentTimeMillis();
					File sourceFile = new File(scriptDir, sourceFileName);
					long sourceFileDate = sourceFile.lastModified();
					String scriptName = sourceFileName.substring(0, sourceFileName.length() - ".java".length());
					File classFile = new File(scriptDir, scriptName +  ".class");
					if (sourceFileDate == 0 || classFile.lastModified() > sourceFileDate) { // a zero date can occur if file deleted after filenames collected in a directory scan
						logTrace("Compile check of " + sourceFile.getAbsolutePath() + " took " + (System.currentTimeMillis() - start2) + "ms.");
						continue;
					}
					logDebug("Will attempt to compile potential script " + scriptName + ", for which a new or modified .java file exists.");

					// if a new java source file was dumped into the script dir, create a class from it
					try {
						if (compileCommand == null) {
							compileInProcess(scriptName, sourceFile);
						}
						else {
							compileWithCommand(scriptName, sourceFile);
						}
						logDebug("Auto-compiled Java file: " + sourceFileName + '.');
					}
					catch (ScriptSyntaxError e) {
						logError("Failed to compile new or modified potential script \"" + scriptName +  "\" found in script directory \"" + scriptDir.getAbsolutePath() + "\": " + e.message);
						continue;
					}
					catch (OperationFailed e) {
						logError("Failed to compile new or modified potential script \"" + scriptName +  "\" found in script directory \"" + scriptDir.getAbsolutePath() + "\": " + e.message);
						continue;
					}

					try {
						loadScript(scriptName);
						logInfo("Auto-installed new or modified script \"" + scriptName + "\" found in script directory \"" + scriptDir.getAbsolutePath() + "\".");
					}
					catch (ScriptSyntaxError e) {
						logDebug("File " + sourceFileName + " did not contain a valid script: " + e.message);
						continue;
					}
					catch (OperationFailed e) {
						logDebug("File " + sourceFileName + " could not be loaded: " + e.message);
						continue;
					}
					logTrace("Compile check plus compile took " + (System.currentTimeMillis() - start2) + "ms.");
				}
 			}
			logTrace("Scanning for new/modified scripts took " +  (System.currentTimeMillis() - start)  + "ms.");
		}

		private final void resetTimes() {
			scanIntervalMs = 0;
			lastScanTime = 0;
		}


		DirectoryScanner() {
			super();
			resetTimes();
			setName("JavaScriptDirScanner");
			setDaemon(true);
			start();
		}
	}  // end inner class DirectoryScanner


	// -- private utility method
	//


	private final void logError(String $message)  {
		ExtInterfaceLogs.errorLog.println("JavaScriptProcessor: " + $message);
	}
	private final void logInfo(String $message)   {
		ExtInterfaceLogs.infoLog.println("JavaScriptProcessor: " + $message);
	}
	private final void logDebug(String $message)  {
		if (ExtInterfaceLogs.debugLog.isActive())
			ExtInterfaceLogs.debugLog.println("JavaScriptProcessor: " + $message);
	}
	private final void logTrace(String $message)  {
	}


	// for testing

	public static void main(String[] args) {
		try {
			Properties props = new Properties();
			props.setProperty(SCRIPT_DIR_PROPERTY, DEFAULT_SCRIPT_DIR);
			props.setProperty(COMPILER_CLASSPATH_PROPERTY, "var/javaScripts:lib/ssp.jar");
			props.setProperty(COMPILER_DEBUG_PROPERTY, "true");
			props.setProperty(SCAN_INTERVAL_PROPERTY, "5");
			JavaScriptProcessor jsp = new JavaScriptProcessor();
			jsp.updateProperties(props);
			for (int idx = 1; idx <= 2; idx++) {
				String script = "public class TestScript" + idx + " {" +
				 "  net.jalnero.smgt.sae.portal.Registration test = null;" +
				 " public static String exec(String[] args) {" +
				 " return \"Hello \"+args[0]+\"!\";" +
				 " } } ";
				System.out.println("Installing TestScript" + idx);
				jsp.install("TestScript" + idx, script, true);
			}

			String script = "public class TestScript1 {" +
			 "  net.jalnero.smgt.sae.portal.Registration test = null;" +
			 " public static String exec(String[] args) {" +
			 " return \"Hello \"+args[0]+\"!\";" +
			 " } } ";
			System.out.println("Forced installing");
			jsp.install("TestScript1", script, true);

			System.out.println("Listing installed");
			String[] scripts = jsp.listInstalledScripts();
			System.out.println("Got installed scripts: " + Arrays.asList(scripts));

			System.out.println("Invoking");
			String answer = jsp.execute("TestScript1", new String[]{"Joe", "Fred"});
			System.out.println("Script returned: " + answer);

			System.out.println("Uninstalling");
			jsp.uninstall("TestScript1");

			System.out.println("Waiting");
			try {
				Thread.currentThread().sleep(3600000);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		catch (ScriptExecutionError e) {
			e.printStackTrace();
			System.err.println("CORBA exception message = " + e.message);
		}
		catch (ScriptSyntaxError e) {
			e.printStackTrace();
			System.err.println("CORBA exception message = " + e.message);
		}
		catch (OperationFailed e) {
			e.printStackTrace();
			System.err.println("CORBA exception message = " + e.message);
		}
	}


        public JavaScriptProcessor() {
            super();
            this.initRepositoryIds();
        }

        private final void initRepositoryIds() {
            this.initialized = false;
            this.scriptDir = null;
            this.scriptUrls = null;
            this.scanner = new DirectoryScanner();
            this.compileCommand = null;
            this.compilerEncoding = null;
            this.compilerClasspath = null;
            this.compilerDebug = false;
            this.installedScripts = new HashMap();
        }

}
