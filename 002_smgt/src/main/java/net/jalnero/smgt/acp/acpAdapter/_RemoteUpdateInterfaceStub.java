/*
 * Client-side proxy for RemoteUpdateInterface. For a remote object, update writes the hint and the
 * tag/value list into a request, sends it and waits for the empty reply. If the ORB asks for
 * remarshalling, the request is rebuilt. For a colocated object it calls the servant directly
 * through servant preinvoke and postinvoke.
 */
package net.jalnero.smgt.acp.acpAdapter;

public class _RemoteUpdateInterfaceStub extends org.omg.CORBA.portable.ObjectImpl
implements net.jalnero.smgt.acp.acpAdapter.RemoteUpdateInterface
{
	/**
	 * Passed to _servant_preinvoke so that the local path only accepts a servant implementing the
	 * operations interface.
	 */
	public static final java.lang.Class _opsClass = net.jalnero.smgt.acp.acpAdapter.RemoteUpdateInterfaceOperations.class;

	public void update(RemoteUpdateType _remoteUpdateHint, net.jalnero.smgt.acp.acpAdapter.TagValue[] _constraints) 
	{
		// Each pass of the loop rebuilds the whole request, which is what makes a retry after
		// RemarshalException possible.
		while(!this._is_local()){
			org.omg.CORBA.portable.InputStream $in = null;
			try {
				// The true flag asks for a reply, so the call waits until the server has finished.
				org.omg.CORBA.portable.OutputStream $out = _request("update",true);
				net.jalnero.smgt.acp.acpAdapter.RemoteUpdateTypeHelper.write($out,_remoteUpdateHint);
				net.jalnero.smgt.acp.acpAdapter.TagValueListHelper.write($out,_constraints);
				$in = _invoke($out);
				return;
			} catch (org.omg.CORBA.portable.RemarshalException $ex) {
				continue;
			} catch (org.omg.CORBA.portable.ApplicationException $ex) {
				String $id = $ex.getId();
				// update declares no user exceptions, so any application exception that arrives is
				// turned into an unchecked RuntimeException carrying its repository id.
				throw new RuntimeException("Unexpected exception " + $id);
			} finally {
				// Runs on return, retry and throw alike, so the reply stream is always handed back
				// to the ORB.
				_releaseReply($in);
			}
		}
		org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("update", _opsClass);
		if (_so == null) {
			// A null ServantObject means the ORB did not allow direct local dispatch, and the call
			// fails with UNKNOWN.
			throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
		}
		net.jalnero.smgt.acp.acpAdapter.RemoteUpdateInterfaceOperations _self = (net.jalnero.smgt.acp.acpAdapter.RemoteUpdateInterfaceOperations) _so.servant;
		try{
			_self.update(_remoteUpdateHint,_constraints);
		} finally {
			// Must pair with the earlier _servant_preinvoke even when update throws.
			_servant_postinvoke(_so);
		}
	}
 // update 

private String[] ___ids = 
{
	"IDL:acpAdapter/RemoteUpdateInterface:1.0"
};
/**
 * Returns the repository ids this proxy says it supports, the same list that the skeleton reports.
 */
public String[] _ids()
{
	return ___ids;
}

} // class _RemoteUpdateInterfaceStub
