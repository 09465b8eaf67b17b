package net.jalnero.smgt.licSvr;

import java.util.Properties;

import net.jalnero.smgt.licSvr.licsvc.AuthenticationRequired;
import net.jalnero.smgt.licSvr.licsvc.AuthenticationRequiredHelper;
import net.jalnero.smgt.licSvr.licsvc.HeaderHelper;
import net.jalnero.smgt.licSvr.licsvc.LicenseServiceManagerHelper;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * Stand-in (stubs/) for the licence server, which is outside code and is not rebuilt. It serves
 * the LicenseServiceManager interface and ALWAYS REFUSES: every request is answered with
 * AuthenticationRequired, so no SAE ever obtains a licence from it. The SAE's licence client
 * (sae/license/LicenseClient, setting licenseServerUrl) connects to the IOR this prints.
 * Run: java ... net.jalnero.smgt.licSvr.LicenseServerStandIn [iorFile]
 */
public class LicenseServerStandIn extends Servant implements InvokeHandler {
    private static final String[] IDS = { LicenseServiceManagerHelper.id() };

    public String[] _all_interfaces(POA poa, byte[] objectId) {
        return IDS;
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler rh) {
        if (!"request_to_connect".equals(method) && !"obtain_license_service".equals(method))
            throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
        HeaderHelper.read(in);
        OutputStream out = rh.createExceptionReply();
        AuthenticationRequiredHelper.write(out, new AuthenticationRequired("licence server stand-in: no licence is granted"));
        return out;
    }

    /** Activates the refusing server on the ORB's root POA and returns its stringified IOR. */
    public static String start(ORB orb) throws Exception {
        POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        return orb.object_to_string(root.servant_to_reference(new LicenseServerStandIn()));
    }

    public static void main(String[] args) throws Exception {
        Properties p = new Properties();
        p.setProperty("OAIAddr", "127.0.0.1");
        ORB orb = ORB.init(args, p);
        String ior = start(orb);
        if (args.length > 0)
            java.nio.file.Files.write(java.nio.file.Paths.get(args[0]), ior.getBytes());
        System.out.println(ior);
        orb.run();
    }
}
