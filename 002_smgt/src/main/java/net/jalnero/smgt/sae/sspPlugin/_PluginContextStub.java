/*
 * Client-side proxy for a PluginContext that may live in another process or in this one. Each
 * getter sends a named request for a remote object, reads the reply with the matching helper and
 * releases the reply stream. For a co-located object it asks the ORB for the servant and calls it
 * directly between preinvoke and postinvoke. The three getters differ only in operation name and
 * the helper used to read the result.
 */
package net.jalnero.smgt.sae.sspPlugin;

import net.jalnero.smgt.sae.sae.ServiceActivationEngine;
import net.jalnero.smgt.sae.sae.ServiceActivationEngineHelper;

public class _PluginContextStub extends org.omg.CORBA.portable.ObjectImpl implements PluginContext
{
  // Operations interface expected of a co-located servant
  public static final Class _opsClass = PluginContextOperations.class;

  public DirectoryAccessInfo getUserDirectory ()
  {
            // The ORB decides whether this reference is local; the local branch skips marshalling,
            // so the servant's return value is returned directly.
            if (!_is_local())
            {
                org.omg.CORBA.portable.InputStream _in = null;
                try {
                        // Passing true marks this as a two-way call, so _invoke hands back the
                        // reply stream to read the result from.
                        org.omg.CORBA.portable.OutputStream $out = _request ("getUserDirectory", true);
                        _in = _invoke ($out);
                        DirectoryAccessInfo $result = DirectoryAccessInfoHelper.read (_in);
                        return $result;
                        } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                        // No user exceptions are declared for this operation, so any application
                        // exception becomes a RuntimeException carrying its repository id.
                        String _id = $ex.getId ();
                        throw new RuntimeException ("Unexpected exception " + _id );
                        } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                        // A RemarshalException means the ORB wants the request sent again; the
                        // method recurses to resend the whole request.
                        return getUserDirectory ();
                        } finally {
                        // Runs on every exit, including after a retry returns, handing the reply
                        // stream back to the ORB; _in is still null if _invoke never returned one.
                        _releaseReply (_in);
                }
            }
            else
            {
                // _opsClass names the operations interface the servant must implement; a null
                // result means the direct call cannot be made and is reported as UNKNOWN.
                org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("getUserDirectory", _opsClass);
                if (_so == null)
                    throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                PluginContextOperations _self = (PluginContextOperations) _so.servant;
                try 
                {
                        return _self.getUserDirectory( );
                        }
                finally {
                        // The postinvoke must pair with the preinvoke even when the servant
                        // throws, hence the finally.
                        _servant_postinvoke (_so);
                }
            }
  }


  /**
   * Same remote and local pattern as getUserDirectory, under the operation name
   * getServiceDirectory.
   */
  public DirectoryAccessInfo getServiceDirectory () {

            if (!_is_local())
            {
                org.omg.CORBA.portable.InputStream _in = null;
                try {
                        org.omg.CORBA.portable.OutputStream $out = _request ("getServiceDirectory", true);
                        _in = _invoke ($out);
                        DirectoryAccessInfo $result = DirectoryAccessInfoHelper.read (_in);
                        return $result;
                        } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                        String _id = $ex.getId ();
                        throw new RuntimeException ("Unexpected exception " + _id );
                        } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                        return getServiceDirectory ();
                        } finally {
                        _releaseReply (_in);
                }
            }
            else
            {
                org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("getServiceDirectory", _opsClass);
                if (_so == null)
                    throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                PluginContextOperations _self = (PluginContextOperations) _so.servant;
                try 
                {
                        return _self.getServiceDirectory( );
                        }
                finally {
                        _servant_postinvoke (_so);
                }
            }
        


  }

    /**
     * Same pattern again, but the reply is read with ServiceActivationEngineHelper rather than
     * DirectoryAccessInfoHelper.
     */
    @Override
    public ServiceActivationEngine getSAE() {
        if (!_is_local())
            {
                org.omg.CORBA.portable.InputStream _in = null;
                try {
                        org.omg.CORBA.portable.OutputStream $out = _request ("getSAE", true);
                        _in = _invoke ($out);
                        ServiceActivationEngine $result = ServiceActivationEngineHelper.read (_in);
                        return $result;
                        } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                        String _id = $ex.getId ();
                        throw new RuntimeException ("Unexpected exception " + _id );
                        } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                        return getSAE();
                        } finally {
                        _releaseReply (_in);
                }
            }
            else
            {
                org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("getSAE", _opsClass);
                if (_so == null)
                    throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
                PluginContextOperations _self = (PluginContextOperations) _so.servant;
                try
                {
                        return _self.getSAE( );
                        }
                finally {
                        _servant_postinvoke (_so);
                }
            }

    }

  // Type-specific CORBA::Object operations
  private String[] __ids = {
    "IDL:sspPlugin/PluginContext:1.0"};

  /**
   * Lists the single repository id this stub claims to implement.
   */
  public String[] _ids ()
  {
    return __ids;
  }
} // class _PluginContextStub
