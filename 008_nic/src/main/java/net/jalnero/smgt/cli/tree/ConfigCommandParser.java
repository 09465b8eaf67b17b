package net.jalnero.smgt.cli.tree;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.cli.tree.data.om.CdItem;
import net.jalnero.smgt.cli.tree.data.om.DataNode;
import net.jalnero.smgt.cli.tree.meta.om.BadValueException;

/**
 * Parses configuration commands of the form "<path words> <value>", e.g.
 * "slot 0 nic base-dn o=umc", into the CLI data tree. The commands are read from the file named by
 * the cli.config system property when the parser is first used.
 */
public class ConfigCommandParser {
    private static ConfigCommandParser instance;
    private final Map nodes = new HashMap();

    public static synchronized ConfigCommandParser getInstance() {
        if (instance == null) {
            ConfigCommandParser parser = new ConfigCommandParser();
            String file = System.getProperty("cli.config");
            if (file != null) {
                try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                    for (String line; (line = in.readLine()) != null;) {
                        if (line.trim().length() > 0 && !line.trim().startsWith("#"))
                            parser.parse(line);
                    }
                } catch (IOException | BadValueException e) {
                    throw new IllegalStateException("Cannot read CLI configuration " + file + ": " + e);
                }
            }
            instance = parser;
        }
        return instance;
    }

    /** Sets the value at the path: the last word, or the quoted text that ends the command. */
    public synchronized void parse(String command) throws BadValueException {
        String line = command.trim();
        int cut = line.endsWith("\"") ? line.lastIndexOf('"', line.length() - 2) : line.lastIndexOf(' ');
        if (cut <= 0)
            throw new BadValueException("No value in configuration command " + command);
        String path = line.substring(0, cut).trim().replaceAll("\\s+", " ");
        String value = line.substring(cut).trim();
        if (value.startsWith("\""))
            value = value.substring(1, value.length() - 1);
        CdItem item = new CdItem(path.substring(path.lastIndexOf(' ') + 1));
        item.addValue(value);
        nodes.put(path, item);
    }

    /** The node at the path (words separated by single spaces), or null. */
    public synchronized DataNode getDataNode(String path) throws BadValueException {
        if (path == null || path.trim().length() == 0)
            throw new BadValueException("Empty configuration path");
        return (DataNode) nodes.get(path.trim().replaceAll("\\s+", " "));
    }
}
