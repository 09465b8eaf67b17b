package net.jalnero.smgt.ssr.client.impl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.ssr.client.SSRClient;
import net.jalnero.smgt.ssr.client.SSRException;
import net.jalnero.smgt.ssr.client.schema.Schema;

/**
 * Stand-in for the SSR client library: creates clients of the register. The register is one
 * in-memory store shared by the clients of this JVM.
 */
public class SSRClientFactoryImpl {

    private static final Map STORE = new HashMap();

    private Schema schema;

    public Schema getSchema() {
        if (schema == null)
            schema = new Schema();
        return schema;
    }

    public SSRClient createSSRClient(String[] attributeNames) throws SSRException {
        return new SSRClient(STORE, attributeNames);
    }

    public void close() {
        schema = null;
    }
}
