/*
 * Stand-in for the pt.ipb.marser MIB module parser (not served by any registry). It reads an
 * SMIv2 module file and keeps its TEXTUAL-CONVENTIONs with their syntax: the enumerated labels
 * and numbers, or the value range. Called members only.
 */
package pt.ipb.marser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MibModule {

    private static final Pattern TC = Pattern.compile(
            "([A-Za-z][\\w-]*)\\s*::=\\s*TEXTUAL-CONVENTION(.*?)SYNTAX\\s+([A-Za-z][\\w ]*?)\\s*"
                    + "(\\{[^}]*\\}|\\([^)]*\\)\\)?|(?=\\s[A-Z]))", Pattern.DOTALL);

    private final Map tcs = new HashMap();

    private MibModule(String text) {
        Matcher m = TC.matcher(text.replaceAll("--[^\n]*", ""));
        while (m.find()) {
            tcs.put(m.group(1), new MibTC(Syntax.parse(m.group(3), m.group(4))));
        }
    }

    public MibTC getMibTC(String tcName) {
        return (MibTC) tcs.get(tcName);
    }

    /** Loads module <name>.txt from the first directory of the path that holds it. */
    public static MibModule load(String name, String[] path) throws IOException {
        for (int i = 0; i < path.length; i++) {
            File f = new File(path[i], name + ".txt");
            if (f.isFile()) {
                return read(name, new FileInputStream(f));
            }
        }
        return null;
    }

    /** Loads module <name>.txt from the first path folder that holds it on the class path. */
    public static MibModule load(String name, String[] path, ClassLoader loader) throws IOException {
        for (int i = 0; i < path.length; i++) {
            InputStream in = loader.getResourceAsStream(path[i] + '/' + name + ".txt");
            if (in != null) {
                return read(name, in);
            }
        }
        return null;
    }

    private static MibModule read(String name, InputStream in) throws IOException {
        try {
            return new MibModule(new String(in.readAllBytes(), "US-ASCII"));
        } finally {
            in.close();
        }
    }
}
