/*
 * Skeleton for the feature interface, which has no operations. _invoke rejects every request with
 * BAD_OPERATION, and the servant reports only SAEFeature's repository ID to the POA.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.Servant;

public abstract class SAEFeaturePOA extends Servant
	implements net.jalnero.smgt.sae.sae.SAEFeatureOperations, InvokeHandler
{

  public net.jalnero.smgt.sae.sae.SAEFeature _this()
  {
    return net.jalnero.smgt.sae.sae.SAEFeatureHelper.narrow (_this_object());
  }

  public net.jalnero.smgt.sae.sae.SAEFeature _this(org.omg.CORBA.ORB orb)
  {
    return net.jalnero.smgt.sae.sae.SAEFeatureHelper.narrow (_this_object(orb));
  }

  /**
   * Any operation name fails here, even one the access skeleton handles, so this method never
   * returns a reply stream.
   */
  public OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream in,
    ResponseHandler rsh) throws SystemException
  {
    OutputStream out = null;
    // no operations are defined, so every request is rejected
    throw new BAD_OPERATION(method + " not found");
  }

  // Type-specific CORBA::Object operations
  private String ids[];

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return ids;
  }

	private final void this_(){
		ids = new String[] {"IDL:smgt.jalnero.net/sae/SAEFeature:1.0"};
	}		
	public SAEFeaturePOA(){
		super();
		this_(); 
	} 
} // class SAEFeaturePOA
