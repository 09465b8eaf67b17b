/*
 * Client-side proxy for the Subscriber interface, with one forwarding method per operation. When
 * the ORB says the target lives in another process, a method writes its arguments onto a request
 * stream in a fixed order and sends it. It then reads the reply with the matching helper, or turns
 * an application exception back into a typed Java exception by comparing repository ID strings.
 * When the target is colocated, the method asks for the servant through _servant_preinvoke, casts
 * it to SubscriberOperations, calls it directly and releases it with _servant_postinvoke in a
 * finally block. Each method loops so that a RemarshalException restarts the whole call, including
 * the local-or-remote decision. The only per-instance state is the repository ID array that the
 * constructor fills and _ids returns.
 */
package net.jalnero.smgt.sae.sae;

/**
 * Client proxy for Subscriber. Extending ObjectImpl gives each method its delegate hooks:
 * _is_local, _request, _invoke, _releaseReply and the servant pre/post-invoke pair. Implementing
 * Subscriber lets callers hold this object through the interface type and not see whether calls
 * travel remotely or stay in-process.
 */
public class _SubscriberStub
    extends org.omg.CORBA.portable.ObjectImpl
        implements net.jalnero.smgt.sae.sae.Subscriber
{
    /**
     * Passed to every _servant_preinvoke call as the type a colocated servant must have. Each
     * local path then casts the returned servant to this same interface, so the value here and
     * those casts must name the same type.
     */
    static final public java.lang.Class _opsClass = net.jalnero.smgt.sae.sae.SubscriberOperations.class;

    /**
     * Holds the repository IDs this proxy reports, here a single entry. It is set once by
     * initRepositoryIds during construction and not written again anywhere in this class.
     */
    private String[] repositoryIds;

    /**
     * Returns the array built by initRepositoryIds, handing back the same instance on every call
     * with no copy made here. Because the constructor fills it, the result is non-null for any
     * instance built through that constructor.
     */
    public String[] _ids()
    {
        return repositoryIds;
    }

    /**
     * Sends entryId, the ScheduledTime and the ActionExt sequence, and returns nothing. Only the
     * two declared exception types are turned back into their Java classes; any other application
     * exception ID from the server becomes a RuntimeException carrying that ID.
     */
    public void updateScheduleEntry(String entryId, net.jalnero.smgt.sae.sae.ScheduledTime time, net.jalnero.smgt.sae.sae.ActionExt[] actions) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      // The loop exists only for retries. Both branches leave by return or throw, and the only way
      // back to the top is a swallowed RemarshalException. After one, the request is rebuilt from
      // nothing and _is_local is asked again, so a retry may take the other path.
      while(true) {
        // _is_local asks the delegate whether the servant is in this process. If it is not, the
        // call is encoded onto a stream and sent, and the else branch handles direct calls.
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          // Starts as null so the finally block can always call _releaseReply. If _invoke throws
          // before returning a stream, null is what gets released.
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The operation name must match the server's operation exactly. The true flag marks
            // the request as one that expects a reply, so _invoke waits for the server's answer or
            // failure.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("updateScheduleEntry",true);
            // Arguments are written in declaration order, and the server reads them back in that
            // same order. Writing time before entryId, for example, would make the server decode
            // the schedule bytes as a string.
            _out.write_string(entryId);
            // The helper writes each field of the ScheduledTime structure in the layout the
            // receiving side expects, directly after the entryId string.
            net.jalnero.smgt.sae.sae.ScheduledTimeHelper.write(_out,time);
            // The helper writes the ActionExt array as a sequence, a length followed by each
            // element. An empty array goes out as a zero-length sequence.
            net.jalnero.smgt.sae.sae.ActionExtSeqHelper.write(_out,actions);
            // _invoke sends the request and hands back the reply stream. A server user exception
            // surfaces as ApplicationException, and a request to resend surfaces as
            // RemarshalException. CORBA system exceptions are not caught in this method and reach
            // the caller after the finally block releases the reply.
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // A void operation has nothing to read from the reply, so it returns at once and the
            // finally block releases the stream.
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            // The ID read from the exception is its repository ID. It is compared by exact string
            // equality, so the version suffix and letter case must match the constants below.
            String _id = _ax.getId();
            // Every matching branch throws the exception decoded from the exception's own stream,
            // so control reaches the next test only when the ID did not match. The final else
            // therefore works as the default for all unmatched IDs, for example an exception type
            // that belongs to another operation.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            // The helper reads the SAEException fields from the exception stream before the
            // finally block releases the reply. That order is why the throw sits inside the catch
            // rather than after it.
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // For a colocated target the delegate is asked for the servant, with the operation name
          // and the expected type _opsClass. A null answer means the servant cannot be used
          // locally; the code throws UNKNOWN rather than falling back to the remote branch.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("updateScheduleEntry",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          // The cast depends on the servant returned for _opsClass implementing
          // SubscriberOperations. A servant of another type would fail here with
          // ClassCastException, and the finally block below would not have been entered yet.
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          // Arguments go to the servant as the caller's own objects, without being marshalled.
          // Whatever the servant throws, declared exception or not, propagates unchanged, and the
          // finally block still calls _servant_postinvoke to close the preinvoke above.
          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).updateScheduleEntry(entryId,time,actions);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends the user ID, the service ID and an attribute sequence. It declares eight exception
     * types, the longest list in this proxy; all eight are matched in the remote catch block, and
     * any other ID becomes a RuntimeException.
     */
    public void modifyServiceSession(String userId, String serviceId, net.jalnero.smgt.sae.sae.Attr[] attributes) 
throws net.jalnero.smgt.sae.sae.ServiceAuthenticationException, net.jalnero.smgt.sae.sae.UnknownSubscriptionException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.OverloadException, net.jalnero.smgt.sae.sae.UnknownServiceSessionException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      // The same retry loop as in the other operations: only a RemarshalException returns control
      // here, and the attribute array is marshalled again in full on each pass.
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // A reply is expected, so even though the method returns void, the server's acceptance
            // or error comes back before the method completes.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("modifyServiceSession",true);
            // The two plain strings precede the attributes. The server decodes positionally, so
            // the user ID must come first, then the service ID, then the sequence.
            _out.write_string(userId);
            _out.write_string(serviceId);
            // AttrSeqHelper writes the array length followed by each Attr. A zero-length array is
            // sent as an empty sequence.
            net.jalnero.smgt.sae.sae.AttrSeqHelper.write(_out,attributes);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // The tests run in declaration order; since the IDs are distinct exact strings, the
            // order affects only how many comparisons run. UnknownServiceException, for example,
            // is the eighth test and is found after seven failed comparisons.
            if(_id.equals("IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0"))
              throw net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownSubscriptionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownSubscriptionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/OverloadException:1.0"))
              throw net.jalnero.smgt.sae.sae.OverloadExceptionHelper.read(_ax.getInputStream());
            // UnknownServiceSessionException appears here but not in activateService, so the same
            // server-side error ID would be a RuntimeException in that method and a typed
            // exception in this one.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceSessionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceSessionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // The local path looks up the servant under the name modifyServiceSession. If the
          // delegate declines local dispatch, the caller gets UNKNOWN even though the remote path
          // might have worked.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("modifyServiceSession",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).modifyServiceSession(userId,serviceId,attributes);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends a time window as two 64-bit integers and returns the event dates the server reports as
     * a long array. Only UnknownUserException and SAEException are mapped back to Java types.
     */
    public long[] getOneTimeScheduleEntryEventDates(long startTime, long endTime) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The operation name string is the only thing that tells the server which method to
            // run, so it must match the server-side operation exactly.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("getOneTimeScheduleEntryEventDates",true);
            // write_longlong writes the full 64 bits of a Java long, so any value, negative values
            // included, reaches the server unchanged.
            _out.write_longlong(startTime);
            // endTime follows startTime. The server reads the first value as the start, so
            // swapping these writes would swap the window's ends.
            _out.write_longlong(endTime);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // The result is decoded before the finally block releases the reply, which is why the
            // read sits inside the try. If decoding fails, the exception propagates and the reply
            // is still released.
            return net.jalnero.smgt.sae.sae.LongLongSeqHelper.read(_in);

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // The chain has two tests. Any other ID, such as NonUniqueUserException, is not
            // declared for this operation and is rethrown as RuntimeException.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // For a colocated servant, the operation name and _opsClass are handed to the delegate,
          // which decides whether a direct call is allowed.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("getOneTimeScheduleEntryEventDates",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            // The return value comes straight from the servant. The finally block calls
            // _servant_postinvoke after the value is computed and before it reaches the caller.
            return ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).getOneTimeScheduleEntryEventDates(startTime,endTime);
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends three strings (user ID, service ID and group) and returns nothing. Six exception types
     * are mapped back, the same set as fragmentDown.
     */
    public void fragmentReactivating(String userId, String serviceId, String group) 
throws net.jalnero.smgt.sae.sae.UnknownSubscriptionException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.UnknownServiceSessionException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // Apart from this name, the request is built exactly like fragmentDown's, so the
            // server tells the two operations apart by name alone.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("fragmentReactivating",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            // The group string is written last, after the user and service IDs, matching the
            // parameter order of the declaration.
            _out.write_string(group);
            // On success the reply carries no payload. The stream is obtained only so the finally
            // block can release it.
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Six tests, in declared order. Because each matching branch throws, at most one test
            // can succeed, and anything unmatched falls to the final else.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownSubscriptionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownSubscriptionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceSessionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceSessionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // This local path mirrors fragmentDown's, differing only in the operation name handed to
          // the delegate.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("fragmentReactivating",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          // The servant returned by the delegate is used as SubscriberOperations for this one call
          // and is not kept after _servant_postinvoke.
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).fragmentReactivating(userId,serviceId,group);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends a Select structure and returns a two-level attribute array, a sequence of attribute
     * sequences. Four exception types are mapped, including OverloadException.
     */
    public net.jalnero.smgt.sae.sae.Attr[][] getUsage(net.jalnero.smgt.sae.sae.Select select) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.OverloadException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The request body consists only of the encoded Select, with no user or service ID.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("getUsage",true);
            // SelectHelper writes the Select structure field by field. The server must decode the
            // same structure layout for the request to be read correctly.
            net.jalnero.smgt.sae.sae.SelectHelper.write(_out,select);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // AttrSeqSeqHelper reads an outer length, then each inner attribute sequence. An empty
            // outer sequence yields a zero-length outer array.
            return net.jalnero.smgt.sae.sae.AttrSeqSeqHelper.read(_in);

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // The tests follow the order of the throws clause: UnknownUser, Overload,
            // NonUniqueUser, then SAE. IDs outside these four become RuntimeException.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/OverloadException:1.0"))
              throw net.jalnero.smgt.sae.sae.OverloadExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("getUsage",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            // The servant's result is returned as is. The finally block runs _servant_postinvoke
            // afterwards, whether or not getUsage throws.
            return ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).getUsage(select);
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends a user ID and a service ID and returns nothing. It maps four exception types, the same
     * set as setSessionVolumeQuota and setInterimTime.
     */
    public void deletePersistentSession(String userId, String serviceId) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The request carries two strings and expects a reply, so a failure on the server is
            // reported before the method returns.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("deletePersistentSession",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // ServiceAuthenticationException is not in this chain, so if the server raised it for
            // this operation it would reach the caller as a RuntimeException.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // The delegate is asked for the servant under the name deletePersistentSession, the same
          // name the remote request uses.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("deletePersistentSession",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).deletePersistentSession(userId,serviceId);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends a user ID, a service ID and a DHCP attribute array, and returns nothing. Only three
     * exception types are mapped back.
     */
    public void grantPublicIpAttr(String userId, String serviceId, net.jalnero.smgt.sae.sae.DhcpAttribute[] atts) 
throws net.jalnero.smgt.sae.sae.ServiceAuthenticationException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // Like grantPublicIp, but this variant also carries the DHCP attributes, so the two
            // operations have different request bodies and names.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("grantPublicIpAttr",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            // DhcpAttributesHelper writes the array as a sequence after the two strings. Its
            // element layout must match what the server decodes.
            net.jalnero.smgt.sae.sae.DhcpAttributesHelper.write(_out,atts);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Three tests: ServiceAuthentication, UnknownUser, then SAE. There is no test for
            // UnknownServiceException, so that ID from the server becomes a RuntimeException.
            if(_id.equals("IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0"))
              throw net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch is looked up under grantPublicIpAttr, separately from grantPublicIp.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("grantPublicIpAttr",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).grantPublicIpAttr(userId,serviceId,atts);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends user ID, service ID and group, and returns an array of strings read back from the
     * reply. Five exception types are mapped.
     */
    public String[] addSubscription(String userId, String serviceId, String group) 
throws net.jalnero.smgt.sae.sae.ServiceAuthenticationException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // A reply is requested because the operation returns data, a string sequence that is
            // decoded below.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("addSubscription",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            _out.write_string(group);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // WStringSeqHelper reads the returned sequence into a String array. It is a different
            // helper from the StringSeqHelper used by readSubscriber and read, and it is decoded
            // before the reply is released.
            return net.jalnero.smgt.sae.sae.WStringSeqHelper.read(_in);

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Five tests in the throws order. UnknownSubscriptionException is not among them,
            // unlike deleteSubscription, so that ID would become a RuntimeException here.
            if(_id.equals("IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0"))
              throw net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // The colocated lookup uses addSubscription as the operation name.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("addSubscription",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            // The servant's String array is returned directly, with no decoding step, and
            // postinvoke runs in the finally block afterwards.
            return ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).addSubscription(userId,serviceId,group);
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends an array of entry IDs and returns the matching ScheduleEntry structures. Only two
     * exception types are mapped.
     */
    public net.jalnero.smgt.sae.sae.ScheduleEntry[] getScheduleEntriesByIds(String[] entryIds) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The request body is a single ID sequence, with no separate user ID.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("getScheduleEntriesByIds",true);
            // ScheduleEntryIdSeqHelper writes the String array as a sequence. An empty array
            // produces an empty sequence, and what the server returns for it is decided on the
            // server side.
            net.jalnero.smgt.sae.sae.ScheduleEntryIdSeqHelper.write(_out,entryIds);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // ScheduleEntrySeqHelper decodes the returned entries into an array, reading its
            // length from the reply before the elements.
            return net.jalnero.smgt.sae.sae.ScheduleEntrySeqHelper.read(_in);

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // The two tests are UnknownUser and SAE. Everything else becomes a RuntimeException
            // with the unmatched ID in its message.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // For a local target the ID array is passed to the servant without the sequence encoding
          // step.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("getScheduleEntriesByIds",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            // Whatever array the servant returns, whatever its length, reaches the caller
            // unchanged after postinvoke runs.
            return ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).getScheduleEntriesByIds(entryIds);
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends a 64-bit start time and an Action array, and returns nothing. It uses ActionSeqHelper,
     * not ActionExtSeqHelper as addScheduleEntry does.
     */
    public void addOneTimeScheduleEntry(long startTime, net.jalnero.smgt.sae.sae.Action[] actions) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // addOneTimeScheduleEntry and updateOneTimeScheduleEntryActions send identical bodies,
            // so only this name separates them on the wire.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("addOneTimeScheduleEntry",true);
            // The start time goes first as a 64-bit value, and the action sequence follows it.
            _out.write_longlong(startTime);
            // ActionSeqHelper writes the array length, then each Action. The element type differs
            // from ActionExt, so the two helpers cannot be swapped.
            net.jalnero.smgt.sae.sae.ActionSeqHelper.write(_out,actions);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Two tests; any other application exception ID becomes a RuntimeException.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // The local lookup is keyed by addOneTimeScheduleEntry; a null result throws UNKNOWN
          // rather than retrying remotely.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("addOneTimeScheduleEntry",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).addOneTimeScheduleEntry(startTime,actions);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends user ID, service ID and the quota as a string, and returns nothing. Any parsing of the
     * quota happens on the receiving side, not here.
     */
    public void setSessionVolumeQuota(String userId, String serviceId, String quota) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // Three strings, with no structure helper involved; the quota's text travels
            // unchanged.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("setSessionVolumeQuota",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            // The quota is written last. Swapping it with serviceId would make the server read the
            // quota as the service ID.
            _out.write_string(quota);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Four tests in the throws order: UnknownUser, SAE, NonUniqueUser, UnknownService.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under setSessionVolumeQuota; the servant receives the quota string as
          // given.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("setSessionVolumeQuota",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).setSessionVolumeQuota(userId,serviceId,quota);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends a single entry ID and returns nothing. Two exception types are mapped.
     */
    public void deleteScheduleEntry(String entryId) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The body holds only the entry ID string.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("deleteScheduleEntry",true);
            _out.write_string(entryId);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Two tests. A server-side exception outside these two cannot pass through as a
            // checked exception of this method, so it is wrapped as RuntimeException.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under deleteScheduleEntry.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("deleteScheduleEntry",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).deleteScheduleEntry(entryId);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Like addSubscription, but an attribute sequence follows the three strings. It returns a
     * string array and maps the same five exception types.
     */
    public String[] addSubscriptionAttributes(String userId, String serviceId, String group, net.jalnero.smgt.sae.sae.Attr[] attributes) 
throws net.jalnero.smgt.sae.sae.ServiceAuthenticationException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // This is a different operation name from addSubscription, so the two are distinct
            // server operations even though they share the leading arguments.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("addSubscriptionAttributes",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            _out.write_string(group);
            // The attributes come after group. The server decodes the three strings first, then
            // the sequence.
            net.jalnero.smgt.sae.sae.AttrSeqHelper.write(_out,attributes);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // The result is decoded with WStringSeqHelper, as in addSubscription, before the reply
            // stream is released.
            return net.jalnero.smgt.sae.sae.WStringSeqHelper.read(_in);

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Five tests. The chain matches addSubscription's, so the two operations report errors
            // the same way to callers.
            if(_id.equals("IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0"))
              throw net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("addSubscriptionAttributes",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            // Four arguments pass directly to the servant, and its String array result is returned
            // after postinvoke.
            return ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).addSubscriptionAttributes(userId,serviceId,group,attributes);
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends user ID and service ID and returns nothing. Six exception types are mapped, the same
     * set as deactivateServiceBackground, setActivationTrigger and the two Reason variants.
     */
    public void deactivateService(String userId, String serviceId) 
throws net.jalnero.smgt.sae.sae.ServiceAuthenticationException, net.jalnero.smgt.sae.sae.UnknownSubscriptionException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // Unlike deactivateServiceReason, no reason code is written, so the body is just two
            // strings.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("deactivateService",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Six tests. ServiceAuthentication is checked first, but since each test is an exact
            // string comparison, the order does not change which one matches.
            if(_id.equals("IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0"))
              throw net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownSubscriptionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownSubscriptionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under deactivateService.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("deactivateService",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).deactivateService(userId,serviceId);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Same arguments and exception set as fragmentReactivating, sent under a different operation
     * name.
     */
    public void fragmentDown(String userId, String serviceId, String group) 
throws net.jalnero.smgt.sae.sae.UnknownSubscriptionException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.UnknownServiceSessionException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The request carries user ID, service ID and group; only the operation name differs
            // from fragmentReactivating's request.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("fragmentDown",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            _out.write_string(group);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Six tests, including UnknownServiceSessionException, which the deactivate operations
            // do not map.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownSubscriptionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownSubscriptionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceSessionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceSessionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under fragmentDown.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("fragmentDown",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).fragmentDown(userId,serviceId,group);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Same arguments and exceptions as deactivateService, sent as a separate operation name.
     */
    public void deactivateServiceBackground(String userId, String serviceId) 
throws net.jalnero.smgt.sae.sae.ServiceAuthenticationException, net.jalnero.smgt.sae.sae.UnknownSubscriptionException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // Only the operation name separates this request from deactivateService; the bodies
            // are byte-for-byte the same shape.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("deactivateServiceBackground",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Six tests, identical to deactivateService's chain.
            if(_id.equals("IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0"))
              throw net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownSubscriptionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownSubscriptionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under deactivateServiceBackground.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("deactivateServiceBackground",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).deactivateServiceBackground(userId,serviceId);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Same request shape as addOneTimeScheduleEntry, a start time plus an Action sequence, but
     * under its own operation name.
     */
    public void updateOneTimeScheduleEntryActions(long startTime, net.jalnero.smgt.sae.sae.Action[] actions) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The name is what makes the server treat this as an update of actions rather than the
            // creation of an entry.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("updateOneTimeScheduleEntryActions",true);
            _out.write_longlong(startTime);
            // The action array is encoded after the start time with ActionSeqHelper, as in
            // addOneTimeScheduleEntry.
            net.jalnero.smgt.sae.sae.ActionSeqHelper.write(_out,actions);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Two tests; other IDs become RuntimeException.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under updateOneTimeScheduleEntryActions.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("updateOneTimeScheduleEntryActions",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).updateOneTimeScheduleEntryActions(startTime,actions);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends a list of field names and returns one attribute sequence. Three exception types are
     * mapped; unlike readSubscription, it returns a flat array rather than a nested one.
     */
    public net.jalnero.smgt.sae.sae.Attr[] readSubscriber(String[] fields) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The body carries only the field list.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("readSubscriber",true);
            // StringSeqHelper writes the field names as a sequence. An empty array is sent as a
            // zero-length sequence.
            net.jalnero.smgt.sae.sae.StringSeqHelper.write(_out,fields);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // AttrSeqHelper decodes the single attribute sequence from the reply before it is
            // released.
            return net.jalnero.smgt.sae.sae.AttrSeqHelper.read(_in);

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Three tests: UnknownUser, NonUniqueUser, then SAE, following the throws clause.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("readSubscriber",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            // The servant's Attr array is returned unchanged after postinvoke.
            return ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).readSubscriber(fields);
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Same arguments as activateService, user ID, service ID and attributes, under a separate
     * operation name, returning nothing. Seven exception types are mapped.
     */
    public void activateServiceBackground(String userId, String serviceId, net.jalnero.smgt.sae.sae.Attr[] attributes) 
throws net.jalnero.smgt.sae.sae.ServiceAuthenticationException, net.jalnero.smgt.sae.sae.UnknownSubscriptionException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.OverloadException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // This request and activateService's request differ only in the operation name.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("activateServiceBackground",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            // The attribute sequence is the last argument, encoded by the same AttrSeqHelper used
            // by the other attribute-carrying operations.
            net.jalnero.smgt.sae.sae.AttrSeqHelper.write(_out,attributes);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Seven tests, including OverloadException. UnknownServiceSessionException is absent,
            // so that ID would become a RuntimeException.
            if(_id.equals("IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0"))
              throw net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownSubscriptionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownSubscriptionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/OverloadException:1.0"))
              throw net.jalnero.smgt.sae.sae.OverloadExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under activateServiceBackground.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("activateServiceBackground",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).activateServiceBackground(userId,serviceId,attributes);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Same arguments and seven exception types as activateService, but this operation returns a
     * single string read from the reply.
     */
    public String activateServiceSession(String userId, String serviceId, net.jalnero.smgt.sae.sae.Attr[] attributes) 
throws net.jalnero.smgt.sae.sae.ServiceAuthenticationException, net.jalnero.smgt.sae.sae.UnknownSubscriptionException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.OverloadException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // Because a value comes back, the reply stream holds a payload that must be read
            // before it is released.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("activateServiceSession",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            net.jalnero.smgt.sae.sae.AttrSeqHelper.write(_out,attributes);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // read_string decodes the returned string inside the try, so the finally block's
            // _releaseReply runs only after the value has been extracted.
            return _in.read_string();

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Seven tests, in the same order as activateService's chain.
            if(_id.equals("IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0"))
              throw net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownSubscriptionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownSubscriptionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/OverloadException:1.0"))
              throw net.jalnero.smgt.sae.sae.OverloadExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under activateServiceSession.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("activateServiceSession",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            // The servant's String result is returned directly; postinvoke runs before the caller
            // receives it.
            return ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).activateServiceSession(userId,serviceId,attributes);
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends one integer timeout and returns nothing. It carries no user or service ID, and three
     * exception types are mapped.
     */
    public void setSessionTimeout(int timeout) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The body is a single unsigned 32-bit value.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("setSessionTimeout",true);
            // write_ulong sends the 32 bits of the Java int. A timeout of 300 travels as 300,
            // while -1 travels as the bit pattern a receiver reading it as unsigned sees as
            // 4294967295.
            _out.write_ulong(timeout);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Three tests: UnknownUser, SAE, NonUniqueUser.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under setSessionTimeout; the int reaches the servant with its Java sign
          // intact, as no unsigned encoding takes place.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("setSessionTimeout",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).setSessionTimeout(timeout);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends user ID, service ID and a timeout, and returns nothing. Five exception types are
     * mapped.
     */
    public void updateServiceSessionTimeout(String userId, String serviceId, int timeout) 
throws net.jalnero.smgt.sae.sae.UnknownSubscriptionException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // Unlike setSessionTimeout, this request names a user and a service in front of the
            // timeout value.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("updateServiceSessionTimeout",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            // The timeout is written as an unsigned 32-bit value after the two strings, with the
            // same bit-pattern handling as setSessionTimeout.
            _out.write_ulong(timeout);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Five tests, starting with UnknownSubscriptionException;
            // ServiceAuthenticationException is not mapped here.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownSubscriptionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownSubscriptionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under updateServiceSessionTimeout.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("updateServiceSessionTimeout",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).updateServiceSessionTimeout(userId,serviceId,timeout);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends one entry ID and returns one ScheduleEntry. It is the single-ID counterpart of
     * getScheduleEntriesByIds, with the same two exception types.
     */
    public net.jalnero.smgt.sae.sae.ScheduleEntry getScheduleEntryById(String entryId) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The body is the single entry ID string.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("getScheduleEntryById",true);
            _out.write_string(entryId);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // ScheduleEntryHelper decodes a single structure, not a sequence, before the reply is
            // released.
            return net.jalnero.smgt.sae.sae.ScheduleEntryHelper.read(_in);

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Two tests; other IDs become RuntimeException.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("getScheduleEntryById",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            // The servant's ScheduleEntry is returned as is, after postinvoke.
            return ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).getScheduleEntryById(entryId);
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends user ID, service ID and attributes, and returns nothing. Seven exception types are
     * mapped, the same set as activateServiceBackground and activateServiceSession.
     */
    public void activateService(String userId, String serviceId, net.jalnero.smgt.sae.sae.Attr[] attributes) 
throws net.jalnero.smgt.sae.sae.ServiceAuthenticationException, net.jalnero.smgt.sae.sae.UnknownSubscriptionException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.OverloadException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // Only the operation name separates this request from the background and session
            // variants.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("activateService",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            // The attributes follow the two ID strings, written with AttrSeqHelper.
            net.jalnero.smgt.sae.sae.AttrSeqHelper.write(_out,attributes);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Seven tests in the throws order. An UnknownServiceSessionException ID would fall
            // through to RuntimeException here, unlike in modifyServiceSession.
            if(_id.equals("IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0"))
              throw net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownSubscriptionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownSubscriptionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/OverloadException:1.0"))
              throw net.jalnero.smgt.sae.sae.OverloadExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under activateService.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("activateService",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).activateService(userId,serviceId,attributes);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Same shape as setSessionTimeout, one unsigned 32-bit timeout and no IDs, sent as a different
     * operation with the same three exception types.
     */
    public void updateSessionTimeout(int timeout) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The operation name is the only difference from setSessionTimeout's request.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("updateSessionTimeout",true);
            // The int is written as an unsigned long, so negative Java values reach the wire as
            // their 32-bit pattern.
            _out.write_ulong(timeout);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Three tests matching setSessionTimeout's chain.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under updateSessionTimeout.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("updateSessionTimeout",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).updateSessionTimeout(timeout);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends a user ID and a password as two strings and returns the boolean the server answers. It
     * is the only operation here that maps LoginException.
     */
    public boolean login(String userId, String password) 
throws net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.LoginException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // A reply is required because the boolean result comes back in it.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("login",true);
            _out.write_string(userId);
            // The password is marshalled with write_string like any other argument; this stub
            // applies no separate encoding to it.
            _out.write_string(password);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // read_boolean decodes the one-octet result before the finally block releases the
            // reply.
            return _in.read_boolean();

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Two tests: SAEException, then LoginException. Unlike most operations,
            // UnknownUserException is not mapped, so that ID would become a RuntimeException here.
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/LoginException:1.0"))
              throw net.jalnero.smgt.sae.sae.LoginExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("login",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            // The servant's boolean is returned directly after postinvoke.
            return ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).login(userId,password);
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends a time window as two 64-bit values and returns the matching entry IDs as a String
     * array. Two exception types are mapped.
     */
    public String[] getScheduleEntryIds(long startTime, long endTime) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The request body has the same shape as getOneTimeScheduleEntryEventDates's, but the
            // reply type differs.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("getScheduleEntryIds",true);
            // startTime first, then endTime, each as a full 64-bit value.
            _out.write_longlong(startTime);
            _out.write_longlong(endTime);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // ScheduleEntryIdSeqHelper decodes the IDs. getScheduleEntriesByIds uses the same
            // helper to write its argument, so IDs returned here can be passed to it without
            // conversion.
            return net.jalnero.smgt.sae.sae.ScheduleEntryIdSeqHelper.read(_in);

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Two tests; other IDs become RuntimeException.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("getScheduleEntryIds",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            // The servant's ID array is returned unchanged after postinvoke.
            return ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).getScheduleEntryIds(startTime,endTime);
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends a request with no arguments and returns nothing. Four exception types are mapped, and
     * this is the only operation that maps UnsupportedException.
     */
    public void disconnect() 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnsupportedException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // No write calls follow, so the request body is empty and the operation name alone
            // identifies the call.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("disconnect",true);
            // The empty request is sent at once; the reply matters only for success or the
            // exception it carries.
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Four tests, ending with UnsupportedException; any other ID goes to the final else.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnsupportedException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnsupportedExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under disconnect.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("disconnect",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).disconnect();
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends an argument-free request and returns nothing. Two exception types are mapped, fewer
     * than disconnect's four.
     */
    public void logout() 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // An empty body, as in disconnect and revokePublicIp.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("logout",true);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Two tests. NonUniqueUserException, which disconnect maps, is not handled here and
            // would become a RuntimeException.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under logout.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("logout",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).logout();
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends one Select and returns a two-level attribute array, with the same request and reply
     * shape as readService and getUsage.
     */
    public net.jalnero.smgt.sae.sae.Attr[][] readSubscription(net.jalnero.smgt.sae.sae.Select select) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The operation name is what separates this call from readService, whose request body
            // is identical.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("readSubscription",true);
            // The Select structure is the entire request body.
            net.jalnero.smgt.sae.sae.SelectHelper.write(_out,select);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // AttrSeqSeqHelper decodes the nested sequences, an outer length first and then each
            // inner attribute sequence.
            return net.jalnero.smgt.sae.sae.AttrSeqSeqHelper.read(_in);

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Three tests: UnknownUser, NonUniqueUser, SAE. Unlike getUsage, OverloadException is
            // not mapped.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("readSubscription",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            // The servant's nested array is returned as is.
            return ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).readSubscription(select);
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Same request and reply shape as readSubscription, sent under its own name with the same
     * three exception types.
     */
    public net.jalnero.smgt.sae.sae.Attr[][] readService(net.jalnero.smgt.sae.sae.Select select) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The name readService is the only difference on the wire from readSubscription.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("readService",true);
            net.jalnero.smgt.sae.sae.SelectHelper.write(_out,select);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // Nested attribute sequences are decoded before the reply is released.
            return net.jalnero.smgt.sae.sae.AttrSeqSeqHelper.read(_in);

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Three tests identical to readSubscription's chain.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("readService",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            // The servant's result is returned unchanged after postinvoke.
            return ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).readService(select);
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends user ID, service ID and an interval as an unsigned 32-bit value, and returns nothing.
     * Four exception types are mapped.
     */
    public void setInterimTime(String userId, String serviceId, int interimTime) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The request has the same shape as updateServiceSessionTimeout's but a different
            // operation name and a shorter exception list.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("setInterimTime",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            // interimTime is written as an unsigned long, so a Java value of 60 arrives as 60 and
            // a negative value arrives as its 32-bit pattern.
            _out.write_ulong(interimTime);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Four tests; UnknownSubscriptionException is not mapped here.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under setInterimTime.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("setInterimTime",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).setInterimTime(userId,serviceId,interimTime);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends user ID and service ID only, without the DHCP attribute array that grantPublicIpAttr
     * adds, and returns nothing. Three exception types are mapped.
     */
    public void grantPublicIp(String userId, String serviceId) 
throws net.jalnero.smgt.sae.sae.ServiceAuthenticationException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // Its own operation name, distinct from grantPublicIpAttr and revokePublicIp.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("grantPublicIp",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Three tests, the same as grantPublicIpAttr.
            if(_id.equals("IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0"))
              throw net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under grantPublicIp.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("grantPublicIp",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).grantPublicIp(userId,serviceId);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends user ID and service ID and returns nothing. Six exception types are mapped, matching
     * deactivateService's set.
     */
    public void setActivationTrigger(String userId, String serviceId) 
throws net.jalnero.smgt.sae.sae.ServiceAuthenticationException, net.jalnero.smgt.sae.sae.UnknownSubscriptionException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The body is two strings, the same layout as deactivateService's request, under a
            // different name.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("setActivationTrigger",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Six tests in the throws order; any other ID goes to the final else.
            if(_id.equals("IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0"))
              throw net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownSubscriptionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownSubscriptionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under setActivationTrigger.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("setActivationTrigger",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).setActivationTrigger(userId,serviceId);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Like deactivateService, with an extra integer reason after the two IDs; the same six
     * exception types are mapped.
     */
    public void deactivateServiceReason(String userId, String serviceId, int reason) 
throws net.jalnero.smgt.sae.sae.ServiceAuthenticationException, net.jalnero.smgt.sae.sae.UnknownSubscriptionException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The name carries the Reason suffix, so the server expects the extra integer after
            // the two strings.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("deactivateServiceReason",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            // write_long sends a signed 32-bit value, unlike the timeout operations' write_ulong,
            // so a reason of -1 stays -1 for the receiver.
            _out.write_long(reason);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Six tests identical to deactivateService's chain.
            if(_id.equals("IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0"))
              throw net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownSubscriptionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownSubscriptionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under deactivateServiceReason; the reason int passes to the servant
          // unchanged.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("deactivateServiceReason",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).deactivateServiceReason(userId,serviceId,reason);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends user ID, service ID and an on/off flag, and returns nothing. Four exception types are
     * mapped.
     */
    public void modifyPersistentSession(String userId, String serviceId, boolean enable) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The flag makes this body differ from deletePersistentSession's, which has only the
            // two strings.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("modifyPersistentSession",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            // write_boolean encodes the flag as a single octet after the two strings.
            _out.write_boolean(enable);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Four tests, the same set as deletePersistentSession.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under modifyPersistentSession.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("modifyPersistentSession",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).modifyPersistentSession(userId,serviceId,enable);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends user ID, service ID and group, and returns a string array. Six exception types are
     * mapped: addSubscription's five plus UnknownSubscriptionException.
     */
    public String[] deleteSubscription(String userId, String serviceId, String group) 
throws net.jalnero.smgt.sae.sae.ServiceAuthenticationException, net.jalnero.smgt.sae.sae.UnknownSubscriptionException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The body is three strings, the same layout as addSubscription's request.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("deleteSubscription",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            _out.write_string(group);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // The result is read with WStringSeqHelper, as in addSubscription, before the reply is
            // released.
            return net.jalnero.smgt.sae.sae.WStringSeqHelper.read(_in);

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Six tests; UnknownSubscriptionException is checked second.
            if(_id.equals("IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0"))
              throw net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownSubscriptionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownSubscriptionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("deleteSubscription",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            // The servant's String array is returned after postinvoke.
            return ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).deleteSubscription(userId,serviceId,group);
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Same arguments and wire layout as updateScheduleEntry (entry ID, ScheduledTime, ActionExt
     * sequence) under a different operation name, returning nothing.
     */
    public void addScheduleEntry(String entryId, net.jalnero.smgt.sae.sae.ScheduledTime time, net.jalnero.smgt.sae.sae.ActionExt[] actions) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The name tells the server to add the entry rather than update it; the body is the
            // same as updateScheduleEntry's.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("addScheduleEntry",true);
            // The caller supplies the entry ID, and it is written first, ahead of the schedule
            // structure.
            _out.write_string(entryId);
            net.jalnero.smgt.sae.sae.ScheduledTimeHelper.write(_out,time);
            // ActionExtSeqHelper is used here, not ActionSeqHelper as in the one-time entry
            // operations, because the element type is ActionExt.
            net.jalnero.smgt.sae.sae.ActionExtSeqHelper.write(_out,actions);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Two tests; other IDs become RuntimeException.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under addScheduleEntry.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("addScheduleEntry",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).addScheduleEntry(entryId,time,actions);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends user ID, service ID and an attribute sequence, and returns nothing. Four exception
     * types are mapped.
     */
    public void setPersistentSession(String userId, String serviceId, net.jalnero.smgt.sae.sae.Attr[] attributes) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The request body has the same layout as activateService's, but with a different name
            // and a shorter exception list.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("setPersistentSession",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            // The attributes follow the two IDs, encoded with AttrSeqHelper.
            net.jalnero.smgt.sae.sae.AttrSeqHelper.write(_out,attributes);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Four tests; ServiceAuthentication and Overload are not mapped here.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under setPersistentSession.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("setPersistentSession",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).setPersistentSession(userId,serviceId,attributes);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends one 64-bit start time and returns the Action array stored for it. Two exception types
     * are mapped.
     */
    public net.jalnero.smgt.sae.sae.Action[] getOneTimeScheduleEntryActions(long startTime) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The body is the single start time.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("getOneTimeScheduleEntryActions",true);
            // The full 64-bit value is written, so it must equal the value used when the entry was
            // added for the server to match it.
            _out.write_longlong(startTime);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // ActionSeqHelper decodes the returned actions, the same element type that
            // addOneTimeScheduleEntry writes.
            return net.jalnero.smgt.sae.sae.ActionSeqHelper.read(_in);

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Two tests; other IDs become RuntimeException.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("getOneTimeScheduleEntryActions",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            // The servant's Action array is returned unchanged.
            return ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).getOneTimeScheduleEntryActions(startTime);
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends a start and an end time as 64-bit values and returns nothing. Two exception types are
     * mapped.
     */
    public void deleteOneTimeScheduleEntries(long startTime, long endTime) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The body has the same layout as getScheduleEntryIds's request, but no data comes
            // back.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("deleteOneTimeScheduleEntries",true);
            _out.write_longlong(startTime);
            // endTime is written second. Swapping the two writes would reverse the window the
            // server receives.
            _out.write_longlong(endTime);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Two tests; other IDs become RuntimeException.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under deleteOneTimeScheduleEntries.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("deleteOneTimeScheduleEntries",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).deleteOneTimeScheduleEntries(startTime,endTime);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * The background counterpart of deactivateServiceReason: two IDs plus a signed reason, with
     * the same six exception types.
     */
    public void deactivateServiceBackgroundReason(String userId, String serviceId, int reason) 
throws net.jalnero.smgt.sae.sae.ServiceAuthenticationException, net.jalnero.smgt.sae.sae.UnknownSubscriptionException, net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.UnknownServiceException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The name selects the background variant; the body matches deactivateServiceReason's.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("deactivateServiceBackgroundReason",true);
            _out.write_string(userId);
            _out.write_string(serviceId);
            // The reason is written as a signed 32-bit value, as in deactivateServiceReason.
            _out.write_long(reason);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Six tests identical to the other deactivate operations' chains.
            if(_id.equals("IDL:smgt.jalnero.net/sae/ServiceAuthenticationException:1.0"))
              throw net.jalnero.smgt.sae.sae.ServiceAuthenticationExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownSubscriptionException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownSubscriptionExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownServiceExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under deactivateServiceBackgroundReason.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("deactivateServiceBackgroundReason",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).deactivateServiceBackgroundReason(userId,serviceId,reason);
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends an argument-free request and returns nothing. Unlike grantPublicIp, no user or service
     * ID is sent, and two exception types are mapped.
     */
    public void revokePublicIp() 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // An empty body, so the operation name alone identifies the call.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("revokePublicIp",true);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            return;

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Two tests; ServiceAuthenticationException, which the grant operations map, becomes a
            // RuntimeException here.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          // Local dispatch under revokePublicIp.
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("revokePublicIp",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).revokePublicIp();
            return;
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }
    /**
     * Sends two Select structures and a list of subscriber field names, and returns one
     * ReadResult. It combines what readSubscription, readService and readSubscriber ask for
     * separately, with the same three exception types.
     */
    public net.jalnero.smgt.sae.sae.ReadResult read(net.jalnero.smgt.sae.sae.Select subsSelect, net.jalnero.smgt.sae.sae.Select servicesSelect, String[] subscriberFields) 
throws net.jalnero.smgt.sae.sae.UnknownUserException, net.jalnero.smgt.sae.sae.NonUniqueUserException, net.jalnero.smgt.sae.sae.SAEException
    {
      while(true) {
        if(!((org.omg.CORBA.portable.ObjectImpl)this)._is_local()) {
          org.omg.CORBA.portable.InputStream _in = null;
          try {
            // The operation name is read; the server identifies the operation by this string
            // alone.
            org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("read",true);
            // subsSelect is written first, and servicesSelect follows with the same helper. The
            // server tells them apart only by position, so swapping the two arguments swaps their
            // roles.
            net.jalnero.smgt.sae.sae.SelectHelper.write(_out,subsSelect);
            net.jalnero.smgt.sae.sae.SelectHelper.write(_out,servicesSelect);
            // The field names come last, encoded with StringSeqHelper as in readSubscriber.
            net.jalnero.smgt.sae.sae.StringSeqHelper.write(_out,subscriberFields);
            _in = ((org.omg.CORBA.portable.ObjectImpl)this)._invoke(_out);
            // ReadResultHelper decodes the whole result structure before the reply stream is
            // released.
            return net.jalnero.smgt.sae.sae.ReadResultHelper.read(_in);

          } catch(org.omg.CORBA.portable.RemarshalException _ex) {
          }catch(org.omg.CORBA.portable.ApplicationException _ax) {
            String _id = _ax.getId();
            // Three tests: UnknownUser, NonUniqueUser, SAE.
            if(_id.equals("IDL:smgt.jalnero.net/sae/UnknownUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.UnknownUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0"))
              throw net.jalnero.smgt.sae.sae.NonUniqueUserExceptionHelper.read(_ax.getInputStream());
            if(_id.equals("IDL:smgt.jalnero.net/sae/SAEException:1.0"))
              throw net.jalnero.smgt.sae.sae.SAEExceptionHelper.read(_ax.getInputStream());
            else
              throw new RuntimeException("Unexpected exception " + _id);
          }  finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._releaseReply(_in);
          }

        } else {
          org.omg.CORBA.portable.ServantObject _so = ((org.omg.CORBA.portable.ObjectImpl)this)._servant_preinvoke("read",_opsClass);
          if(_so == null)
            throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
          net.jalnero.smgt.sae.sae.SubscriberOperations _localServant = (net.jalnero.smgt.sae.sae.SubscriberOperations)_so.servant;

          try{
            // All three arguments pass to the servant as given, and its ReadResult is returned
            // after postinvoke.
            return ((net.jalnero.smgt.sae.sae.SubscriberOperations)_localServant).read(subsSelect,servicesSelect,subscriberFields);
          }
          finally {
            ((org.omg.CORBA.portable.ObjectImpl)this)._servant_postinvoke(_so);
          }
        }
      }
    }

    // Constructors

    public _SubscriberStub () {
        // The no-argument ObjectImpl constructor leaves the delegate unset. The methods above all
        // go through delegate calls such as _is_local, so a delegate has to be installed with
        // _set_delegate before the first operation.
        super ();
        // Filling the ID array here means _ids has a non-null answer as soon as construction
        // finishes.
        initRepositoryIds();
    }
    /**
     * Private and final, and called only from the constructor, so the array is built once per
     * instance.
     */
    private final void initRepositoryIds() {
          // A one-element array: this proxy reports exactly one repository ID, the Subscriber
          // interface's.
          repositoryIds = new String[] {"IDL:smgt.jalnero.net/sae/Subscriber:1.0"};
    }
}
