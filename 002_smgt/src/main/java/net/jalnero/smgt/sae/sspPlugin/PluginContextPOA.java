/*
 * Server-side skeleton for PluginContext. The ORB hands each incoming request to _invoke, which
 * looks up the operation name in a static table. _invoke then calls the matching operation that a
 * subclass implements and writes the result into a reply created from the ResponseHandler. None of
 * the three operations takes arguments, so the input stream is never read. _all_interfaces reports
 * the single repository id set up in the constructor.
 */
package net.jalnero.smgt.sae.sspPlugin;

import net.jalnero.smgt.sae.sae.ServiceActivationEngineHelper;

import org.omg.CORBA.SystemException;

 /* ------------------------------------------------------
      * PluginContext
      * ------------------------------------------------------
      * @description : Plugin context value, it will be used
      *                in every Plugin operation.
      * ------------------------------------------------------
      */

public abstract class PluginContextPOA extends org.omg.PortableServer.Servant
        implements org.omg.CORBA.portable.InvokeHandler, PluginContextOperations {
    /**
     * Shared by all instances and filled once in the static block, then only read. Each index must
     * match a case label in _invoke.
     */
    private static final java.util.Hashtable operations =
            new java.util.Hashtable();

    static {
        // Maps operation names to dispatch indices
        operations.put("getUserDirectory", new java.lang.Integer(0));
        operations.put("getServiceDirectory", new java.lang.Integer(1));
        operations.put("getSAE", new java.lang.Integer(2));
    }

    // Type-specific CORBA::Object operations
    public PluginContext _this() {
        // _this_object ties the servant to its POA; narrow then turns the generic reference into a
        // typed PluginContext.
        return PluginContextHelper.narrow(_this_object());
    }

    public PluginContext _this(org.omg.CORBA.ORB orb) {
        return PluginContextHelper.narrow(_this_object(orb));
    }

    // Method to handle requests
    public org.omg.CORBA.portable.OutputStream _invoke(String opName,
                                                       org.omg.CORBA.portable.InputStream in,
                                                       org.omg.CORBA.portable.ResponseHandler handler) throws SystemException {
        org.omg.CORBA.portable.OutputStream out = null;
        java.lang.Integer opsIndex = (java.lang.Integer) operations.get(opName);

        // An operation name missing from the table, including a misspelled one, is answered with
        // BAD_OPERATION before any reply is created.
        if (opsIndex == null)
            throw new org.omg.CORBA.BAD_OPERATION(opName + " not found");

        switch (opsIndex.intValue()) {
            case 0:
                // sspPlugin/PluginContext/getUserDirectory
                {
                    // The reply is created first and the result is written into it, so a subclass
                    // exception thrown by getUserDirectory leaves _invoke without returning a
                    // reply.
                    out = handler.createReply();
                    DirectoryAccessInfoHelper.write(out, getUserDirectory());
                    break;
                }
            case 1:
                // sspPlugin/PluginContext/getServiceDirectory
                {
                    out = handler.createReply();
                    DirectoryAccessInfoHelper.write(out, getServiceDirectory());
                    break;
                }
            case 2:
                // sspPlugin/PluginContext/getSAE
                {
                    out = handler.createReply();
                    ServiceActivationEngineHelper.write(out, getSAE());
                    break;
                }
        }

        return out;
    } // _invoke

    /**
     * Ignores both arguments and returns the same one-element array, whatever the object id.
     */
    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId) {
        return interfaces;
    }

    private final void initInterfaces() {
        interfaces = new String[] {
                "IDL:sspPlugin/PluginContext:1.0"};
    }

    /**
     * This null initializer runs after super() and before the constructor body, so the array that
     * initInterfaces sets in the constructor is the one that remains.
     */
    private String[] interfaces = null;

    public PluginContextPOA() {
        super();
        initInterfaces();
    }
} // class PluginContextPOA
