/*
 * Client-side proxy for a remote Elector. Each operation either marshals its arguments into a
 * request and sends it through the ORB, or, when the target object lives in this process, calls
 * the servant directly. Arguments are written in the order the ElectorPOA skeleton reads them, and
 * no operation reads anything from the reply.
 */
package net.jalnero.smgt.lib.redundancy;

/**
 * Stub class for interface redundancy.Elector
 */
public class _ElectorStub extends org.omg.CORBA.portable.ObjectImpl implements Elector{

	// Class variables
	public static final java.lang.Class _opsClass = net.jalnero.smgt.lib.redundancy.ElectorOperations.class;

	/**
	 * Filled by the constructor with the single repository id that _ids returns.
	 */
	private String[] ids;

	public String[] _ids(){
		return ids;
		}
	
	public void gotoRound(String sourceId, String subjectId, short round){
		// The loop repeats the remote attempt while the ORB asks for remarshalling. The locality
		// test is repeated on each pass, so a retry can switch to the direct local call below.
		while (!_is_local()) {
			org.omg.CORBA.portable.InputStream _input = null;
			try	{
				// The true argument asks for a reply, so the call waits for the remote side to
				// finish.
				org.omg.CORBA.portable.OutputStream _output = _request("gotoRound", true);
				_output.write_string(sourceId);
				_output.write_string(subjectId);
				_output.write_short(round);
				_input = _invoke(_output);
				return;
				}
			catch (org.omg.CORBA.portable.RemarshalException _exRemarsh)	{
				continue;
				}
			catch (org.omg.CORBA.portable.ApplicationException _exAppl)	{
				// Any application exception is turned into an unchecked exception that carries its
				// repository id.
				throw new java.lang.RuntimeException(new StringBuffer("Unexpected exception ").append(_exAppl.getId()).toString());
				}
			finally	{
				// Runs after success and failure alike; _input stays null if _invoke threw.
				_releaseReply(_input);
				}
			}
		org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("gotoRound", _opsClass);
		// A null servant object means the ORB refused the direct call, which is reported as
		// UNKNOWN.
		if( _so == null ) {
			throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
		}
		ElectorOperations _self = (ElectorOperations) _so.servant;
		try	{
			_self.gotoRound( sourceId, subjectId, round );
			}
		finally	{
			// Pairs with _servant_preinvoke even when the servant throws.
			_servant_postinvoke( _so );
			}
		}
		
	/**
	 * Follows the same remote-then-local pattern as gotoRound, sending only the source id.
	 */
	public void ping(String sourceId){
		while (!_is_local()) {
			org.omg.CORBA.portable.InputStream _input = null;
			try	{
				org.omg.CORBA.portable.OutputStream _output = _request("ping", true);
				_output.write_string(sourceId);
				_input = _invoke(_output);
				return;
				}
			catch (org.omg.CORBA.portable.RemarshalException _exRemarsh)	{
				continue;
				}
			catch (org.omg.CORBA.portable.ApplicationException _exAppl)	{
				throw new java.lang.RuntimeException(new StringBuffer("Unexpected exception ").append(_exAppl.getId()).toString());
				}
			finally	{
				_releaseReply(_input);
				}
			}
		org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("ping", _opsClass);
		if( _so == null ) {
			throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
		}
		ElectorOperations _self = (ElectorOperations) _so.servant;
		try	{
			_self.ping( sourceId );
			}
		finally	{
			_servant_postinvoke( _so );
			}
		}
	
	/**
	 * Same pattern again; the three arguments are written as string, string, boolean.
	 */
	public void reportState(String sourceId, String subjectId, boolean isUp){
		while (!_is_local()) {
			org.omg.CORBA.portable.InputStream _input = null;
			try	{
				org.omg.CORBA.portable.OutputStream _output = _request("reportState", true);
				_output.write_string(sourceId);
				_output.write_string(subjectId);
				_output.write_boolean(isUp);
				_input = _invoke(_output);
				return;
				}
			catch (org.omg.CORBA.portable.RemarshalException _exRemarsh)	{
				continue;
				}
			catch (org.omg.CORBA.portable.ApplicationException _exAppl)	{
				throw new java.lang.RuntimeException(new StringBuffer("Unexpected exception ").append(_exAppl.getId()).toString());
				}
			finally	{
				_releaseReply(_input);
				}
			}
		org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("reportState", _opsClass);
		if( _so == null ) {
			throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
		}
		ElectorOperations _self = (ElectorOperations) _so.servant;
		try	{
			_self.reportState( sourceId, subjectId, isUp );
			}
		finally	{
			_servant_postinvoke( _so );
			}
		}
	
	/**
	 * Same pattern, with two string arguments.
	 */
	public void reportDecided(String sourceId, String subjectId){
		while (!_is_local()) {
			org.omg.CORBA.portable.InputStream _input = null;
			try	{
				org.omg.CORBA.portable.OutputStream _output = _request("reportDecided", true);
				_output.write_string(sourceId);
				_output.write_string(subjectId);
				_input = _invoke(_output);
				return;
				}
			catch (org.omg.CORBA.portable.RemarshalException _exRemarsh)	{
				continue;
				}
			catch (org.omg.CORBA.portable.ApplicationException _exAppl)	{
				throw new java.lang.RuntimeException(new StringBuffer("Unexpected exception ").append(_exAppl.getId()).toString());
				}
			finally	{
				_releaseReply(_input);
				}
			}
		org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("reportDecided", _opsClass);
		if( _so == null ) {
			throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
		}
		ElectorOperations _self = (ElectorOperations) _so.servant;
		try	{
			_self.reportDecided( sourceId, subjectId );
			}
		finally	{
			_servant_postinvoke( _so );
			}
		}

	private final void this_()
		{
		ids = new String[1];
		ids[0] = "IDL:redundancy/Elector:1.0";
		}

	public _ElectorStub() {
		this_();
		}

}
