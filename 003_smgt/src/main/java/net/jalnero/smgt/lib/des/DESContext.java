/*
 * Runs JNDI directory and event operations against connections that a ConnectionManager hands out,
 * resolving every name relative to a base name kept by the instance. The String overloads parse
 * with the LDAP parser and call the Name overloads. Those append the base through composeName,
 * take a connection, start a guard task from LdapOperationGuard and call cm.reconnect before
 * retrying when the connection fails. The DeleteHandler is asked for parent checks, deletion and
 * filter rewriting, and successful calls report their duration to the manager's DESState when one
 * exists. Contexts returned by createSubcontext and lookup share the same manager.
 */
package net.jalnero.smgt.lib.des;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingListener;

/**
 * A {@link DirContext} implementation that delegates every operation to a
 * connection obtained from a {@link ConnectionManager}. Operations failing
 * with a communication problem are retried after a reconnect. Entries marked
 * as deleted by the {@link DeleteHandler} are hidden unless fake deletes are
 * visible.
 *
 * <p> It also implements {@link DESLocalShortcut}, forwarding local change
 * notifications to the registration lists of all eventing connection managers.
 */
public class DESContext implements EventDirContext, DESLocalShortcut {

    /**
     * Public keys for configuration properties, each a string under the prefix
     * net.jalnero.smgt.des; this class only declares them and reads none of them itself.
     */
    public static final String CONNECTION_MANAGER_ID =
            "net.jalnero.smgt.des.connection_manager_id";

    public static final String CONNECTION_POOL_SIZE =
            "net.jalnero.smgt.des.connection_pool_size";

    public static final String DISPATCHER_POOL_SIZE =
            "net.jalnero.smgt.des.dispatcher_pool_size";

    public static final String POLLING_INTERVAL =
            "net.jalnero.smgt.des.polling_interval";

    /**
     * The key text ends in retry_interval although the constant is called PING_INTERVAL, so
     * property files must use the string value, not the constant's name.
     */
    public static final String PING_INTERVAL =
            "net.jalnero.smgt.des.retry_interval";

    public static final String CONNECTIONCHECK_INTERVAL =
            "net.jalnero.smgt.des.connectioncheck_interval";

    public static final String BACKUP_PROVIDER_URLS =
            "net.jalnero.smgt.des.backup_provider_urls";

    public static final String ENABLE_EVENTING =
            "net.jalnero.smgt.des.enable_eventing";

    public static final String DELEGATE_FACTORY_INITIAL =
            "net.jalnero.smgt.des.delegate_factory_initial";

    public static final String CONNECT_TIMEOUT =
            "net.jalnero.smgt.des.connect.timeout";

    public static final String READ_TIMEOUT =
            "net.jalnero.smgt.des.read.timeout";

    public static final String FAKE_DELETE =
            "net.jalnero.smgt.des.fake_delete";

    public static final String SHOW_FAKE_DELETE =
            "net.jalnero.smgt.des.show_fake_delete";

    public static final String SHARE_CONNECTION =
            "net.jalnero.smgt.des.share_connection";

    public static final String ENABLE_SYSMAN =
            "net.jalnero.smgt.des.enable_sysman";

    public static final String INIT_SEARCH_STEP =
            "net.jalnero.smgt.des.init_search_step";

    public static final String EVENT_BASEDN =
            "net.jalnero.smgt.des.event_baseDN";

    public static final String SIGNATUREDN =
            "net.jalnero.smgt.des.signatureDN";

    public static final String AUTORECONNECT =
            "net.jalnero.smgt.des.enable_auto_reconnect";

    public static final String ENABLE_BLACKLIST =
            "net.jalnero.smgt.des.enable_blacklist";


    /**
     * Indicates that no connections are available to operate on.
     */
    public static final String CONNECT_ERROR = "Cannot connect to directories!";

    /**
     * Time limit used to guard operations that have no own time limit
     */
    private static int DEFAULTOPERATIONTIME = 30000;

    /**
     * Filter matching every entry, used by getAttributes, list and listBindings
     */
    final static String DEFAULT_FILTER="(objectclass=*)";

    /**
     * Shared source of everything this context needs: connections, the reconnect decision, the
     * registration list, the environment, the delete handler and the monitor data; close() closes
     * it for every context built on it.
     */
    private ConnectionManager cm = null;
    /**
     * Taken from the manager and possibly null; every timing record below is guarded by a null
     * check, so an absent DESState just turns statistics off.
     */
    private DESState desMIData = null;

    /**
     * Base name appended to every relative name by composeName; an empty name means names pass
     * through unchanged, as for the root context built by the public constructor.
     */
    private Name baseRDN = null;
    /**
     * Decides how deletes are carried out and whether deleted-marked entries are visible;
     * consulted before writes and when building read filters.
     */
    private DeleteHandler deleteHandler = null;

    //==================================
    // constructors
    //==================================

    /**
     * Creates a context rooted at the empty name.
     *
     * @param cm_ the {@link ConnectionManager } instance providing the connections
     */
    public DESContext(ConnectionManager cm_) {

        // The manager is dereferenced on the next line, so passing null fails here with a
        // NullPointerException rather than on the first directory call.
        cm = cm_;
        desMIData = cm.getMonitorData();
        try {
            // Parsing the empty string yields an empty Name, which makes composeName(Name) return
            // the caller's names untouched for this root context.
            baseRDN = LdapNameParser.getParser().parse("");

        } catch (NamingException e) {
        }
        deleteHandler = cm.getDeleteHandler();
    }

    /**
     * The constructor used to locally create a sub context. Do not use it
     * unless for creating a sub context
     *
     * @see DESContext#createSubcontext(javax.naming.Name)
     */
    protected DESContext(ConnectionManager cm_, Name name) {
        cm = cm_;
        // Name.clone gives an independent copy, so later changes to the caller's Name object do
        // not move this context's base.
        baseRDN = (Name) name.clone();
        deleteHandler = cm.getDeleteHandler();
        desMIData = cm.getMonitorData();
    }


    //========================
    // private implementation
    //========================


    /**
     * Retrieves a connection from the connection manager.
     *
     * @return the connection used at delegate the directory operation to
     * @throws CommunicationException if no connection is available
     */
    private final DirContext getConnection() throws CommunicationException {

        // The null check turns a manager with no usable connection into a CommunicationException;
        // every caller invokes this outside its try block, so that exception ends the operation at
        // once without a reconnect attempt.
        DirContext result = cm.getConnection();

        if (result == null) {
            throw new CommunicationException(CONNECT_ERROR);
        }

        return result;
    }


    //==========================
    // implementation of Context
    //==========================

    /**
     * Registers a listener for the given target and scope.
     */
    public void addNamingListener(String name, int scope, NamingListener l)
            throws NamingException {

        // The scope-based variants register with a null filter; the scope travels inside a fresh
        // SearchControls, whose other settings keep their JNDI defaults.
        Name nameName = stringToName(name);

        addNamingListener(nameName, scope, l);

    }

    public void addNamingListener(Name name, int scope, NamingListener l)
            throws NamingException {


        // Registration lives in the manager's list, not in this context, so listeners survive as
        // long as the manager and are shared with sibling contexts.
        RegistrationList regList = cm.getRegistrationList();

        SearchControls ctrls = new SearchControls();
        ctrls.setSearchScope(scope);

        // The target is stored in full form, base included, so events can be matched independently
        // of the context that registered the listener.
        Name fullName = composeName(name);


        // This context is passed as the source, which removeNamingListener later supplies again to
        // find the same registrations.
        regList.addNamingListener(
                fullName,
                null,
                null,
                ctrls,
                l,
                this);


    }

    /**
     * Not supported.
     */
    public Object addToEnvironment(java.lang.String propName, java.lang.Object propVal)
            throws NamingException {

        throw new OperationNotSupportedException();

    }


    /**
     * The first delegate method called by bind invoking the according method at
     * the underlying service
     */
    public void bind(String name, Object obj)
            throws NamingException {

        // Each String overload parses first, so a malformed name fails with the parser's
        // NamingException before a connection is taken.
        Name nameName = stringToName(name);

        bind(nameName, obj);
    }

    public void bind(String name, Object obj, Attributes attrs)
            throws NamingException {

        Name nameName = stringToName(name);

        bind(nameName, obj, attrs);

    }

    /**
     * The first delegate method called by bind invoking the according method at
     * the underlying service
     */
    public void bind(Name name, Object obj)
            throws NamingException {

        // Counts CommunicationException and ServiceUnavailableException failures together;
        // NoInitialContextException never advances it.
        int nTry = 0;

        while (true) {

            Name fullName = null;

            // Captured before the connection is obtained, so both the recorded duration and the
            // time handed to reconnect include the wait for a connection.
            long time = System.currentTimeMillis();
            // A fresh connection is requested on every pass of the loop, so a retry after
            // reconnect runs on whatever connection the manager now supplies.
            DirContext ctx_ = getConnection();


            // composeName is outside the try, so a parse failure here propagates directly and
            // never triggers a reconnect.
            fullName = composeName(name);
            // Write operations and the schema reads are guarded with DEFAULTOPERATIONTIME; list,
            // listBindings, lookup, rebind and the attribute searches pass 0, and the filter
            // searches pass the caller's time limit. The task is cancelled in finally on return,
            // break or exception alike.
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, DEFAULTOPERATIONTIME);
            try {
                // The NameNotFoundException thrown here is not one of the caught types, so it
                // leaves the loop immediately; finally still cancels the guard task.
                if (!deleteHandler.parentExist(ctx_, fullName)) {
                    throw new NameNotFoundException(
                            "Cannot find context " + LdapNameParser.getParent(fullName).toString());
                }
                // Runs on the same connection and before ctx_.bind, so the delete handler has
                // handled whatever it keeps under fullName before the new binding is written
                // there.
                deleteHandler.removeDeletedEntry(ctx_, fullName);

                ctx_.bind(fullName, obj);
                // Only successful binds are recorded, as add operations; a failed attempt that is
                // retried contributes nothing until the final success.
                if (desMIData != null)
                    desMIData.newAddOperation(System.currentTimeMillis() - time);
                break;

            } catch (javax.naming.CommunicationException ce) {
                // Trace: first failure sets nTry to 1 and reconnects, second sets 2 and
                // reconnects, third sets 3 and rethrows the original exception, so at most three
                // attempts are made on this path.
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                // A refused reconnect ends the operation with CONNECT_ERROR; the new exception is
                // created without the original one attached.
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                // Shares the counter with the branch above: one CommunicationException followed by
                // two ServiceUnavailableExceptions also makes the third failure the one that is
                // rethrown.
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }
            } catch (javax.naming.NoInitialContextException ncie) {
                // No counter increment here, so on this path the loop ends only when reconnect
                // returns false or a later attempt succeeds or fails differently.
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                // Cancelling on every exit keeps a finished or failed operation from being acted
                // on later by the guard.
                task.cancel();
            }
        }
    }

    /**
     * Same flow as the two-argument bind, with the attributes passed through to the connection
     * unchanged.
     */
    public void bind(Name name, Object obj, Attributes attrs)
            throws NamingException {


        int nTry = 0;

        while (true) {

            Name fullName = null;

            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();


            fullName = composeName(name);
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, DEFAULTOPERATIONTIME);
            try {
                if (!deleteHandler.parentExist(ctx_, fullName)) {
                    throw new NameNotFoundException(
                            "Cannot find context " + LdapNameParser.getParent(fullName).toString());
                }
                deleteHandler.removeDeletedEntry(ctx_, fullName);

                ctx_.bind(fullName, obj, attrs);
                if (desMIData != null)
                    desMIData.newAddOperation(System.currentTimeMillis() - time);
                break;

            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }
            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }
        }

    }

    /**
     * The default delegate method called by close
     */

    public void close()
            throws NamingException {


        // Closes the shared manager, not just this view; subcontexts returned by createSubcontext
        // and lookup use the same manager and are affected as well.
        cm.close();

    }


    /**
     * This method returns the connected full DB name concatenating a given
     * name and the base relative distinguished name as created with the
     * connection to a possible named subcontext.
     *
     * @param name the unqualified name
     * @return the name needed to be passed to the underlying available service
     * @throws NamingException if fails
     */
    private final Name composeName(String name)
            throws NamingException {
        // Parses the string and then appends this context's base, e.g. "cn=x" in a context based
        // at "ou=y" becomes cn=x,ou=y.
        return composeName(stringToName(name));
    }

    private final Name stringToName(String name)
            throws NamingException {
        // getNameParser ignores its argument, so every string is parsed by the one LdapNameParser
        // regardless of its namespace.
        return getNameParser(name).parse(name);
    }

    /**
     * Concatenates the given name and base name, separated by a comma when
     * both are non-blank.
     *
     * @param remainingName the unqualified name
     * @param baseRDN_      the base name to append
     * @return the concatenated name
     * @throws NamingException if fails
     */
    public final String composeName(String remainingName, String baseRDN_)
            throws NamingException {

        // Blankness is tested on trimmed copies but the untrimmed strings are appended. Examples:
        // "cn=a" and "ou=b" give "cn=a,ou=b"; "" and "ou=b" give "ou=b"; "cn=a" and "" give
        // "cn=a".
        if (remainingName.trim().length() == 0 || baseRDN_.trim().length() == 0) {
            return new StringBuffer().append(remainingName).append(baseRDN_).toString();
        } else {
            return new StringBuffer().append(remainingName).append(',').append(baseRDN_).toString();
        }

    }

    private final Name composeName(Name remainingName)
            throws NamingException {
        // With an empty base the caller's own Name object is returned, not a copy, so callers must
        // not modify the result.
        if (!baseRDN.isEmpty()) {
            return composeName(remainingName, baseRDN);
        } else {
            return remainingName;
        }
    }

    public final Name composeName(Name remainingName, Name baseRDN_)
            throws NamingException {

        // Works through strings: both names are rendered with toString, joined by the String
        // overload and parsed back, so the relative part stays left of the base as in a
        // distinguished name.
        return getNameParser("").parse(composeName(remainingName.toString(), baseRDN_.toString()));

    }


    /**
     * The first delegate method called by createSubcontext invoking the according method at
     * the underlying service
     */
    public Context createSubcontext(String name)
            throws NamingException {

        // Overload kept for the Context interface; the result is still a DESContext from the Name
        // overload.
        Name nameName = stringToName(name);

        return createSubcontext(nameName);

    }

    public DirContext createSubcontext(String name, Attributes attrs)
            throws NamingException {

        Name nameName = stringToName(name);

        return createSubcontext(nameName, attrs);
    }

    public Context createSubcontext(Name name)
            throws NamingException {

        // Holds the full name for the returned context, which is rooted at that full name rather
        // than at the relative one.
        Name fullName = null;

        int nTry = 0;
        while (true) {
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();


            // The full name already includes this context's base, so the returned child composes
            // further names relative to the new entry.
            fullName = composeName(name);
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, DEFAULTOPERATIONTIME);
            try {

                // Creating under a missing parent fails with NameNotFoundException naming the
                // parent, before any write is attempted.
                if (!deleteHandler.parentExist(ctx_, fullName)) {
                    throw new NameNotFoundException(
                            "Cannot find context " + LdapNameParser.getParent(fullName).toString());
                }
                deleteHandler.removeDeletedEntry(ctx_, fullName);

                ctx_.createSubcontext(fullName);
                if (desMIData != null)
                    desMIData.newAddOperation(System.currentTimeMillis() - time);
                // Returning from inside try still runs finally, so the guard task is cancelled
                // before the caller receives the context; the connection's own returned context is
                // discarded.
                return new DESContext(cm, fullName);

            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }
            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }

        }

    }

    public DirContext createSubcontext(Name name, Attributes attrs)
            throws NamingException {


        // Same flow as createSubcontext(Name), passing the attributes with the new entry.
        Name fullName = null;

        int nTry = 0;

        while (true) {
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();

            fullName = composeName(name);
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, DEFAULTOPERATIONTIME);
            try {

                if (!deleteHandler.parentExist(ctx_, fullName)) {
                    throw new NameNotFoundException(
                            "Cannot find context " + LdapNameParser.getParent(fullName).toString());
                }
                deleteHandler.removeDeletedEntry(ctx_, fullName);

                ctx_.createSubcontext(fullName, attrs);
                if (desMIData != null)
                    desMIData.newAddOperation(System.currentTimeMillis() - time);
                // The child shares cm with this context, so its connections, delete handler and
                // monitor data are the same objects.
                return new DESContext(cm, fullName);
            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }
            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }
        }


    }


    /**
     * The first delegate method called by destroySubcontext invoking the according method at
     * the underlying service
     */
    public void destroySubcontext(String name)
            throws NamingException {

        // unbind also ends up here, so both names go through the delete handler.
        Name nameName = stringToName(name);


        destroySubcontext(nameName);

    }

    public void destroySubcontext(Name name)
            throws NamingException {

        int nTry = 0;
        // Composed once before the loop, so every retry deletes the same full name and a parse
        // failure never reaches a connection.
        Name fullName = composeName(name);

        while (true) {
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();

            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, DEFAULTOPERATIONTIME);
            try {
                // The connection's own destroySubcontext is not called; the delete handler decides
                // how the entry is removed or marked, using the connection it is given.
                deleteHandler.delete(ctx_, fullName);

                // Recorded as a delete operation only after the handler returns normally.
                if (desMIData != null)
                    desMIData.newDeleteOperation(System.currentTimeMillis() - time);
                break;
            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }
            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }

        }
    }

    /**
     * The first delegate method called by getAttributes invoking the according method at
     * the underlying service
     */
    public Attributes getAttributes(String name)
            throws NamingException {

        // Parse first, then the two-argument Name form with a null attribute list.
        Name nameName = stringToName(name);

        return getAttributes(nameName);

    }

    public Attributes getAttributes(String name, String attrIds[])
            throws NamingException {

        Name nameName = stringToName(name);

        return getAttributes(nameName, attrIds);
    }

    public Attributes getAttributes(Name name)
            throws NamingException {

        // A null attribute list is passed on to SearchControls, where JNDI treats it as a request
        // for all attributes.
        return getAttributes(name, null);
    }

    public Attributes getAttributes(Name name, String attrIds[])
            throws NamingException {

        // A base-object search returns at most the named entry, so this reads one entry through
        // the same path as searches and inherits their filter treatment and retries.
        SearchControls ctrls = new SearchControls();
        ctrls.setSearchScope(SearchControls.OBJECT_SCOPE);
        ctrls.setReturningAttributes(attrIds);
        // Only attributes are needed, so the bound object is not requested.
        ctrls.setReturningObjFlag(false);

        // Going through this class's search means that, while fake deletes are hidden, the filter
        // is rewritten by the delete handler; a hidden entry then yields no result and the method
        // reports NameNotFoundException. The fresh controls have time limit 0, which is what the
        // guard receives.
        NamingEnumeration e = search(name, DEFAULT_FILTER, ctrls);
        if (e.hasMore()) {
            SearchResult result = (SearchResult) e.next();
            // Only the first result is used; with object scope no second entry is expected.
            return result.getAttributes();
        }

        // Reached when the search is empty, whether the entry is absent or filtered out.
        throw new NameNotFoundException(name.toString() + "does not exist");
    }


    /**
     * Returns the connection manager's environment.
     *
     * @return the connection manager's environment properties
     * @see ConnectionManager#getEnvironment
     */
    public Hashtable getEnvironment()
            throws NamingException {

        return cm.getEnvironment();
    }


    /**
     * Returns the full name of this context: the connection's name in its
     * namespace followed by the base relative distinguished name.
     *
     * @return the full name of this context
     * @throws NamingException if fails
     */
    public String getNameInNamespace()
            throws NamingException {

        // Unlike the other operations this one starts no guard task, records no statistics and
        // does not catch NoInitialContextException, which therefore propagates at once.
        int nTry = 0;
        while (true) {
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();

            try {
                String fullName = ctx_.getNameInNamespace();
                // The connection's namespace name is parsed and this context's base components are
                // added to it, so a root context returns the connection's own name unchanged.
                return getNameParser(fullName).parse(fullName).addAll(baseRDN).toString();
            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                // Same retry limit as elsewhere: the third CommunicationException or
                // ServiceUnavailableException is rethrown.
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            }
        }
    }

    /**
     * The default delegate method called by getNameParser
     */
    public final NameParser getNameParser(java.lang.String name)
            throws NamingException {

        // Both getNameParser overloads return the same parser for any argument, so all names share
        // one syntax.
        return LdapNameParser.getParser();
    }


    /**
     * The default delegate method called by getNameParser
     */
    public final NameParser getNameParser(Name name)
            throws NamingException {

        return LdapNameParser.getParser();
    }

    /**
     * The first delegate method called by getSchema invoking the according method at
     * the underlying service
     */
    public DirContext getSchema(String name)
            throws NamingException {

        // Parse first, then the Name overload, which composes inside the try.
        Name nameName = stringToName(name);

        return getSchema(nameName);
    }

    public DirContext getSchema(Name name)
            throws NamingException {

        int nTry = 0;

        while (true) {
            long time = System.currentTimeMillis();

            DirContext ctx_ = getConnection();
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, DEFAULTOPERATIONTIME);
            try {
                // composeName runs inside the try here, but its parse errors are not among the
                // caught types and still escape immediately.
                DirContext result = ctx_.getSchema(composeName(name));
                // Schema reads are counted as read operations.
                if (desMIData != null)
                    desMIData.newReadOperation(System.currentTimeMillis() - time);
                return result;
            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }

        }

    }


    /**
     * The first delegate method called by getSchemaClassDefinition invoking the according method at
     * the underlying service
     */
    public DirContext getSchemaClassDefinition(String name)
            throws NamingException {

        Name nameName = stringToName(name);

        return getSchemaClassDefinition(nameName);
    }

    public DirContext getSchemaClassDefinition(Name name)
            throws NamingException {

        int nTry = 0;

        while (true) {
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, DEFAULTOPERATIONTIME);
            try {
                // Same flow as getSchema, asking the connection for the class definitions of the
                // composed name.
                DirContext result = ctx_.getSchemaClassDefinition(composeName(name));
                if (desMIData != null)
                    desMIData.newReadOperation(System.currentTimeMillis() - time);
                return result;


            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }

        }
    }


    /**
     * The first delegate method called by list invoking the according method at
     * the underlying service
     */
    public NamingEnumeration list(String combinedName)
            throws NamingException {

        // Parses combinedName and then lists through the Name overload.
        Name nameName = stringToName(combinedName);

        return list(nameName);

    }

    public NamingEnumeration list(Name name)
            throws NamingException {

        int nTry = 0;

        while (true) {
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();

            // Listing is guarded with 0 instead of DEFAULTOPERATIONTIME.
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, 0);
            try {
                // When deleted-marked entries are visible the connection lists directly; this
                // branch records no read statistics.
                if (deleteHandler.isFakeDeleteVisible()) {
                    Name fullName = composeName(name);

                    return ctx_.list(fullName);
                }
                else {
                    // Otherwise the listing is rebuilt as a search with the delete handler's
                    // version of the match-all filter. A fresh SearchControls searches one level
                    // below the name, matching the children a list returns.
                    String f = deleteHandler.treatFilter(DEFAULT_FILTER);
                    SearchControls ctls = new SearchControls();
                    // Only this attribute is fetched; SearchResult extends NameClassPair, so
                    // callers iterating NameClassPair items work on both branches.
                    ctls.setReturningAttributes(new String[]{"javaclassname"});
                    // The search result is returned as is, not wrapped in DESNamingEnumeration
                    // like the search methods do.
                    NamingEnumeration result = ctx_.search(composeName(name), f, ctls);
                    if (desMIData != null)
                        desMIData.newReadOperation(System.currentTimeMillis() - time);
                    return result;
                }

            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }
        }
    }


    /**
     * The first delegate method called by listBindings
     */
    public NamingEnumeration listBindings(String combinedName)
            throws NamingException {

        Name nameName = stringToName(combinedName);

        return listBindings(nameName);

    }

    public NamingEnumeration listBindings(Name name)
            throws NamingException {

        int nTry = 0;

        while (true) {
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();
            // Guarded with 0, like list.
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, 0);
            try {
                // Direct listBindings on the connection when deleted entries are visible; no
                // statistics on this branch.
                if (deleteHandler.isFakeDeleteVisible()) {
                    return ctx_.listBindings(composeName(name));
                }
                else {

                    // The hidden-deletes branch again uses a one-level search with the treated
                    // match-all filter; SearchResult extends Binding, so the result still yields
                    // bindings.
                    String f = deleteHandler.treatFilter(DEFAULT_FILTER);
                    SearchControls ctls = new SearchControls();
                    // The fresh SearchControls leaves the return-object flag false and requests
                    // all attributes, so the bindings carry attributes rather than looked-up
                    // objects.
                    NamingEnumeration result = ctx_.search(composeName(name), f, ctls);
                    if (desMIData != null)
                        desMIData.newReadOperation(System.currentTimeMillis() - time);
                    return result;
                }
            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }

        }
    }

    /**
     * The first delegate method called by lookup invoking the according method at
     * the underlying service
     */
    public Object lookup(String name)
            throws NamingException {

        // Parse, then the Name overload, where an empty name is handled without a directory call.
        Name nameName = stringToName(name);

        return lookup(nameName);

    }

    public Object lookup(Name name)
            throws NamingException {

        int nTry = 0;
        while (true) {
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, 0);
            try {
                // An empty name yields a new context on the same base instead of a directory
                // lookup; a connection and guard task are still taken first, and no statistics are
                // recorded.
                if (name.isEmpty()) {

                    return new DESContext(cm, baseRDN);
                }
                else {
                    Name fullName = composeName(name);

                    // Hidden deleted-marked entries are reported as missing before the connection
                    // is asked, so a caller cannot look one up while fake deletes are invisible.
                    if (!deleteHandler.isFakeDeleteVisible() && deleteHandler.isFakeDeleted(ctx_, fullName)) {
                        throw new NameNotFoundException(
                                "Cannot find context " + fullName.toString());
                    }
                    // The name is composed again rather than reusing fullName; both calls give the
                    // same result for the same inputs.
                    Object result = ctx_.lookup(composeName(name));
                    if (desMIData != null)
                        desMIData.newReadOperation(System.currentTimeMillis() - time);
                    return result;
                }
            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }

        }
    }


    /**
     * The first delegate method called by lookupLink
     */
    public Object lookupLink(String name)
            throws NamingException {

        // The string is parsed before the Name overload is reached, so an unparsable name fails
        // with a parse error rather than OperationNotSupportedException.
        Name nameName = stringToName(name);

        return lookupLink(nameName);
    }

    public Object lookupLink(Name name)
            throws NamingException {
        throw new OperationNotSupportedException();

    }


    /**
     * The first delegate method called by modifyAttributes invoking the according method at
     * the underlying service
     */
    public void modifyAttributes(String name, ModificationItem mods[])
            throws NamingException {

        // Both String forms parse and delegate; the Name forms do the fake-delete check.
        Name nameName = stringToName(name);


        modifyAttributes(nameName, mods);
    }

    public void modifyAttributes(String name, int mod_op, Attributes attrs)
            throws NamingException {

        Name nameName = stringToName(name);

        modifyAttributes(nameName, mod_op, attrs);
    }

    public void modifyAttributes(Name name, ModificationItem mods[])
            throws NamingException {

        int nTry = 0;
        while (true) {
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();
            // Attribute changes use DEFAULTOPERATIONTIME as guard limit, like the other writes.
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, DEFAULTOPERATIONTIME);
            try {
                Name fullName = composeName(name);

                // Modifying a hidden deleted-marked entry fails with a NameNotFoundException with
                // an empty message, before the connection is asked.
                if (!deleteHandler.isFakeDeleteVisible() && deleteHandler.isFakeDeleted(ctx_, fullName)) {
                    throw new NameNotFoundException("");
                }

                // The name is composed a second time here; the value matches fullName.
                ctx_.modifyAttributes(composeName(name), mods);
                // Counted as a modify operation only after success.
                if (desMIData != null)
                    desMIData.newModifyOperation(System.currentTimeMillis() - time);
                break;
            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }

        }

    }

    public void modifyAttributes(Name name, int mod_op, Attributes attrs)
            throws NamingException {

        int nTry = 0;
        while (true) {
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();


            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, DEFAULTOPERATIONTIME);
            try {
                // Composition sits inside the try here, but a parse failure is not caught and
                // leaves the loop directly.
                Name fullName = composeName(name);

                if (!deleteHandler.isFakeDeleteVisible() && deleteHandler.isFakeDeleted(ctx_, fullName)) {
                    throw new NameNotFoundException("");
                }
                // Unlike the array form, this variant reuses fullName from the check above.
                ctx_.modifyAttributes(fullName, mod_op, attrs);
                if (desMIData != null)
                    desMIData.newModifyOperation(System.currentTimeMillis() - time);
                break;


            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }

        }
    }


    /**
     * The first delegate method called by rebind invoking the according method at
     * the underlying service
     */
    public void rebind(String name, Object obj)
            throws NamingException {

        // Parse, then the Name overload.
        Name nameName = stringToName(name);

        rebind(nameName, obj);

    }

    public void rebind(String name, Object obj, Attributes attrs)
            throws NamingException {

        Name nameName = stringToName(name);

        rebind(nameName, obj, attrs);

    }

    public void rebind(Name name, Object obj)
            throws NamingException {

        int nTry = 0;

        while (true) {
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();
            // Guarded with 0, unlike bind.
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, 0);
            try {
                // rebind skips the parent check and the delete handler entirely and writes
                // straight to the composed name.
                ctx_.rebind(composeName(name), obj);
                // Recorded as a modify, not as an add, even when the name was previously unbound.
                if (desMIData != null)
                    desMIData.newModifyOperation(System.currentTimeMillis() - time);
                break;

            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }

        }
    }

    public void rebind(Name name, Object obj, Attributes attrs)
            throws NamingException {
        int nTry = 0;

        while (true) {
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, 0);
            try {
                // Same as the two-argument rebind, with attributes passed through.
                ctx_.rebind(composeName(name), obj, attrs);
                if (desMIData != null)
                    desMIData.newModifyOperation(System.currentTimeMillis() - time);
                break;

            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }

        }
    }


    /**
     * Not supported.
     */

    public Object removeFromEnvironment(java.lang.String propName)
            throws NamingException {

        // The environment can be read through getEnvironment but neither added to nor removed from
        // through this context.
        throw new OperationNotSupportedException();
    }


    /**
     * The first delegate method called by removeNamingListener invoking the according method at
     * the underlying service
     */
    public void removeNamingListener(NamingListener l)
            throws NamingException {

        // Removal is keyed on the listener and this context, matching the source passed when the
        // listener was added.
        RegistrationList regList = cm.getRegistrationList();
        regList.removeNamingListener(l, this);

    }


    /**
     * Renames an entry by creating the new entry with the old entry's
     * attributes and then destroying the old entry.
     */
    public void rename(String oldName, String newName)
            throws NamingException {

        // Both names are parsed before any directory work starts.
        Name oldNameName = stringToName(oldName);
        Name newNameName = stringToName(newName);

        rename(oldNameName, newNameName);

    }

    public void rename(Name oldName, Name newName)
            throws NamingException {


        // Copies every attribute of the old entry through getAttributes, so a hidden
        // deleted-marked entry cannot be renamed and fails with NameNotFoundException.
        Attributes attrs = getAttributes(oldName);

        // The new entry is created first, through the parent check and delete handler, so a
        // missing new parent aborts before anything changes.
        createSubcontext(newName, attrs);

        // Each of the three steps runs its own retry loop; if this last step fails, the new entry
        // stays and the old one is not removed.
        destroySubcontext(oldName);

    }


    /**
     * The first delegate method called by search invoking the according method at
     * the underlying service
     */
    public NamingEnumeration search(String name, String filterExpr, Object filterArgs[], SearchControls cons)
            throws NamingException {

        // All four String forms parse the name and call the matching Name form.
        Name nameName = stringToName(name);

        return search(nameName, filterExpr, filterArgs, cons);

    }

    public NamingEnumeration search(String combinedName, String filter, SearchControls cons)
            throws NamingException {

        Name nameName = stringToName(combinedName);

        return search(nameName, filter, cons);
    }

    public NamingEnumeration search(String combinedName, Attributes matchingAttributes)
            throws NamingException {
        Name nameName = stringToName(combinedName);

        return search(nameName, matchingAttributes);


    }

    public NamingEnumeration search(String combinedName, Attributes matchingAttributes, String[] attributesToReturn)
            throws NamingException {
        Name nameName = stringToName(combinedName);

        return search(nameName, matchingAttributes, attributesToReturn);

    }

    public NamingEnumeration search(Name combinedName, String filterExpr, Object[] filterArgs, SearchControls cons)
            throws NamingException {


        int nTry = 0;

        while (true) {
            String filter = "";
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();
            // cons is dereferenced before the try, so a null SearchControls raises
            // NullPointerException before any directory work; its time limit becomes the guard
            // limit, and a default of 0 is passed on as is.
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, cons.getTimeLimit());
            try {
                // Visible deletes use the caller's filter verbatim; otherwise the delete handler's
                // rewritten filter is sent.
                if (deleteHandler.isFakeDeleteVisible()) {
                    filter = filterExpr;
                }
                else {
                    filter = deleteHandler.treatFilter(filterExpr);
                }
                // Filter arguments are passed along with the treated filter, so placeholders in
                // filterExpr are filled by the connection as usual.
                NamingEnumeration result = ctx_.search(
                        composeName(combinedName),
                        filter,
                        filterArgs,
                        cons);
                if (desMIData != null)
                    desMIData.newReadOperation(System.currentTimeMillis() - time);
                // Results are wrapped in DESNamingEnumeration before leaving this class.
                return new DESNamingEnumeration(result);
            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }
        }
    }

    public NamingEnumeration search(Name name, String filter, SearchControls cons)
            throws NamingException {

        int nTry = 0;

        while (true) {
            // Reset on each pass so a retry rebuilds the filter from the caller's original text
            // rather than a previously treated one.
            String f = "";
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();
            // Same precondition as the four-argument form: cons must not be null.
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, cons.getTimeLimit());
            try {
                if (deleteHandler.isFakeDeleteVisible()) {
                    f = filter;
                }
                else {
                    f = deleteHandler.treatFilter(filter);
                }
                NamingEnumeration result = ctx_.search(
                        composeName(name),
                        f,
                        cons);
                if (desMIData != null)
                    desMIData.newReadOperation(System.currentTimeMillis() - time);
                // Wrapped like the other searches; getAttributes unwraps the first element of this
                // enumeration.
                return new DESNamingEnumeration(result);


            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }

        }
    }


    public NamingEnumeration search(Name combinedName, Attributes matchingAttributes)
            throws NamingException {

        int nTry = 0;

        while (true) {
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();
            // Attribute-matching searches are guarded with 0.
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, 0);
            try {
                // No filter is involved, so the delete handler is not consulted and deleted-marked
                // entries are not hidden on this path.
                NamingEnumeration result = ctx_.search(composeName(combinedName), matchingAttributes);
                if (desMIData != null)
                    desMIData.newReadOperation(System.currentTimeMillis() - time);
                return new DESNamingEnumeration(result);

            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }

        }
    }


    public NamingEnumeration search(Name combinedName, Attributes matchingAttributes, String[] attributesToReturn)
            throws NamingException {

        int nTry = 0;

        while (true) {
            long time = System.currentTimeMillis();
            DirContext ctx_ = getConnection();
            TimerTask task = LdapOperationGuard.getInstance().monitor(ctx_, 0);
            try {
                // Same as the two-argument attribute search, limiting the returned attributes to
                // attributesToReturn.
                NamingEnumeration result = ctx_.search(
                        composeName(combinedName),
                        matchingAttributes,
                        attributesToReturn);
                if (desMIData != null)
                    desMIData.newReadOperation(System.currentTimeMillis() - time);
                return new DESNamingEnumeration(result);

            } catch (javax.naming.CommunicationException ce) {
                nTry++;
                if (nTry > 2) {
                    throw ce;
                }
                if (!cm.reconnect(ctx_, time, ce)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.ServiceUnavailableException su) {
                nTry++;
                if (nTry > 2) {
                    throw su;
                }
                if (!cm.reconnect(ctx_, time, su)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } catch (javax.naming.NoInitialContextException ncie) {
                if (!cm.reconnect(ctx_, time, ncie)) {
                    throw new
                            CommunicationException
                            (CONNECT_ERROR);
                }

            } finally {
                task.cancel();
            }

        }
    }


    public boolean targetMustExist()
            throws NamingException {

        // Returning false tells JNDI event callers that listeners may be registered for names that
        // do not exist yet.
        return false;
    }


    /**
     * The first delegate method called by unbind
     */
    public void unbind(String name)
            throws NamingException {

        // Parse, then the Name overload.
        Name nameName = stringToName(name);

        unbind(nameName);

    }

    public void unbind(Name name)
            throws NamingException {

        // Unbinding is a deletion through destroySubcontext, so it goes through the delete handler
        // and is counted as a delete.
        destroySubcontext(name);

    }


//==========================================
// implementation of EventDirContext
//==========================================


    /**
     * Registers a listener for the given target, filter and search controls.
     */
    public void addNamingListener(
            String target,
            String filter,
            Object[] cons,
            SearchControls ctls,
            NamingListener l)
            throws NamingException {

        // Parse the target, then register through the Name form with the filter arguments.
        Name nameName = stringToName(target);

        addNamingListener(nameName, filter, cons, ctls, l);

    }

    public void addNamingListener(
            String target,
            String filter,
            SearchControls ctls,
            NamingListener l)
            throws NamingException {

        Name nameName = stringToName(target);

        addNamingListener(nameName, filter, ctls, l);
    }


    public void addNamingListener(
            Name target,
            String filter,
            Object[] cons,
            SearchControls ctls,
            NamingListener l)
            throws NamingException {

        // Same shared list as the scope-based registration.
        RegistrationList regList = cm.getRegistrationList();


        // The target is composed with this context's base, the filter and arguments are kept as
        // given, and this context is recorded as the source.
        regList.addNamingListener(
                composeName(target),
                filter,
                cons,
                ctls,
                l,
                this);


    }


    public void addNamingListener(
            Name target,
            String filter,
            SearchControls ctls,
            NamingListener l)
            throws NamingException {

        // Same list and full-name rule as the other registrations.
        RegistrationList regList = cm.getRegistrationList();

        // The filter string is passed with null filter arguments.
        regList.addNamingListener(
                composeName(target),
                filter,
                null,
                ctls,
                l,
                this);

    }

    Name getName() {
        // Returns the field itself, not a copy; callers within the package must not modify it.
        return baseRDN;
    }

    public void objectChanged(String dn, int changeType, Attributes entry, boolean shortCutting)
            throws NamingException {

        // Accepts the four NamingEvent change types and -1; any other value throws
        // IllegalArgumentException before any manager is notified.
        if (
                (changeType != NamingEvent.OBJECT_ADDED) &&
                        (changeType != NamingEvent.OBJECT_REMOVED) &&
                        (changeType != NamingEvent.OBJECT_CHANGED) &&
                        (changeType != NamingEvent.OBJECT_RENAMED) &&
                        (changeType != -1)) {
            throw new IllegalArgumentException(
                    "Invalid value of changeType parameter: " + changeType);
        }


        // Walks every manager that has eventing enabled, cast to a Set of managers.
        for (ConnectionManager c : (Set<ConnectionManager>) ConnectionManager.getAllInstancesEnableEventing()) {
            // Managers that are shutting down are not notified.
            if (c.closing()) {
                continue;
            }
            // without shortcutting, the own connection manager is skipped
            if (!shortCutting && c == cm) {
                continue;
            }
            // Example: with eventing managers A (this context's own), B and C, shortCutting false
            // notifies B and C, while shortCutting true notifies A, B and C.
            c.getRegistrationList().triggerShortcutEvent(dn, changeType, entry);
        }
    }

    /**
     * Does nothing.
     */
    public static void removeFromBlackList(String name) {
    }

    /**
     * Does nothing.
     */
    public static void clearBlackList() {
    }

    /**
     * Always returns an empty list.
     */
    public static List getBlackList() {

        // Collections.EMPTY_LIST is immutable, so a caller that tries to add to the returned list
        // gets UnsupportedOperationException.
        return Collections.EMPTY_LIST;
    }
}
