/*
 * Each Admin operation runs the same loop. For a remote target it opens a request under the
 * operation's name, writes the arguments in declared order, invokes it and reads back a string or
 * a string sequence. When the ORB reports the servant in this process, the stub fetches it with
 * _servant_preinvoke and calls it through AdminOperations. A RemarshalException sends the loop
 * round again to rebuild the request, a CommandException in the reply is rethrown as itself, and
 * any other user exception becomes a RuntimeException. Each reply stream and each local servant is
 * released in a finally block.
 */
package net.jalnero.smgt.sae.admin;

import net.jalnero.smgt.sae.admin.command.CommandWithConfirmation;
import net.jalnero.smgt.sae.admin.command.CommandWithConfirmationCodec;

/**
 * Client proxy for Admin: marshals each operation as AdminPOA reads it, or calls a servant in this process directly.
 */
public class _AdminStub extends org.omg.CORBA.portable.ObjectImpl implements Admin
{
  /**
   * Passed to _servant_preinvoke as the type the local servant must have; every local branch then
   * casts to AdminOperations, so the two must agree.
   */
  static final public java.lang.Class _opsClass = AdminOperations.class;

  /**
   * Lists Admin's id first and the SAEFeature id second; the stub reports exactly these two.
   */
  private String[] repositoryIds = { "IDL:smgt.jalnero.net/admin/Admin:1.0", "IDL:smgt.jalnero.net/sae/SAEFeature:1.0" };

  public String[] _ids()
  {
    // Returns the field itself, not a copy, so each caller gets the same array instance.
    return repositoryIds;
  }

  /**
   * Writes a boolean, a string and a ulong in that order. The names are kept as declared: here
   * Router is the boolean, while the showUsersBy methods send Router as a string first.
   */
  public String showUsers(boolean Router, String md5Password, int subscriptionMaxCount) throws CommandException
  {
    // The loop repeats only when the ORB throws RemarshalException; every other path returns or
    // throws on the first pass.
    while (true) {
      // _is_local is asked again on each pass, so a retry can move from the remote branch to the
      // local one.
      if (!_is_local()) {
        // Declared outside the try so the finally block can reach it even when _request or _invoke
        // throws before any reply exists.
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          // The true flag asks for a reply. The operation name is what the server side matches, so
          // it must equal the name AdminPOA expects, character for character.
          org.omg.CORBA.portable.OutputStream _out = _request("showUsers", true);
          _out.write_boolean(Router);
          _out.write_string(md5Password);
          // A Java int goes out as an IDL unsigned long, bit for bit, so a subscriptionMaxCount of
          // -1 reads as 4294967295 to any reader that treats it as unsigned.
          _out.write_ulong(subscriptionMaxCount);
          // _invoke sends the request and waits for the reply; a user exception raised by the
          // server arrives as ApplicationException instead of a stream.
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          // The exception's repository id picks the branch: for a CommandException id, the
          // exception is unmarshalled from the same reply stream and rethrown to the caller.
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          // Any other id is not declared by this operation, so it is wrapped in an unchecked
          // exception that carries the id in its message.
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          // Runs on return and on throw alike, handing the reply stream back to the ORB.
          _releaseReply(_in);
        }
      } else {
        // For a co-located object the ORB returns a ServantObject holding the servant; the
        // operation name and _opsClass say which method and type are wanted.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showUsers", _opsClass);
        // A null ServantObject means the ORB will not serve this call locally; there is no fall
        // back to the remote path, only UNKNOWN.
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          // The servant gets the caller's argument references directly, with no marshalling
          // through a stream.
          return ((AdminOperations)_so.servant).showUsers(Router, md5Password, subscriptionMaxCount);
        } finally {
          // Every successful preinvoke must be matched by a postinvoke, which is why this call
          // sits in finally around the servant call.
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends a single string, the login name, and returns the reply string. Retry, exception mapping
   * and release work as in showUsers.
   */
  public String logoutUserByLoginName(String loginName) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("logoutUserByLoginName", true);
          _out.write_string(loginName);
          // Nothing is read until _invoke returns normally; a CommandException from the server
          // skips the read and leaves through the ApplicationException branch.
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local branch passes loginName straight to the servant, so the servant sees the
        // caller's own String object.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("logoutUserByLoginName", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).logoutUserByLoginName(loginName);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends four strings in the order name, nasIpAddr, sharedSecret, radiusServer. The server reads
   * them by position, so swapping two writes would swap its values with no error, since all four
   * have the same type.
   */
  public String showStatisticsRadiusClient(String name, String nasIpAddr, String sharedSecret, String radiusServer) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showStatisticsRadiusClient", true);
          _out.write_string(name);
          _out.write_string(nasIpAddr);
          _out.write_string(sharedSecret);
          _out.write_string(radiusServer);
          // The request is complete only after the fourth string; _invoke sends it as one message.
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The same operation name is used for both branches, so renaming the remote request means
        // renaming this lookup too.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showStatisticsRadiusClient", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showStatisticsRadiusClient(name, nasIpAddr, sharedSecret, radiusServer);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends the dn as one string and returns the server's string answer.
   */
  public String logoutUserByDn(String dn) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("logoutUserByDn", true);
          _out.write_string(dn);
          _in = _invoke(_out);
          // read_string consumes exactly one string from the reply; a reply laid out in any other
          // way would fail here rather than further on.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // If the servant is local but preinvoke refuses it, UNKNOWN is thrown without trying the
        // remote path.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("logoutUserByDn", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).logoutUserByDn(dn);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends one string, the session id, and returns the reply string.
   */
  public String logoutUserBySessionId(String sessionId) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("logoutUserBySessionId", true);
          _out.write_string(sessionId);
          _in = _invoke(_out);
          // The result is returned from inside the try, so the finally block still releases the
          // reply before the value reaches the caller.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("logoutUserBySessionId", _opsClass);
        // The check runs before the try, so postinvoke never runs for a servant that was never
        // obtained.
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).logoutUserBySessionId(sessionId);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends routerName and then interval, both as strings, so the stub does no parsing or range
   * check on interval; the server gets the text exactly as given.
   */
  public String showStatisticsRouter(String routerName, String interval) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showStatisticsRouter", true);
          _out.write_string(routerName);
          _out.write_string(interval);
          _in = _invoke(_out);
          // One reply string is read per call, whatever the size of the statistics the server
          // formats into it.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showStatisticsRouter", _opsClass);
        // A null here ends the call with UNKNOWN on the local path; the remote branch is not
        // attempted.
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showStatisticsRouter(routerName, interval);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Writes a string, a ulong, a boolean and a string, in that order. The reader must follow the
   * same mix of types, or every later field would be misread.
   */
  public String modifyRouterFailover(String routerName, int failover, boolean validate, String hostName) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("modifyRouterFailover", true);
          _out.write_string(routerName);
          // failover is not range-checked here. A negative value goes out as its unsigned bit
          // pattern; for example, -2 reads as 4294967294 to an unsigned reader.
          _out.write_ulong(failover);
          // validate travels as a one-octet IDL boolean, between the ulong and the final hostName
          // string.
          _out.write_boolean(validate);
          _out.write_string(hostName);
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("modifyRouterFailover", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).modifyRouterFailover(routerName, failover, validate, hostName);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments, so the request carries only the operation name, and _invoke follows
   * _request directly.
   */
  public String showStatisticsLocalLicense() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showStatisticsLocalLicense", true);
          _in = _invoke(_out);
          String _result = _in.read_string();
          // A CommandException can still come back even though nothing was sent; it takes the
          // ApplicationException branch.
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local servant call also takes no arguments and returns its string without any
        // stream.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showStatisticsLocalLicense", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showStatisticsLocalLicense();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Writes a string, a boolean, a string and a ulong. The parameter names stand as declared:
   * md5Password is the boolean flag and Router the first string.
   */
  public String showUsersByIp(String Router, boolean md5Password, String queryString, int statisticsLevel) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showUsersByIp", true);
          _out.write_string(Router);
          _out.write_boolean(md5Password);
          _out.write_string(queryString);
          // statisticsLevel goes out as an unsigned long; a level of 3 is sent as 3, while a
          // negative level wraps to a value above 2147483647 for an unsigned reader.
          _out.write_ulong(statisticsLevel);
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local path hands the four values to the servant unchanged, so no unsigned reading of
        // statisticsLevel happens there.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showUsersByIp", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showUsersByIp(Router, md5Password, queryString, statisticsLevel);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends loginName, equipmentName and then statisticsLevel as a ulong.
   */
  public String showEquipmentRegistration(String loginName, String equipmentName, int statisticsLevel) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showEquipmentRegistration", true);
          _out.write_string(loginName);
          _out.write_string(equipmentName);
          _out.write_ulong(statisticsLevel);
          // If the server raises a CommandException, the reply carries it in place of a result,
          // and the catch below rethrows it.
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // Preinvoke and postinvoke bracket the local call even when the servant throws a
        // CommandException, because postinvoke sits in finally.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showEquipmentRegistration", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showEquipmentRegistration(loginName, equipmentName, statisticsLevel);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Writes three strings (router, query, bgProcType) and then a ulong statisticsLevel; the three
   * strings are told apart only by position.
   */
  public String showInterfaces(String router, String query, String bgProcType, int statisticsLevel) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showInterfaces", true);
          _out.write_string(router);
          _out.write_string(query);
          _out.write_string(bgProcType);
          // The ulong is written last, so the server reads three strings before it.
          _out.write_ulong(statisticsLevel);
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // On the local path the four values reach the servant exactly as the caller passed them.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showInterfaces", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showInterfaces(router, query, bgProcType, statisticsLevel);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * The command is written first through CommandWithConfirmationCodec, then the comment string;
   * the server must decode the codec's layout before it can reach the comment.
   */
  public String requestConfirmationInfo(CommandWithConfirmation command, String comment) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("requestConfirmationInfo", true);
          // How the command is laid out on the wire is decided by the codec alone; any change to
          // its write must be matched on the reading side.
          CommandWithConfirmationCodec.write(_out, command);
          // The comment comes after all of the command's fields, so a codec that writes too much
          // or too little shifts where the server looks for it.
          _out.write_string(comment);
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("requestConfirmationInfo", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          // The local path passes the command object itself to the servant, with no codec round
          // trip.
          return ((AdminOperations)_so.servant).requestConfirmationInfo(command, comment);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends loginFilter and realmFilter as strings, followed by statisticsLevel as a ulong.
   */
  public String showLoginRegistration(String loginFilter, String realmFilter, int statisticsLevel) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showLoginRegistration", true);
          _out.write_string(loginFilter);
          _out.write_string(realmFilter);
          _out.write_ulong(statisticsLevel);
          _in = _invoke(_out);
          // One string is returned for the whole registration listing.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // As in the other operations, a null ServantObject ends the call with UNKNOWN.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showLoginRegistration", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showLoginRegistration(loginFilter, realmFilter, statisticsLevel);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments; the request body is empty apart from the operation name.
   */
  public String showDirectoryBlackList() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showDirectoryBlackList", true);
          _in = _invoke(_out);
          // The listing comes back as a single string.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local servant's string is returned without passing through a stream.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showDirectoryBlackList", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showDirectoryBlackList();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments and returns the server's string answer.
   */
  public String requestLoadSubscriptions() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("requestLoadSubscriptions", true);
          // _invoke blocks until the server has replied, so the caller waits for the whole
          // server-side call to finish.
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local servant call is wrapped like the rest: preinvoke, a check for null, then
        // postinvoke in finally.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("requestLoadSubscriptions", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).requestLoadSubscriptions();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments and returns a single string.
   */
  public String showStatisticsProcess() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showStatisticsProcess", true);
          // A RemarshalException thrown here leaves the catch body empty, so the loop builds a
          // fresh request and sends it again.
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local path is used only when _is_local held on this pass.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showStatisticsProcess", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showStatisticsProcess();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends one string and reads the reply as a string sequence, so the caller gets an array rather
   * than one string.
   */
  public String[] completeInterfaceNames(String interfaceName) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("completeInterfaceNames", true);
          _out.write_string(interfaceName);
          _in = _invoke(_out);
          // StringSeqHelper reads the whole sequence from the reply; the array's length is
          // whatever count the server wrote.
          String[] _result = net.jalnero.smgt.sae.admin.StringSeqHelper.read(_in);
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("completeInterfaceNames", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          // Locally, the servant's own array is returned as it is, not rebuilt from a stream.
          return ((AdminOperations)_so.servant).completeInterfaceNames(interfaceName);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments and returns the server's string answer.
   */
  public String requestLoadConfiguration() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("requestLoadConfiguration", true);
          _in = _invoke(_out);
          // Only the string is read back; nothing else in the reply is consumed.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // A refused local lookup fails with UNKNOWN, the same as in every other operation.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("requestLoadConfiguration", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).requestLoadConfiguration();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments and returns one string.
   */
  public String requestLoadServices() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("requestLoadServices", true);
          _in = _invoke(_out);
          // A CommandException comes back in place of this string and is rethrown by the catch
          // below.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local call is bracketed by preinvoke and postinvoke.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("requestLoadServices", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).requestLoadServices();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends the policyName as one string and reads a string sequence back.
   */
  public String[] completePolicyNames(String policyName) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("completePolicyNames", true);
          _out.write_string(policyName);
          _in = _invoke(_out);
          // The array comes from StringSeqHelper, the same reader the other name-completion
          // operations use.
          String[] _result = net.jalnero.smgt.sae.admin.StringSeqHelper.read(_in);
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("completePolicyNames", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          // The local path returns the servant's array itself.
          return ((AdminOperations)_so.servant).completePolicyNames(policyName);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Writes Router as a string, md5Password as a boolean, loginNameHint as a string and
   * subscriptionMaxCount as a ulong, in that order.
   */
  public String showUsersByServiceName(String Router, boolean md5Password, String loginNameHint, int subscriptionMaxCount) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showUsersByServiceName", true);
          _out.write_string(Router);
          _out.write_boolean(md5Password);
          _out.write_string(loginNameHint);
          // A subscriptionMaxCount of 0 is sent as 0; no default is filled in by the stub.
          _out.write_ulong(subscriptionMaxCount);
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The four values reach the local servant exactly as passed.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showUsersByServiceName", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showUsersByServiceName(Router, md5Password, loginNameHint, subscriptionMaxCount);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends one string and reads a string sequence back.
   */
  public String[] completeSimRouterNames(String simRouterName) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("completeSimRouterNames", true);
          _out.write_string(simRouterName);
          _in = _invoke(_out);
          // The sequence is read in full before _releaseReply runs in finally.
          String[] _result = net.jalnero.smgt.sae.admin.StringSeqHelper.read(_in);
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("completeSimRouterNames", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          // The local servant's array goes back to the caller unchanged.
          return ((AdminOperations)_so.servant).completeSimRouterNames(simRouterName);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments and returns one string.
   */
  public String requestLoadInterfaceClassification() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("requestLoadInterfaceClassification", true);
          _in = _invoke(_out);
          // If the reply holds no string where one is expected, the read fails, and finally still
          // releases the stream.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local lookup uses the same operation name as the remote request.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("requestLoadInterfaceClassification", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).requestLoadInterfaceClassification();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments; the remote call asks the server's process for a string result.
   */
  public String runJavaGc() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("runJavaGc", true);
          _in = _invoke(_out);
          // Only the reply string is returned; the stub adds no status of its own.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("runJavaGc", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          // When the servant is local, this runs in the caller's own process.
          return ((AdminOperations)_so.servant).runJavaGc();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Writes Router as a string, the md5Password boolean, the sessionId string and a ulong
   * statisticsLevel.
   */
  public String showUsersBySessionId(String Router, boolean md5Password, String sessionId, int statisticsLevel) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showUsersBySessionId", true);
          _out.write_string(Router);
          _out.write_boolean(md5Password);
          // sessionId is written as an ordinary string, in third position.
          _out.write_string(sessionId);
          _out.write_ulong(statisticsLevel);
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local path passes all four arguments without marshalling.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showUsersBySessionId", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showUsersBySessionId(Router, md5Password, sessionId, statisticsLevel);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends name and fingerprint as strings, then statisticsLevel as a ulong.
   */
  public String showRouters(String name, String fingerprint, int statisticsLevel) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showRouters", true);
          _out.write_string(name);
          _out.write_string(fingerprint);
          // As elsewhere, a negative statisticsLevel goes out as its unsigned bit pattern.
          _out.write_ulong(statisticsLevel);
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // A null ServantObject ends the local call with UNKNOWN.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showRouters", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showRouters(name, fingerprint, statisticsLevel);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments and returns one string.
   */
  public String showStatisticsSessions() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showStatisticsSessions", true);
          _in = _invoke(_out);
          // The string is read before finally releases the reply.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local servant is released in finally even if it throws.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showStatisticsSessions", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showStatisticsSessions();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Writes interfaceName, the hideInvalidServices boolean, serviceHint and a ulong
   * statisticsLevel, in that order.
   */
  public String showServices(String interfaceName, boolean hideInvalidServices, String serviceHint, int statisticsLevel) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showServices", true);
          _out.write_string(interfaceName);
          // The boolean sits between the two strings, so the server must read string, boolean,
          // string, ulong to stay aligned.
          _out.write_boolean(hideInvalidServices);
          _out.write_string(serviceHint);
          _out.write_ulong(statisticsLevel);
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local path hands the four values straight to the servant.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showServices", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showServices(interfaceName, hideInvalidServices, serviceHint, statisticsLevel);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments and returns the server's string answer.
   */
  public String clearBlackList() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("clearBlackList", true);
          _in = _invoke(_out);
          // A failure on the server surfaces as CommandException through the catch below, not as a
          // special string.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local servant call takes no arguments either.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("clearBlackList", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).clearBlackList();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends the ipAddress as one string; the stub does not check its format.
   */
  public String logoutUserByIp(String ipAddress) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("logoutUserByIp", true);
          _out.write_string(ipAddress);
          _in = _invoke(_out);
          // The reply string is returned unchanged.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The same null check and UNKNOWN apply on the local path.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("logoutUserByIp", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).logoutUserByIp(ipAddress);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends routerName as one string and returns the reply string.
   */
  public String shutdownRouter(String routerName) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("shutdownRouter", true);
          _out.write_string(routerName);
          _in = _invoke(_out);
          // The result is read only after _invoke returns without an exception.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local lookup is keyed by the operation name shutdownRouter.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("shutdownRouter", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).shutdownRouter(routerName);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments and returns one string.
   */
  public String showStatisticsPolicyManagement() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showStatisticsPolicyManagement", true);
          _in = _invoke(_out);
          // Reading the string is the only work done on the reply.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // A refused local lookup ends with UNKNOWN.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showStatisticsPolicyManagement", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showStatisticsPolicyManagement();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments and returns one string.
   */
  public String requestLoadDomainMap() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("requestLoadDomainMap", true);
          _in = _invoke(_out);
          // Any undeclared user exception from the server is wrapped in a RuntimeException that
          // names its id.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local path runs under preinvoke and postinvoke.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("requestLoadDomainMap", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).requestLoadDomainMap();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends serviceName as one string and reads a string sequence back.
   */
  public String[] completeServiceNames(String serviceName) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("completeServiceNames", true);
          _out.write_string(serviceName);
          _in = _invoke(_out);
          // The array is decoded by StringSeqHelper from the same reply stream.
          String[] _result = net.jalnero.smgt.sae.admin.StringSeqHelper.read(_in);
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("completeServiceNames", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          // The servant's array is returned as is on the local path.
          return ((AdminOperations)_so.servant).completeServiceNames(serviceName);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends filter and then name, both as strings; their order is fixed by the server's reader.
   */
  public String showStatisticsDirectoryConnections(String filter, String name) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showStatisticsDirectoryConnections", true);
          _out.write_string(filter);
          _out.write_string(name);
          _in = _invoke(_out);
          // One string carries the whole answer.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local call receives filter and name in the same order.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showStatisticsDirectoryConnections", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showStatisticsDirectoryConnections(filter, name);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends routerName as one string and reads a string sequence back.
   */
  public String[] completeRouterNames(String routerName) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("completeRouterNames", true);
          _out.write_string(routerName);
          _in = _invoke(_out);
          // The returned array's length is set by the count in the reply, not by the stub.
          String[] _result = net.jalnero.smgt.sae.admin.StringSeqHelper.read(_in);
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("completeRouterNames", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          // The local servant's array is passed back directly.
          return ((AdminOperations)_so.servant).completeRouterNames(routerName);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments and returns one string.
   */
  public String showStatisticsRadius() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showStatisticsRadius", true);
          _in = _invoke(_out);
          // The reply string is returned after one read.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local lookup is checked for null before it is used.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showStatisticsRadius", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showStatisticsRadius();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Writes Router as a string, the md5Password boolean, dn as a string and subscriptionMaxCount as
   * a ulong.
   */
  public String showUsersByDn(String Router, boolean md5Password, String dn, int subscriptionMaxCount) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showUsersByDn", true);
          _out.write_string(Router);
          _out.write_boolean(md5Password);
          _out.write_string(dn);
          // The count is sent as an unsigned long, so -1 becomes 4294967295 to an unsigned reader.
          _out.write_ulong(subscriptionMaxCount);
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The four arguments reach the local servant unchanged.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showUsersByDn", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showUsersByDn(Router, md5Password, dn, subscriptionMaxCount);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments and returns one string.
   */
  public String showThreads() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showThreads", true);
          _in = _invoke(_out);
          // A RemarshalException at this point sends the loop round again with a new request.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local path returns the servant's string directly.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showThreads", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showThreads();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends pattern as a string and then doDelete as a boolean; the stub passes the flag on without
   * reading it.
   */
  public String deleteLoginRegistration(String pattern, boolean doDelete) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("deleteLoginRegistration", true);
          _out.write_string(pattern);
          // The boolean comes last, after the pattern string.
          _out.write_boolean(doDelete);
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // Locally, both values go to the servant unchanged.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("deleteLoginRegistration", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).deleteLoginRegistration(pattern, doDelete);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends serialNumber and then interval, both as strings.
   */
  public String showStatisticsVrLicense(String serialNumber, String interval) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showStatisticsVrLicense", true);
          _out.write_string(serialNumber);
          _out.write_string(interval);
          _in = _invoke(_out);
          // The reply is one string.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // A null ServantObject ends the local call with UNKNOWN.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showStatisticsVrLicense", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showStatisticsVrLicense(serialNumber, interval);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Writes sixteen strings in the declared order, from loginName to lockedOutputName. With no
   * field tags on the wire, the server tells them apart only by position.
   */
  public String loginUser(String loginName, String address, String callingStationId, String medium, String lsnName, String subscriptionNames, String userAttributes, String sessionAttributes, String dh, String identificationAttributes, String inputInfos, String outputInfos, String firewallRuleName, String sessionGroupName, String lockedInputName, String lockedOutputName) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("loginUser", true);
          _out.write_string(loginName);
          _out.write_string(address);
          _out.write_string(callingStationId);
          _out.write_string(medium);
          _out.write_string(lsnName);
          _out.write_string(subscriptionNames);
          _out.write_string(userAttributes);
          _out.write_string(sessionAttributes);
          // dh is written ninth, between sessionAttributes and identificationAttributes, like
          // every other field here as a plain string.
          _out.write_string(dh);
          _out.write_string(identificationAttributes);
          _out.write_string(inputInfos);
          _out.write_string(outputInfos);
          _out.write_string(firewallRuleName);
          _out.write_string(sessionGroupName);
          _out.write_string(lockedInputName);
          // lockedOutputName is the sixteenth and last write; adding a parameter means adding its
          // write at the same position the server reads it.
          _out.write_string(lockedOutputName);
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("loginUser", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          // The local call passes all sixteen arguments in the same order as the remote writes.
          return ((AdminOperations)_so.servant).loginUser(loginName, address, callingStationId, medium, lsnName, subscriptionNames, userAttributes, sessionAttributes, dh, identificationAttributes, inputInfos, outputInfos, firewallRuleName, sessionGroupName, lockedInputName, lockedOutputName);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends pattern as a string and then doDelete as a boolean, the same layout as
   * deleteLoginRegistration.
   */
  public String deleteEquipmentRegistration(String pattern, boolean doDelete) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("deleteEquipmentRegistration", true);
          _out.write_string(pattern);
          _out.write_boolean(doDelete);
          _in = _invoke(_out);
          // One string is read back.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // Both arguments reach the local servant as passed.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("deleteEquipmentRegistration", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).deleteEquipmentRegistration(pattern, doDelete);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Writes Router as a string, md5Password as a boolean, Admin as a string and
   * subscriptionMaxCount as a ulong. Admin here is a string parameter that hides the interface
   * name inside this method.
   */
  public String showUsersByLoginName(String Router, boolean md5Password, String Admin, int subscriptionMaxCount) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showUsersByLoginName", true);
          _out.write_string(Router);
          _out.write_boolean(md5Password);
          // This writes the string parameter Admin, third in the request.
          _out.write_string(Admin);
          _out.write_ulong(subscriptionMaxCount);
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showUsersByLoginName", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          // The local servant receives the Admin string in the same third position.
          return ((AdminOperations)_so.servant).showUsersByLoginName(Router, md5Password, Admin, subscriptionMaxCount);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments and returns one string.
   */
  public String showStatisticsLicenseClient() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showStatisticsLicenseClient", true);
          _in = _invoke(_out);
          // The reply string is returned after one read.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local path uses the same name, showStatisticsLicenseClient.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showStatisticsLicenseClient", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showStatisticsLicenseClient();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends routerName as one string and returns the reply string.
   */
  public String showStatisticsRouterCommon(String routerName) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showStatisticsRouterCommon", true);
          _out.write_string(routerName);
          _in = _invoke(_out);
          // A CommandException from the server reaches the caller through the catch below.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // A refused local lookup ends with UNKNOWN.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showStatisticsRouterCommon", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showStatisticsRouterCommon(routerName);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Takes no arguments and returns one string.
   */
  public String showStatisticsDirectory() throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showStatisticsDirectory", true);
          _in = _invoke(_out);
          // The string is read before finally releases the reply.
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // Preinvoke and postinvoke bracket the local call.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showStatisticsDirectory", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showStatisticsDirectory();
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

  /**
   * Sends interfaceName and policyType as strings, then policyManagementStatisticLevel as a ulong.
   */
  public String showPolicies(String interfaceName, String policyType, int policyManagementStatisticLevel) throws CommandException
  {
    while (true) {
      if (!_is_local()) {
        org.omg.CORBA.portable.InputStream _in = null;
        try {
          org.omg.CORBA.portable.OutputStream _out = _request("showPolicies", true);
          _out.write_string(interfaceName);
          _out.write_string(policyType);
          // The level is sent bit for bit, so a negative value reads as a large unsigned number on
          // the server side.
          _out.write_ulong(policyManagementStatisticLevel);
          _in = _invoke(_out);
          String _result = _in.read_string();
          return _result;
        } catch (org.omg.CORBA.portable.RemarshalException _ex) {
        } catch (org.omg.CORBA.portable.ApplicationException _ax) {
          String _id = _ax.getId();
          if (_id.equals(CommandExceptionHelper.id()))
            throw CommandExceptionHelper.read(_ax.getInputStream());
          throw new RuntimeException("Unexpected exception " + _id);
        } finally {
          _releaseReply(_in);
        }
      } else {
        // The local path passes the three values to the servant directly and releases it in
        // finally.
        org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke("showPolicies", _opsClass);
        if (_so == null)
          throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
        try {
          return ((AdminOperations)_so.servant).showPolicies(interfaceName, policyType, policyManagementStatisticLevel);
        } finally {
          _servant_postinvoke(_so);
        }
      }
    }
  }

}
