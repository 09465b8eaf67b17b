package net.jalnero.smgt.gateway.nic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.exception.NicException;
import net.jalnero.smgt.gateway.nic.protocol.CorbaFactory;
import net.jalnero.smgt.gateway.nic.protocol.NicAdminImpl;

/**
 * Command-line tool. It reads the admin IOR from var/run/adm.ior, fetches one resolver's component
 * data and appends it to a text file.
 */
public class NicDump {

    private static final String DEFAULT_OUTPUT_FILE = "var/dumpResult.txt";

    private static String fileName = DEFAULT_OUTPUT_FILE;

    private static final String DEFAULT_RES_NAME = "";

    private static String resolverName = DEFAULT_RES_NAME;

    private static boolean help = false;

    private static String usage = "usage: NicHost dump [options] \n" +
	"-r resolverName      : Resolver to be dumped.\n" +
	"-f outputFileName    : File to output dump results\n" + 
	"--help               : Print this message and exit\n";

    public static void main(String[] args) {
	
	boolean  cliParsed = NicDump.parse(args);
	if(cliParsed && (!help) ){
	    NicDump nicDump = new NicDump();
	    String ior = null;
	    // readIOR has already printed the reason. main returns normally, and the dump file is not
	    // touched.
	    if ((ior = nicDump.readIOR()) == null) {
		return;
	    }
	
	    // Both factories are set up only after the IOR is read, so a missing IOR file skips this
	    // setup.
	    NetworkDataFactory.initialize();
	    CorbaFactory.initialize();

	    try {
		NicAdminImpl admin = new NicAdminImpl(ior);
		List result = admin.getComponentData(resolverName, null, -1);
		nicDump.writeResults(resolverName, result, new File(fileName));
	    }
	    catch (NicException e) {
		System.err.println("Unable to write dump due to :"
			+ e.getMessage());
	    }
	    catch (IOException ex) {
		System.err.println("Unable to write dump results to a file due to :" + ex.getMessage());
	    }

	}else {
	    System.err.println(usage);
	    System.exit(2);
	}

    }

    /**
     * Method for printing the dump results to a file.
     * 
     * @param resolverName :
     *                The name of the resolver that was dumped
     * @param result:
     *                The dump results
     * @param resultFile:
     *                The file to output the dump to.
     * @throws IOException
     */
    public void writeResults(String resolverName, List result, File resultFile)
	    throws IOException {
	// The file is opened in append mode, so each run adds a new timestamped section and earlier
	// dumps are kept.
	FileOutputStream outStream = new FileOutputStream(resultFile, true);
	// PrintWriter records write errors instead of throwing them, so here only opening the file
	// raises IOException.
	PrintWriter pw = new PrintWriter(outStream);

	pw.print("\n###### DUMP OUTPUT #####  "
		+ new Date(System.currentTimeMillis()) + '\n');
	Iterator it = result.iterator();

	if( ! resolverName.equals("") )
	    pw.print("Resolver = "+resolverName+'\n');
	
	while (it.hasNext()) {
	    pw.print(it.next());
	    pw.print("\n");
	}

	pw.close(); //flush & close the stream
    }

    public String readIOR() {
	String fileContent = null;
	File iorFile = new File("var/run/adm.ior");
	if (iorFile.exists()) {
	    FileInputStream fis = null;
	    try {
		fis = new FileInputStream(iorFile);
		StringBuffer sbRead = new StringBuffer();

		// Reads one byte at a time and widens each to a char, so the file is read as single-byte
		// text. The trailing newline the host writes is dropped.
		int nChar = fis.read();
		while (nChar > -1) {
		    sbRead.append((char) nChar);
		    nChar = fis.read();
		}

		fileContent = sbRead.toString().trim();
	    }
	    catch (Exception e) {
		System.err.println("Unable to read IOR file due to : " + e);
		return null;
	    }
	    finally {
		if (fis != null) {
		    try {
			fis.close();
		    }
		    catch (IOException e) {
		    }
		}
	    }
	}
	else {
	    System.err.println("ERROR: Unalbe to read IOR file. Exiting...");
	}
	return fileContent;
    }
    
    /**
     * Given the parsed commandline arguments, initializes the static
     * attributes whose values are NIC options.
     * 
     * @param args
     *                Commandline arguments
     */
    public static boolean parse(String[] args) {

	int index = 0;
	try {
	    // Only leading arguments that start with '-' are read. Parsing stops at the first other
	    // argument, and the rest are ignored.
	    for (; (index < args.length) && args[index].startsWith("-"); index++) {
		String arg = args[index];
		if (arg.equals("--help")) {
		    help = true;
		    return false;
		}
		else if (arg.equals("-r")) {
		    // The next argument is taken as the value. If there is none, the index error is caught
		    // below.
		    index++;
		    resolverName = args[index];
		}
		else if (arg.equals("-f")) {
		    index++;
		    fileName = args[index];
		}
		else {
		    String opt = args[index];
		    if (opt.startsWith("--")) {
			opt = opt.substring(2);
		    }
		    else if (opt.startsWith("-")) {
			opt = opt.substring(1);
		    }
		    String msg = "HostDump: illegal option -- " + opt;
		    System.err.println(msg);
		    return false;
		}
	    }

	} catch (ArrayIndexOutOfBoundsException exception) {
	    // A trailing -r or -f with no value ends parsing here. The option keeps its earlier value.
	    return true;
	}
	return true;
    }
}
