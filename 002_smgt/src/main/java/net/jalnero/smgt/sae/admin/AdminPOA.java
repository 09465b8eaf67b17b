/*
 * Dispatches incoming CORBA requests for the Admin interface to the abstract AdminOperations
 * methods that a subclass implements. The static table maps each operation name to an index, and
 * _invoke looks the name up and switches on the index. Each case unmarshals its arguments from the
 * request stream in a fixed order, calls the matching operation and marshals its string or
 * string-sequence result into a reply. A CommandException thrown by an operation becomes an
 * exception reply instead. The _this methods and _all_interfaces link the servant to its object
 * reference and to the repository ids it reports.
 */
package net.jalnero.smgt.sae.admin;

import java.util.Hashtable;

import net.jalnero.smgt.sae.admin.command.CommandWithConfirmation;
import net.jalnero.smgt.sae.admin.command.CommandWithConfirmationCodec;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InvokeHandler;

/**
 * Subclasses supply every AdminOperations method; this class holds only the unmarshalling and
 * dispatch, and the ORB reaches it through the InvokeHandler method _invoke.
 */
public abstract class AdminPOA extends org.omg.PortableServer.Servant implements InvokeHandler, AdminOperations {
    /**
     * Asks the servant for its object reference through the ORB it is already associated with,
     * then narrows that generic reference to the Admin type using AdminHelper.
     */
    public net.jalnero.smgt.sae.admin.Admin _this() {
        return AdminHelper.narrow(_this_object());
    }

    /**
     * Works like _this() but produces the reference through the given ORB, for a servant that is
     * not yet tied to an ORB.
     */
    public net.jalnero.smgt.sae.admin.Admin _this(org.omg.CORBA.ORB orb) {
        return AdminHelper.narrow(_this_object(orb));
    }

    /**
     * Maps operation name to dispatch index. It is static, so all instances share it. It is filled
     * once in the static initializer and only read afterwards, so concurrent _invoke calls only
     * perform lookups on it.
     */
    private static final Hashtable operationIndex;

    static {
        // Indexes 0 to 47 each appear exactly once, and _invoke has a case for each of them. A new
        // operation needs an unused index here plus a case with that same number. A name whose
        // index had no case would fall through the switch, and _invoke would return null.
        operationIndex = new Hashtable();
        // Keys must equal the IDL operation names exactly, because the ORB passes the name as the
        // client sent it. Insertion order has no effect; only the number stored with each name
        // matters.
        operationIndex.put("showUsers", new Integer(0));
        operationIndex.put("logoutUserByLoginName", new Integer(1));
        operationIndex.put("showStatisticsRadiusClient", new Integer(2));
        operationIndex.put("logoutUserByDn", new Integer(3));
        operationIndex.put("logoutUserBySessionId", new Integer(4));
        operationIndex.put("showStatisticsRouter", new Integer(5));
        operationIndex.put("modifyRouterFailover", new Integer(6));
        operationIndex.put("showStatisticsLocalLicense", new Integer(7));
        operationIndex.put("showUsersByIp", new Integer(8));
        operationIndex.put("showEquipmentRegistration", new Integer(9));
        operationIndex.put("showInterfaces", new Integer(10));
        operationIndex.put("requestConfirmationInfo", new Integer(11));
        operationIndex.put("showLoginRegistration", new Integer(12));
        operationIndex.put("showDirectoryBlackList", new Integer(13));
        operationIndex.put("requestLoadSubscriptions", new Integer(14));
        operationIndex.put("showStatisticsProcess", new Integer(15));
        operationIndex.put("completeInterfaceNames", new Integer(16));
        operationIndex.put("requestLoadConfiguration", new Integer(17));
        operationIndex.put("requestLoadServices", new Integer(18));
        operationIndex.put("completePolicyNames", new Integer(19));
        operationIndex.put("showUsersByServiceName", new Integer(20));
        operationIndex.put("completeSimRouterNames", new Integer(21));
        operationIndex.put("requestLoadInterfaceClassification", new Integer(22));
        operationIndex.put("runJavaGc", new Integer(23));
        operationIndex.put("showUsersBySessionId", new Integer(24));
        operationIndex.put("showRouters", new Integer(25));
        operationIndex.put("showStatisticsSessions", new Integer(26));
        operationIndex.put("showServices", new Integer(27));
        operationIndex.put("clearBlackList", new Integer(28));
        operationIndex.put("logoutUserByIp", new Integer(29));
        operationIndex.put("shutdownRouter", new Integer(30));
        operationIndex.put("showStatisticsPolicyManagement", new Integer(31));
        operationIndex.put("requestLoadDomainMap", new Integer(32));
        operationIndex.put("completeServiceNames", new Integer(33));
        operationIndex.put("showStatisticsDirectoryConnections", new Integer(34));
        operationIndex.put("completeRouterNames", new Integer(35));
        operationIndex.put("showStatisticsRadius", new Integer(36));
        operationIndex.put("showUsersByDn", new Integer(37));
        operationIndex.put("showThreads", new Integer(38));
        operationIndex.put("deleteLoginRegistration", new Integer(39));
        operationIndex.put("showStatisticsVrLicense", new Integer(40));
        operationIndex.put("loginUser", new Integer(41));
        operationIndex.put("deleteEquipmentRegistration", new Integer(42));
        operationIndex.put("showUsersByLoginName", new Integer(43));
        operationIndex.put("showStatisticsLicenseClient", new Integer(44));
        operationIndex.put("showStatisticsRouterCommon", new Integer(45));
        operationIndex.put("showStatisticsDirectory", new Integer(46));
        operationIndex.put("showPolicies", new Integer(47));
    }

    /**
     * The ORB calls this for every request. opName selects the operation, in holds the marshalled
     * arguments, and rh builds the stream that is returned as the reply. Each case reads all its
     * arguments before asking rh for a reply, then writes the operation's result into that reply.
     */
    public org.omg.CORBA.portable.OutputStream _invoke(String opName, final org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler rh) throws SystemException {
        org.omg.CORBA.portable.OutputStream out = null;
        // The lookup is exact and case-sensitive. "showUsers" yields 0, while "showusers" yields
        // null and is rejected on the next step.
        java.lang.Integer __method = (java.lang.Integer) operationIndex.get(opName);
        // An unknown name raises BAD_OPERATION, a CORBA system exception, so the client sees a
        // system error rather than a CommandException. Its message is the name followed by " not
        // found".
        if (__method == null)
            throw new org.omg.CORBA.BAD_OPERATION(opName + " not found");

        // Each case reads arguments in the order and with the types the client wrote them. CDR
        // streams carry no field names, so swapping two reads would misinterpret the bytes. Only
        // CommandException is caught here; any other exception, including errors from the reads,
        // propagates out of _invoke.
        switch (__method
                .intValue()) {

            case 0:
            {
                // The wire order for showUsers is a boolean, then a string, then an unsigned long;
                // all three are read before the reply is created.
                try {
                    boolean Router = in.read_boolean();
                    String md5Password = in.read_string();
                    // read_ulong maps a CORBA unsigned long onto a Java int, so values above
                    // 2147483647 arrive negative. For example, 4294967295 reaches showUsers as -1.
                    int subscriptionMaxCount = in.read_ulong();
                    // The normal reply is created before the operation runs. If the operation
                    // throws, out is replaced by an exception reply, so only one of the two
                    // streams is returned.
                    out = rh.createReply();
                    out.write_string(showUsers(Router, md5Password, subscriptionMaxCount));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    // The exception reply carries the CommandException marshalled by its helper.
                    // The client side can then read it back as the same user exception instead of
                    // a system error.
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                // Without this break, control would run into the next case, read further arguments
                // from the stream and overwrite out.
                break;
            }

            case 1:
            {
                try {
                    // A single string is the whole argument list, so it is the only read before
                    // the reply.
                    String loginName = in.read_string();
                    out = rh.createReply();
                    out.write_string(logoutUserByLoginName(loginName));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 2:
            {
                // Four strings are read in this order: name, nasIpAddr, sharedSecret,
                // radiusServer. All four share a type, so a misordered read would not fail; it
                // would silently pass values to the wrong parameters.
                try {
                    String name = in.read_string();
                    String nasIpAddr = in.read_string();
                    String sharedSecret = in.read_string();
                    String radiusServer = in.read_string();
                    out = rh.createReply();
                    out.write_string(showStatisticsRadiusClient(name, nasIpAddr, sharedSecret, radiusServer));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 3:
            {
                try {
                    // A single string argument; the layout matches cases 1, 4, 29 and 30.
                    String dn = in.read_string();
                    out = rh.createReply();
                    out.write_string(logoutUserByDn(dn));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 4:
            {
                try {
                    String sessionId = in.read_string();
                    out = rh.createReply();
                    out.write_string(logoutUserBySessionId(sessionId));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 5:
            {
                try {
                    // Two strings, routerName then interval. Case 40 uses the same two-string
                    // layout.
                    String routerName = in.read_string();
                    String interval = in.read_string();
                    out = rh.createReply();
                    out.write_string(showStatisticsRouter(routerName, interval));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 6:
            {
                // The types are mixed: string, unsigned long, boolean, string. Each read must
                // match the client's order exactly, or later values are decoded from the wrong
                // bytes.
                try {
                    String routerName = in.read_string();
                    int failover = in.read_ulong();
                    boolean validate = in.read_boolean();
                    String hostName = in.read_string();
                    out = rh.createReply();
                    out.write_string(modifyRouterFailover(routerName, failover, validate, hostName));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 7:
            {
                try {
                    // This operation takes no arguments, so nothing is read from in before the
                    // reply is created. The same holds for the other argument-free cases.
                    out = rh.createReply();
                    out.write_string(showStatisticsLocalLicense());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 8:
            {
                try {
                    // Here the first value is a string and the second a boolean, the reverse of
                    // the types case 0 uses under the same names. The wire layout is string,
                    // boolean, string, unsigned long.
                    String Router = in.read_string();
                    boolean md5Password = in.read_boolean();
                    String queryString = in.read_string();
                    int statisticsLevel = in.read_ulong();
                    out = rh.createReply();
                    out.write_string(showUsersByIp(Router, md5Password, queryString, statisticsLevel));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 9:
            {
                try {
                    // Two strings followed by an unsigned long; case 12 has the same layout for
                    // showLoginRegistration.
                    String loginName = in.read_string();
                    String equipmentName = in.read_string();
                    int statisticsLevel = in.read_ulong();
                    out = rh.createReply();
                    out.write_string(showEquipmentRegistration(loginName, equipmentName, statisticsLevel));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 10:
            {
                try {
                    // Three strings followed by an unsigned long. The unsigned long is subject to
                    // the same negative mapping as in case 0.
                    String router = in.read_string();
                    String query = in.read_string();
                    String bgProcType = in.read_string();
                    int statisticsLevel = in.read_ulong();
                    out = rh.createReply();
                    out.write_string(showInterfaces(router, query, bgProcType, statisticsLevel));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 11:
            {
                try {
                    // The codec reads a CommandWithConfirmation first. It must consume exactly the
                    // bytes of that value, so that the following read_string starts on the
                    // comment.
                    CommandWithConfirmation command = CommandWithConfirmationCodec.read(in);
                    String comment = in.read_string();
                    out = rh.createReply();
                    out.write_string(requestConfirmationInfo(command, comment));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 12:
            {
                try {
                    String loginFilter = in.read_string();
                    String realmFilter = in.read_string();
                    int statisticsLevel = in.read_ulong();
                    out = rh.createReply();
                    out.write_string(showLoginRegistration(loginFilter, realmFilter, statisticsLevel));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 13:
            {
                try {
                    out = rh.createReply();
                    out.write_string(showDirectoryBlackList());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 14:
            {
                try {
                    out = rh.createReply();
                    out.write_string(requestLoadSubscriptions());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 15:
            {
                try {
                    out = rh.createReply();
                    out.write_string(showStatisticsProcess());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 16:
            {
                try {
                    String interfaceName = in.read_string();
                    out = rh.createReply();
                    // Completion operations return a string array rather than a single string. The
                    // array is written as a CORBA sequence through StringSeqHelper instead of
                    // write_string.
                    net.jalnero.smgt.sae.admin.StringSeqHelper.write(out, completeInterfaceNames(interfaceName));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 17:
            {
                try {
                    out = rh.createReply();
                    out.write_string(requestLoadConfiguration());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 18:
            {
                try {
                    out = rh.createReply();
                    out.write_string(requestLoadServices());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 19:
            {
                try {
                    String policyName = in.read_string();
                    out = rh.createReply();
                    // The result is again a sequence, written through StringSeqHelper.
                    net.jalnero.smgt.sae.admin.StringSeqHelper.write(out, completePolicyNames(policyName));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 20:
            {
                try {
                    // The layout is the same as in cases 8, 24, 37 and 43: string, boolean,
                    // string, unsigned long.
                    String Router = in.read_string();
                    boolean md5Password = in.read_boolean();
                    String loginNameHint = in.read_string();
                    int subscriptionMaxCount = in.read_ulong();
                    out = rh.createReply();
                    out.write_string(showUsersByServiceName(Router, md5Password, loginNameHint, subscriptionMaxCount));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 21:
            {
                try {
                    String simRouterName = in.read_string();
                    out = rh.createReply();
                    // The completion result is a sequence, marshalled through StringSeqHelper.
                    net.jalnero.smgt.sae.admin.StringSeqHelper.write(out, completeSimRouterNames(simRouterName));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 22:
            {
                try {
                    out = rh.createReply();
                    out.write_string(requestLoadInterfaceClassification());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 23:
            {
                try {
                    out = rh.createReply();
                    out.write_string(runJavaGc());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 24:
            {
                try {
                    String Router = in.read_string();
                    boolean md5Password = in.read_boolean();
                    String sessionId = in.read_string();
                    int statisticsLevel = in.read_ulong();
                    out = rh.createReply();
                    out.write_string(showUsersBySessionId(Router, md5Password, sessionId, statisticsLevel));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 25:
            {
                try {
                    // Two strings and an unsigned long, read in the order the parameters of
                    // showRouters are given.
                    String name = in.read_string();
                    String fingerprint = in.read_string();
                    int statisticsLevel = in.read_ulong();
                    out = rh.createReply();
                    out.write_string(showRouters(name, fingerprint, statisticsLevel));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 26:
            {
                try {
                    out = rh.createReply();
                    out.write_string(showStatisticsSessions());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 27:
            {
                try {
                    // The layout is string, boolean, string, unsigned long; hideInvalidServices is
                    // the boolean.
                    String interfaceName = in.read_string();
                    boolean hideInvalidServices = in.read_boolean();
                    String serviceHint = in.read_string();
                    int statisticsLevel = in.read_ulong();
                    out = rh.createReply();
                    out.write_string(showServices(interfaceName, hideInvalidServices, serviceHint, statisticsLevel));
                }
                catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 28:
            {
                try {
                    out = rh.createReply();
                    out.write_string(clearBlackList());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 29:
            {
                try {
                    String ipAddress = in.read_string();
                    out = rh.createReply();
                    out.write_string(logoutUserByIp(ipAddress));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 30:
            {
                try {
                    String routerName = in.read_string();
                    out = rh.createReply();
                    out.write_string(shutdownRouter(routerName));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 31:
            {
                try {
                    out = rh.createReply();
                    out.write_string(showStatisticsPolicyManagement());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 32:
            {
                try {
                    out = rh.createReply();
                    out.write_string(requestLoadDomainMap());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 33:
            {
                try {
                    String serviceName = in.read_string();
                    out = rh.createReply();
                    // A sequence result, written through StringSeqHelper like the other completion
                    // operations.
                    net.jalnero.smgt.sae.admin.StringSeqHelper.write(out, completeServiceNames(serviceName));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 34:
            {
                try {
                    // Two strings, filter then name; they are passed to
                    // showStatisticsDirectoryConnections in that order.
                    String filter = in.read_string();
                    String name = in.read_string();
                    out = rh.createReply();
                    out.write_string(showStatisticsDirectoryConnections(filter, name));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 35:
            {
                try {
                    String routerName = in.read_string();
                    out = rh.createReply();
                    // A sequence result, marshalled through StringSeqHelper.
                    net.jalnero.smgt.sae.admin.StringSeqHelper.write(out, completeRouterNames(routerName));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 36:
            {
                try {
                    out = rh.createReply();
                    out.write_string(showStatisticsRadius());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 37:
            {
                try {
                    String Router = in.read_string();
                    boolean md5Password = in.read_boolean();
                    String dn = in.read_string();
                    int subscriptionMaxCount = in.read_ulong();
                    out = rh.createReply();
                    out.write_string(showUsersByDn(Router, md5Password, dn, subscriptionMaxCount));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 38:
            {
                try {
                    out = rh.createReply();
                    out.write_string(showThreads());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 39:
            {
                try {
                    // Reads pattern then doDelete; case 42 uses the same layout for
                    // deleteEquipmentRegistration.
                    String pattern = in.read_string();
                    boolean doDelete = in.read_boolean();
                    out = rh.createReply();
                    out.write_string(deleteLoginRegistration(pattern, doDelete));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 40:
            {
                try {
                    String serialNumber = in.read_string();
                    String interval = in.read_string();
                    out = rh.createReply();
                    out.write_string(showStatisticsVrLicense(serialNumber, interval));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 41:
            {
                // loginUser takes sixteen strings, read one after another. Because they all share
                // one type, a misordered read would not fail; it would silently shift values into
                // the wrong parameters.
                try {
                    String loginName = in.read_string();
                    String address = in.read_string();
                    String callingStationId = in.read_string();
                    String medium = in.read_string();
                    String lsnName = in.read_string();
                    String subscriptionNames = in.read_string();
                    String userAttributes = in.read_string();
                    String sessionAttributes = in.read_string();
                    String dh = in.read_string();
                    String identificationAttributes = in.read_string();
                    String inputInfos = in.read_string();
                    String outputInfos = in.read_string();
                    String firewallRuleName = in.read_string();
                    String sessionGroupName = in.read_string();
                    String lockedInputName = in.read_string();
                    String lockedOutputName = in.read_string();
                    // The reply is created only after all sixteen strings are read, so a short or
                    // malformed request fails in the reads before any reply exists.
                    out = rh.createReply();
                    out.write_string(loginUser(loginName, address, callingStationId, medium, lsnName, subscriptionNames, userAttributes,
                            sessionAttributes, dh, identificationAttributes, inputInfos, outputInfos, firewallRuleName, sessionGroupName,
                            lockedInputName, lockedOutputName));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 42:
            {
                try {
                    String pattern = in.read_string();
                    boolean doDelete = in.read_boolean();
                    out = rh.createReply();
                    out.write_string(deleteEquipmentRegistration(pattern, doDelete));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 43:
            {
                try {
                    String Router = in.read_string();
                    boolean md5Password = in.read_boolean();
                    // The third value on the wire is a string, and it goes to the third parameter
                    // of showUsersByLoginName.
                    String Admin = in.read_string();
                    int subscriptionMaxCount = in.read_ulong();
                    out = rh.createReply();
                    out.write_string(showUsersByLoginName(Router, md5Password, Admin, subscriptionMaxCount));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 44:
            {
                try {
                    out = rh.createReply();
                    out.write_string(showStatisticsLicenseClient());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 45:
            {
                try {
                    // A single string selects the router; it is the only read.
                    String routerName = in.read_string();
                    out = rh.createReply();
                    out.write_string(showStatisticsRouterCommon(routerName));
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 46:
            {
                try {
                    out = rh.createReply();
                    out.write_string(showStatisticsDirectory());
                } catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }

            case 47:
            {
                try {
                    // Two strings then an unsigned long; the unsigned long follows the same
                    // negative mapping for large values as in case 0.
                    String interfaceName = in.read_string();
                    String policyType = in.read_string();
                    int policyManagementStatisticLevel = in.read_ulong();
                    out = rh.createReply();
                    out.write_string(showPolicies(interfaceName, policyType, policyManagementStatisticLevel));
                }
                catch (net.jalnero.smgt.sae.admin.CommandException $ex) {
                    out = rh.createExceptionReply();
                    net.jalnero.smgt.sae.admin.CommandExceptionHelper.write(out, $ex);
                }
                break;
            }
        }
        // Each index in the table has a case, so when control reaches this return, out holds
        // either the normal reply or an exception reply.
        return out;
    }

    /**
     * These are the repository ids this servant reports: first the Admin interface, then
     * SAEFeature.
     */
    private String[] _type_ids = {"IDL:smgt.jalnero.net/admin/Admin:1.0", "IDL:smgt.jalnero.net/sae/SAEFeature:1.0"};

    /**
     * Returns the same ids whatever poa and objectId are passed, so every object this servant
     * incarnates reports the same types.
     */
    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId) {
        return _type_ids;
    }

}
