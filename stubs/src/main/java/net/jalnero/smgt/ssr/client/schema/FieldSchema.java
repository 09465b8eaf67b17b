package net.jalnero.smgt.ssr.client.schema;

/**
 * Stand-in for the SSR client library: a field of the register's schema, with the plug-in
 * attribute that carries its value.
 */
public class FieldSchema {

    private final String qualifiedName;
    private final String pluginName;

    public FieldSchema(String qualifiedName, String pluginName) {
        this.qualifiedName = qualifiedName;
        this.pluginName = pluginName;
    }

    public String getQualifiedName() { return qualifiedName; }

    public String getPluginName() { return pluginName; }
}
