package net.jalnero.smgt.ssr.client.schema;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the SSR client library: the register's schema, read from the classpath resource
 * net/jalnero/smgt/ssr/client/schema/schema.properties, one field a line:
 * <code>qualified.name=PLUGIN_ATTRIBUTE[,alias...]</code>.
 */
public class Schema {

    private final Map fields = new HashMap();

    public Schema() {
        Properties p = new Properties();
        try (InputStream in = Schema.class.getResourceAsStream("schema.properties")) {
            if (in != null)
                p.load(in);
        } catch (IOException e) {
            // an unreadable schema has no fields
        }
        for (Iterator it = p.stringPropertyNames().iterator(); it.hasNext();) {
            String name = (String) it.next();
            String[] parts = p.getProperty(name).split(",");
            FieldSchema f = new FieldSchema(name, parts[0].trim());
            fields.put(name.toLowerCase(), f);
            for (int i = 1; i < parts.length; i++)
                fields.put(parts[i].trim().toLowerCase(), f);
        }
    }

    /** The field of that qualified name or alias (case-insensitive), null when none. */
    public FieldSchema getFieldByNameOrAlias(String name) {
        return name == null ? null : (FieldSchema) fields.get(name.toLowerCase());
    }
}
