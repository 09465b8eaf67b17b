/*
 * Skeleton for the SAEFeature interface, which has no operations: _invoke rejects every request
 * with BAD_OPERATION, and _all_interfaces reports the single SAEFeature repository id.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

abstract public class SAEFeaturePOA extends Servant
    implements InvokeHandler, SAEFeatureOperations
{



    private String[] repositoryIds = { "IDL:smgt.jalnero.net/sae/SAEFeature:1.0" };

    public SAEFeature _this() 
    {
	return SAEFeatureHelper.narrow(_this_object());
    }

    public SAEFeature _this(ORB orb) 
    {
	return SAEFeatureHelper.narrow(_this_object(orb));
    }

    public OutputStream _invoke(String method, InputStream _input, ResponseHandler _handler)
	throws SystemException
    {
	OutputStream _out = null;
	// With no operation table, every method name, valid or not, ends here and no reply stream is
	// created.
	throw new BAD_OPERATION(method + " not found");
    }

    public String[] _all_interfaces(POA poa, byte[] objectId)
    {
	return repositoryIds;
    }

    private final void this_()
    {
    }

    /**
     * Construction does nothing beyond the Servant constructor, since this_ is empty.
     */
    public SAEFeaturePOA()
    {
	this_();
    }
}
