/*
 * Command-line tool that reports which licenses are usable for this host by reading settings,
 * checking the license service and then listing the licenses stored in an LDAP directory. main
 * calls parseArgs, then loadSettings, then checkLicense, then fetchLicenses, and passes the result
 * to report, whose return value becomes the process exit code. The connection settings are static
 * fields shared by all of these methods. Options given on the command line take precedence over
 * values from the configuration file, which take precedence over Main's defaults. Any exception
 * before the report step prints the usage text and exits with 255.
 */
package net.jalnero.smgt.sae.util;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.PublicKey;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

import javax.naming.Context;

import net.jalnero.smgt.lib.logging.LoggingComponent;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.configuration.LDAPConfManager;
import net.jalnero.smgt.sae.license.LicenseManager;

import org.omg.CORBA.ORB;

public class LicenseChk {
    /**
     * LDAP connection settings: parseArgs fills them from options, loadSettings fills any that are
     * still empty, and fetchLicenses reads them; they are static because loadSettings is static.
     */
    private static String ldapHost = null;
    private static String ldapPort = null;
    private static String bindDN = null;
    private static String bindPass = null;
    private static String baseDN = null;
    /**
     * Passed to LicenseUtil.findLicenses; loadSettings sets it to false only when
     * license.key.encode is exactly "base64".
     */
    private static boolean keyNotBase64 = true;
    /**
     * Defaults to this machine's host id and is replaced by the -i option; checkLicense passes it
     * to LicenseManager.
     */
    private static String hostId = UniStd.getHostid();
    private static Hashtable licenses = new Hashtable();

    private static boolean checkedFlag = false;
    /**
     * Null sends the report to the console; the -o option sets a file path.
     */
    private static String outputFile = null;
    public static final String BANNER = "SSC License Key Checker V3.0\n";
    public static final String FOUND_HEADER =
        "The following valid licenses are found:\n";
    public static final String NOT_FOUND_MESSAGE =
        "No valid licenses are found.\n";
    public static final String LICENSE_PREFIX =
        "License: ";
    
    /**
     * report compares its message to this text to choose exit code 0 when no licenses are listed.
     */
    private static final String NO_LICENSE_MODE_MESSAGE 
    = "Using `No License Mode' since no (valid) SAE License was found.";
    
    /**
     * Reads options as flag/value pairs and throws on -H, an unknown flag or a malformed pair;
     * main catches the exception and prints the usage text.
     */
    public void parseArgs(String[] args) throws Exception {
        String argval = null;
        for (int i = 0; i < args.length; i += 2) {
            // A pair is rejected when the flag lacks a leading '-' or the value starts with one.
            // With an odd number of arguments, args[i+1] is out of range and the resulting
            // exception also leads to the usage text.
            if (!args[i].startsWith("-") || args[i+1].startsWith("-")) 
                throw new Exception();
            argval = args[i];
            String value = args[i + 1];
            if (argval.equals("-h")) { // LDAP server hostname, optionally host:port
                ldapHost = value;
                // Splits host and port at the first colon, so "ldap1:389" gives host "ldap1" and
                // port "389"; with no colon the port is left as it is.
                int pos = ldapHost.indexOf(":");
                if (pos > -1 && pos < ldapHost.length()) {
                    ldapPort = ldapHost.substring(pos + 1);
                    ldapHost = ldapHost.substring(0, pos);
                }
            } else if (argval.equals("-D")) {
                bindDN = value;
            } else if (argval.equals("-w")) {
                bindPass = value;
            } else if (argval.equals("-b")) {
                baseDN = value;
            } else if (argval.equals("-o")) { // Output File
                outputFile = value;
            } else if (argval.equals("-i")) {
                hostId = value;
            } else if (argval.equals("-H")) { // Help
                throw new Exception();
            } else {
                // Invalid input
                System.out.println("Illegal option: " + args[i]);
                throw new Exception();
            }
        }

    }

    // Writes the result either to the output file or to the screen; returns the exit code.
    public int report(String msg, Hashtable result) {
        // A null table, which fetchLicenses returns when the lookup fails, is treated the same as
        // an empty one.
        boolean nonempty = result != null && !result.isEmpty();
        Enumeration keys = (nonempty) ? result.keys() : null;
        if (outputFile != null) {
            FileWriter fw = null;
            try {
                fw = new FileWriter(outputFile);
                fw.write(msg + '\n');
                if (nonempty) {
                    fw.write(FOUND_HEADER + "\n");
                    while (keys.hasMoreElements()) {
                        String serial = (String) keys.nextElement();
                        writeLicense(serial, (TreeMap) result.get(serial), fw);
                    }
                } else {
                    // With no licenses, exit code 0 is returned only for the no-license-mode
                    // message and 1 otherwise. The not-found text goes to the console even when an
                    // output file is set, and the finally block still closes the file.
                    if (NO_LICENSE_MODE_MESSAGE.equals(msg)) {
                        return 0;
                    }
                    else {
                        System.out.println(NOT_FOUND_MESSAGE);
                        return 1;
                    }
                }
            } catch (IOException e) {
                System.err.println("Output file could not be created.");
            } finally {
                if (fw != null) {
                    try { fw.close(); } catch (IOException ex) {}
                }
            }
        } else {
            System.out.println("");
            System.out.println(msg);
            if (nonempty) {
                System.out.println("");
                System.out.println(FOUND_HEADER);
                while (keys.hasMoreElements()) {
                    String serial = (String) keys.nextElement();
                    printLicense(serial, (TreeMap) result.get(serial));
                }
            } else {
                if (NO_LICENSE_MODE_MESSAGE.equals(msg)) {
                    return 0;
                }
                else {
                    System.out.println(NOT_FOUND_MESSAGE);
                    return 1;
                }
            }
        }
        // Reached when licenses were listed, or when opening or writing the file fails after its
        // error message is printed.
        return 0;
    }

    /**
     * Prints the serial followed by one "name = value" line per attribute in the TreeMap's sorted
     * key order; a null value prints as empty.
     */
    private final void printLicense(String serial, TreeMap lic) {
        String temp = LICENSE_PREFIX + serial;
        System.out.println(temp);
        Iterator attrsItr = lic.keySet().iterator();
        while (attrsItr.hasNext()) {
            temp = (String) attrsItr.next();
            String val = (String) lic.get(temp);
            if (val == null)
                val = "";
            temp = new String(temp + " = " + val);
            System.out.println(temp);
        }
        System.out.println("");
    }

    /**
     * Same layout as printLicense but written to the open writer. An IOException propagates to
     * report, which prints the file error.
     */
    private final void writeLicense(
        String serial,
        TreeMap lic,
        FileWriter fw)
        throws IOException {
        String temp = LICENSE_PREFIX + serial;
        fw.write(temp + '\n');
        Iterator attrsItr = lic.keySet().iterator();
        while (attrsItr.hasNext()) {
            temp = (String) attrsItr.next();
            String val = (String) lic.get(temp);
            if (val == null)
                val = "";
            temp = new String(temp + " = " + val + '\n');
            fw.write(temp);
        }
        fw.write("\n");
    }

    public void printUsage() {
        System.out.println(
            "Usage:   "
                + "java net.jalnero.smgt.sae.util.LicenseChk [-options]");
        System.out.println(
            "Options: [-h ldapHost] [-D bindDN] [-w bindPass] "
                + "[-o output file] [-b baseDN] [-i hostid] [-H options]");
        System.out.println("");
    }

    /**
     * Builds a JNDI environment for a simple-bind LDAP connection from the static settings and
     * searches baseDN for signed licenses, checked with Main's public key.
     */
    public Hashtable fetchLicenses() {
        Hashtable licenses = null;
        Hashtable env = new Hashtable();

        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, bindDN);
        env.put(Context.SECURITY_CREDENTIALS, bindPass);
        env.put(Context.PROVIDER_URL, "ldap://" + ldapHost + (ldapPort == null || ldapPort.length() == 0 ? "" : ":" + ldapPort));
 
        try {
            PublicKey publicKey = Main.getPublicKey();
            licenses = LicenseUtil.findLicenses(env, baseDN, publicKey, keyNotBase64);
        } catch (Exception e) {
            System.out.println("could not connect to the LDAP directory.");
        }

        return licenses;
    }

    private final void releaseManager(LicenseManager lm) {
        if (lm != null) {
            lm.stopLicSvrClient();
            lm = null;
        }
    }

    /**
     * Returns a one-line status message for the license service and does not throw to main. Each
     * path releases the LicenseManager before returning.
     */
    private final String checkLicense(Properties props) {
        LicenseManager lm = null;
        try {
            lm = new LicenseManager(props, hostId);
        } catch (Exception e) {
            releaseManager(lm);
            return new StringBuffer()
                .append("Failed to connect to license directory: ")
                .append("can not verify SAE and License Server ")
                .append("inter-working status: ")
                .append(e)
                .toString();
        }

        // An empty result leads to no-license mode only when Main.checkHardwarePlatform accepts
        // the hardware; otherwise it leads to a refusal message.
        TreeMap lic = lm.searchLicense(false);
        if (lic == null || lic.isEmpty()) {
            releaseManager(lm);
            if (Main.checkHardwarePlatform())
            	return NO_LICENSE_MODE_MESSAGE;
            else return
            	"SAE License is not found: SAE can not be started without license.";
            	
        }

        Class ver = Main.class;
        // Reads the first line of the VERSION resource next to Main to record the release. For
        // "Release: 3.0 Build: 12" the range up to "Build:" trims to "Release: 3.0", and the text
        // after the first space, "3.0", is stored.
        InputStream in = ver.getResourceAsStream("VERSION");
        if (in != null) {
            BufferedReader reader;
            reader = new BufferedReader(new InputStreamReader(in));
            try {
                String line = reader.readLine();
                String sspVersion =
                    line.substring(line.indexOf("Release:"), line.indexOf("Build:")).trim();
                String sspRel = sspVersion.substring(sspVersion.indexOf(' ') + 1);
                Main.setSspRelease(sspRel);
            } catch (IOException ioe) {
                // Eat the exception
            }
        }

        // The signature is checked against Main's public key before the mode is read; the failure
        // message names the LDAP host.
        if (!lm.verifyLicense(lic, Main.getPublicKey(), false)) {
            releaseManager(lm);
            return new StringBuffer()
                .append("Invalid license for host: ")
                .append(ldapHost)
                .toString();
        }
        StringBuffer msg = null;
        try {
            msg = new StringBuffer("Type of license: ");
            // Only modes 1 and 3 are accepted; mode 2 and any other value give the same "ignore"
            // message.
            switch (lm.getLicMode()) {
                case 1:
                    msg.append("Pilot. Status: OK.");
                    break;
                case 2:
                    msg.append("Obsolete. Will ignore it.");
                    break;
                case 3:
                    msg
                        .append("Server license. Connectivity to the specified ")
                        .append("SDX License server (")
                        .append(lm.getLicServerName())
                        .append("): ");
                    // Starting the manager is the connectivity test: if it throws, "OK" is not
                    // appended and the catch block adds "NOT OK" after the server name.
                    lm.startManager();
                    msg.append("OK");
                    break;
                default:
                    msg.append("Obsolete. Will ignore it.");
            }
        } catch (Exception e) {
            msg.append("NOT OK");
        } finally {
            // The return inside finally delivers the message from both the normal and the
            // exception path; msg is already set before anything in the try can throw.
            releaseManager(lm);
            return msg.toString();
        }
    }

    /**
     * Initialises logging with empty settings, loads configuration when the config.file system
     * property is set, and prepares the ORB. It then merges the connection options: a non-empty
     * option is written into the properties, while an empty one is taken from them or from Main's
     * default.
     */
    private static final Properties loadSettings() {

        LoggingComponent loggingComp = new LoggingComponent();
        try {
            loggingComp.init(new Properties(), new HashMap());
        } catch (Exception e) {
        }

        Properties props = null;
        String configFile = System.getProperty("config.file");
        String defaultFile = System.getProperty("default.file");
        if (configFile != null) {
            LDAPConfManager confMgr =
                new LDAPConfManager(configFile, defaultFile);

            try {
                props = confMgr.getSettings();
                if (props != null) {
                    // Marks the license client as the checker before the properties are passed to
                    // Main and to ORB.init.
                    props.setProperty(
                        "LicenseMgr.license.client.type",
                        "Checker");
                    Main.generateDefaultLdapSettings(props);
                    Main.setSystemProperties(props);
                    ORB orb = ORB.init((String[])null, props);
                    Main.setORB(orb);
                }
                // The config listener is unregistered on both the success and failure paths, so
                // reading the settings leaves no listener behind.
                confMgr.unregisterConfigListener();
                confMgr = null;
            } catch (Exception e) {
                if (confMgr != null) {
                    confMgr.unregisterConfigListener();
                    confMgr = null;
                }
                System.out.println("exc: " + e);
            }
        }

        // Example: with no -h option, the host comes from the configured server address, or from
        // Main.getDefaultLdapServers() when that is absent.
        if(ldapHost == null || ldapHost.length() == 0)
            ldapHost = props.getProperty("LicenseMgr.repository.ldap.server.address",
                                Main.getDefaultLdapServers());
       else{
            props.setProperty("LicenseMgr.repository.ldap.server.address", ldapHost);
       }

       if(ldapPort != null && ldapPort.length() != 0)
            props.setProperty("LicenseMgr.repository.ldap.server.port", ldapPort);

       if(bindDN == null || bindDN.length() == 0)
            bindDN = props.getProperty("LicenseMgr.repository.ldap.server.authDN",
                                       Main.getDefaultLdapBindDN());
       else{
            props.setProperty("LicenseMgr.repository.ldap.server.authDN", bindDN);
        }

        if(bindPass == null || bindPass.length() == 0)
            bindPass = props.getProperty("LicenseMgr.repository.ldap.server.password",
                               Main.getDefaultLdapCredential());
       else{
            props.setProperty("LicenseMgr.repository.ldap.server.password", bindPass);
       }

        if(baseDN == null || baseDN.length() == 0)
            baseDN = props.getProperty("LicenseMgr.repository.ldap.server.base.dir",
                                        "ou=Licenses,o=Management,o=UMC");
        else{
            props.setProperty("LicenseMgr.repository.ldap.server.base.dir", baseDN);
        }

        String encode = props.getProperty("license.key.encode");
        // Any value other than "base64", including none, means keys are treated as not
        // Base64-encoded.
        keyNotBase64 = !"base64".equals(encode);

        return props;
    }

    public static void main(String[] args) {
        int exitCode = 255;
        String msg = null;
        LicenseChk lc = new LicenseChk();
        try {
            System.out.println(BANNER);
            // Options must be parsed before loadSettings so that they override the configured
            // values.
            if (args != null)
                lc.parseArgs(args);
            Properties globlProps = loadSettings();
            msg = lc.checkLicense(globlProps);
        } catch (Exception e) {
            lc.printUsage();
            // 255 is the exit code for bad options or any setup failure; the license listing is
            // skipped.
            System.exit(exitCode);
        }
        System.out.println("");
        // The directory listing runs even when checkLicense reported a failure; report decides the
        // exit code from the message and the listing.
        Hashtable licenses = lc.fetchLicenses();
        exitCode = lc.report(msg, licenses);
        System.exit(exitCode);
    }
}
