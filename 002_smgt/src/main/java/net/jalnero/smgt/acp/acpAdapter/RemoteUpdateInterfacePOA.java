/*
 * Server-side skeleton that receives incoming requests and hands them to the abstract update
 * method that subclasses implement. _invoke looks up the operation name in a static table,
 * unmarshals the arguments from the request stream in the order hint, then list, and calls update.
 * _this registers or finds the servant with a POA and narrows the resulting object to
 * RemoteUpdateInterface.
 */
package net.jalnero.smgt.acp.acpAdapter;

public abstract class RemoteUpdateInterfacePOA
extends org.omg.PortableServer.Servant
implements org.omg.CORBA.portable.InvokeHandler,
           net.jalnero.smgt.acp.acpAdapter.RemoteUpdateInterfaceOperations
{

	/**
	 * Maps operation names to switch indices for _invoke; "update" is the only entry, at index 0.
	 */
	static private final java.util.Hashtable _methods = new java.util.Hashtable();

	static
	{
		_methods.put("update",new java.lang.Integer(0));

	}

	/**
	 * Repository ids reported by _all_interfaces; the same string is used by the stub's _ids.
	 */
	private String[] ___ids = 
	{
		"IDL:acpAdapter/RemoteUpdateInterface:1.0"
	};

	// Constructor
	public RemoteUpdateInterfacePOA()
	{
		super();
	}

	public net.jalnero.smgt.acp.acpAdapter.RemoteUpdateInterface _this()
	{
		return RemoteUpdateInterfaceHelper.narrow(_this_object());
	}

	public net.jalnero.smgt.acp.acpAdapter.RemoteUpdateInterface _this(org.omg.CORBA.ORB orb)
	{
		return RemoteUpdateInterfaceHelper.narrow(_this_object(orb));
	}

	public org.omg.CORBA.portable.OutputStream _invoke(String    $method,
			org.omg.CORBA.portable.InputStream   in,
			org.omg.CORBA.portable.ResponseHandler $rh) throws org.omg.CORBA.SystemException
	{
		org.omg.CORBA.portable.OutputStream out = null;
		// Any name not in the table, for example a misspelled operation, ends in BAD_OPERATION
		// before any argument is read.
		java.lang.Integer __method = (java.lang.Integer)_methods.get($method);
		if (__method == null)
			throw new org.omg.CORBA.BAD_OPERATION($method + " not found");

		switch (__method.intValue())
		{

		case 0: // acpAdapter/RemoteUpdateInterface/update
		{  
			// The arguments must be read in the order the stub writes them, because the stream
			// carries no field names.
			RemoteUpdateType hint = net.jalnero.smgt.acp.acpAdapter.RemoteUpdateTypeHelper.read(in);
			TagValue list[] = net.jalnero.smgt.acp.acpAdapter.TagValueListHelper.read(in);
			// The reply is created before update runs, and because update has no results nothing
			// is written into it.
			out = $rh.createReply();
			this.update(hint, list);
		} 
		break;
		} 

		return out;
	}

	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
	{
		return ___ids;
	}

} // class RemoteUpdateInterfacePOA
