/*
 * Defines the object-class constants, each a label and an integer value registered in MetaInfo as
 * the class initializes. Reading MetaInfo or any constant triggers class initialization, which
 * runs each static initializer in textual order. The values form separate runs: -1 for SDX_NULL, 1
 * to 125, 1000 to 1040, 9000, and 9010 to 9140, and getMembers walks them in that numeric order
 * wherever each constant is declared. With every value distinct, getMemberCount returns 146.
 */
package net.jalnero.smgt.common.jenum;

public class ObjectClassEnum extends JEnum
{
    /**
     * Must stay above every constant: static fields initialize in textual order, and a constant
     * built before this line would pass null to JEnum's constructor and fail on add.
     */
    public static final EnumInfo MetaInfo = new EnumInfo();

    /**
     * Values 1000 to 1040 form a separate run above the 1 to 125 run. In getMembers they come
     * after umcRouterSubscriber and before Data_Layer_Container, whatever their position in this
     * file. The label keeps the hyphens, so getByUserLabel needs "sdx-configuration", not the
     * field name.
     */
    public static final ObjectClassEnum sdx_configuration =
        new ObjectClassEnum("sdx-configuration", 1000);
    /**
     * These fields are upper case while their labels are camel case or mixed, so
     * getByUserLabel("virtualRouter") finds VIRTUAL_ROUTER and, since matching ignores case, so
     * does "VIRTUALROUTER".
     */
    public static final ObjectClassEnum NETWORK =
        new ObjectClassEnum("network", 1010);
    /**
     * DEVICE is labelled "device", and toString returns that label, so printed values show the
     * label and not the field name.
     */
    public static final ObjectClassEnum DEVICE =
        new ObjectClassEnum("device", 1020);
    public static final ObjectClassEnum VIRTUAL_ROUTER =
        new ObjectClassEnum("virtualRouter", 1030);
    /**
     * Root_DN at 1040 tops the 1000 run; the next member in value order is Data_Layer_Container at
     * 9000, not TRAFFIC_CONDITION.
     */
    public static final ObjectClassEnum ROOT_DN =
        new ObjectClassEnum("Root_DN", 1040);

    /**
     * The 9010 to 9140 run steps by 10; getByValue(9015) returns null, because lookups need an
     * exact value.
     */
    public static final ObjectClassEnum TRAFFIC_CONDITION =
        new ObjectClassEnum("trafficCondition", 9010);
    /**
     * getByUserLabel compares whole labels, so "protocol" returns this member and never
     * protocolConditionAuxClass (61) or basicProtocolConditionAuxClass (58).
     */
    public static final ObjectClassEnum PROTOCOL =
        new ObjectClassEnum("protocol", 9020);
    /**
     * networkCondition (9030), networkConditionAuxClass (59), networkInterface (85) and network
     * (1010) share a prefix; only an exact match apart from case selects one.
     */
    public static final ObjectClassEnum NETWORK_CONDITION =
        new ObjectClassEnum("networkCondition", 9030);
    /**
     * getByUserLabel("PORT") returns this member since equalsIgnoreCase ignores case, whereas
     * JEnum.equals compares labels case-sensitively.
     */
    public static final ObjectClassEnum PORT =
        new ObjectClassEnum("port", 9040);
    /**
     * getByValue("9050") returns this member, but " 9050" with a leading space fails
     * Integer.parseInt and returns null.
     */
    public static final ObjectClassEnum IP =
        new ObjectClassEnum("ip", 9050);
    public static final ObjectClassEnum IP_FLAGS =
        new ObjectClassEnum("ipFlags", 9060);
    /**
     * tcp (9070) and tcpFlags (9080) are adjacent in getMembers; getByUserLabel("tcpFlags")
     * reaches tcp first and rejects it because the whole label must match.
     */
    public static final ObjectClassEnum TCP =
        new ObjectClassEnum("tcp", 9070);
    public static final ObjectClassEnum TCP_FLAGS =
        new ObjectClassEnum("tcpFlags", 9080);
    public static final ObjectClassEnum TYPE_OF_SERVICE =
        new ObjectClassEnum("typeOfService", 9090);
    /**
     * Distinct from arbitraryConditionAuxClass at 105; the TreeSet keys on value, so two members
     * may share words in their labels but never a value.
     */
    public static final ObjectClassEnum ARBITRARY_CONDITION =
        new ObjectClassEnum("arbitraryCondition", 9100);
    public static final ObjectClassEnum ACTION_GROUP =
        new ObjectClassEnum("actionGroup", 9110);
    /**
     * ACTION.compareTo(ACTION_GROUP) returns 1 since 9120 is greater than 9110; labels play no
     * part in the comparison.
     */
    public static final ObjectClassEnum ACTION =
        new ObjectClassEnum("action", 9120);
    public static final ObjectClassEnum ARGUMENT_GROUP =
        new ObjectClassEnum("argumentGroup", 9130);
    /**
     * At 9140 this is the largest value in the class, so getByHighestValue returns it and
     * iteration over getMembers ends here.
     */
    public static final ObjectClassEnum BANDWIDTH =
        new ObjectClassEnum("bandwidth", 9140);

    /**
     * Declared after the 9010 run yet valued 9000, so in getMembers it comes before
     * TRAFFIC_CONDITION; declaration order has no effect on member order.
     */
    public static final ObjectClassEnum Data_Layer_Container =
        new ObjectClassEnum("Data_Layer_Container", 9000);


    /**
     * Valued -1, so it is the first member in getMembers and getByValue(-1) returns it, but
     * getByHighestValue never can: its scan starts at -1 and accepts only larger values.
     * Non-numeric text passed to getByValue yields null, not this member.
     */
    public static final ObjectClassEnum SDX_NULL = new ObjectClassEnum("SDX_NULL", -1);

    /**
     * From here each value is one more than the last, 1 through 125 with no gaps, and each label
     * equals its field name, so getByUserLabel("top") and getByValue(1) both return top.
     */
    public static final ObjectClassEnum top = new ObjectClassEnum("top", 1);
    public static final ObjectClassEnum person = new ObjectClassEnum("person", 2);
    public static final ObjectClassEnum organizationalPerson = new ObjectClassEnum("organizationalPerson", 3);
    public static final ObjectClassEnum inetOrgPerson = new ObjectClassEnum("inetOrgPerson", 4);
    public static final ObjectClassEnum organization = new ObjectClassEnum("organization", 5);
    public static final ObjectClassEnum organizationalUnit = new ObjectClassEnum("organizationalUnit", 6);
    public static final ObjectClassEnum locality = new ObjectClassEnum("locality", 7);
    public static final ObjectClassEnum groupOfUniqueNames = new ObjectClassEnum("groupOfUniqueNames", 8);
    /**
     * The dlm1 labels hold values 9 to 20; getByUserLabel ignores case, so "DLM1CHASSIS" returns
     * dlm1Chassis (17).
     */
    public static final ObjectClassEnum dlm1ManagedElement = new ObjectClassEnum("dlm1ManagedElement", 9);
    public static final ObjectClassEnum dlm1ManagedSystemElement = new ObjectClassEnum("dlm1ManagedSystemElement", 10);
    public static final ObjectClassEnum dlm1PhysicalElement = new ObjectClassEnum("dlm1PhysicalElement", 11);
    public static final ObjectClassEnum dlm1LogicalElement = new ObjectClassEnum("dlm1LogicalElement", 12);
    public static final ObjectClassEnum dlm1System = new ObjectClassEnum("dlm1System", 13);
    public static final ObjectClassEnum dlm1ComputerSystem = new ObjectClassEnum("dlm1ComputerSystem", 14);
    public static final ObjectClassEnum dlm1PhysicalPackage = new ObjectClassEnum("dlm1PhysicalPackage", 15);
    public static final ObjectClassEnum dlm1PhysicalFrame = new ObjectClassEnum("dlm1PhysicalFrame", 16);
    public static final ObjectClassEnum dlm1Chassis = new ObjectClassEnum("dlm1Chassis", 17);
    public static final ObjectClassEnum dlm1UnitaryComputerSystem = new ObjectClassEnum("dlm1UnitaryComputerSystem", 18);
    public static final ObjectClassEnum dlm1SoftwareElement = new ObjectClassEnum("dlm1SoftwareElement", 19);
    public static final ObjectClassEnum dlm1PhysicalElementLocationAuxClass = new ObjectClassEnum("dlm1PhysicalElementLocationAuxClass", 20);
    /**
     * policy at 21 is separate from policyGroup, policyList and policyRule (54 to 56); whole-label
     * matching means "policy" returns only this member.
     */
    public static final ObjectClassEnum policy = new ObjectClassEnum("policy", 21);
    public static final ObjectClassEnum corbaObject = new ObjectClassEnum("corbaObject", 22);
    public static final ObjectClassEnum corbaObjectReference = new ObjectClassEnum("corbaObjectReference", 23);
    public static final ObjectClassEnum umcService = new ObjectClassEnum("umcService", 24);
    public static final ObjectClassEnum umcRadiusService = new ObjectClassEnum("umcRadiusService", 25);
    /**
     * getByValue("26") parses to 26 and the scan stops at umcUser, the only member with that
     * value.
     */
    public static final ObjectClassEnum umcUser = new ObjectClassEnum("umcUser", 26);
    public static final ObjectClassEnum umcRetailer = new ObjectClassEnum("umcRetailer", 27);
    public static final ObjectClassEnum umcTransactionLock = new ObjectClassEnum("umcTransactionLock", 28);
    public static final ObjectClassEnum umcOutsourceService = new ObjectClassEnum("umcOutsourceService", 29);
    public static final ObjectClassEnum umcMutexGroup = new ObjectClassEnum("umcMutexGroup", 30);
    public static final ObjectClassEnum umcServiceProfile = new ObjectClassEnum("umcServiceProfile", 31);
    /**
     * umcVirtualRouter (32) and VIRTUAL_ROUTER (1030, label virtualRouter) are separate members
     * with different labels and values.
     */
    public static final ObjectClassEnum umcVirtualRouter = new ObjectClassEnum("umcVirtualRouter", 32);
    public static final ObjectClassEnum umcRouter = new ObjectClassEnum("umcRouter", 33);
    public static final ObjectClassEnum umcClassificationProfile = new ObjectClassEnum("umcClassificationProfile", 34);
    public static final ObjectClassEnum moreInformationAuxClass = new ObjectClassEnum("moreInformationAuxClass", 35);
    public static final ObjectClassEnum snmpInfoAuxClass = new ObjectClassEnum("snmpInfoAuxClass", 36);
    public static final ObjectClassEnum umcAccessServiceProfile = new ObjectClassEnum("umcAccessServiceProfile", 37);
    public static final ObjectClassEnum umcSubscriber = new ObjectClassEnum("umcSubscriber", 38);
    /**
     * getByValue with "39" or "+39" returns umcEnterprise, since Integer.parseInt accepts a
     * leading plus sign.
     */
    public static final ObjectClassEnum umcEnterprise = new ObjectClassEnum("umcEnterprise", 39);
    public static final ObjectClassEnum umcSite = new ObjectClassEnum("umcSite", 40);
    public static final ObjectClassEnum umcGlobalParameter = new ObjectClassEnum("umcGlobalParameter", 41);
    public static final ObjectClassEnum cachedAuthenticationProfile = new ObjectClassEnum("cachedAuthenticationProfile", 42);
    public static final ObjectClassEnum umcAccessService = new ObjectClassEnum("umcAccessService", 43);
    public static final ObjectClassEnum umcUrl = new ObjectClassEnum("umcUrl", 44);
    public static final ObjectClassEnum umcWorkflow = new ObjectClassEnum("umcWorkflow", 45);
    public static final ObjectClassEnum umcStateMachine = new ObjectClassEnum("umcStateMachine", 46);
    public static final ObjectClassEnum transactionalObjectAuxClass = new ObjectClassEnum("transactionalObjectAuxClass", 47);
    public static final ObjectClassEnum umcRadiusPerson = new ObjectClassEnum("umcRadiusPerson", 48);
    public static final ObjectClassEnum umcOutsourceServiceProfile = new ObjectClassEnum("umcOutsourceServiceProfile", 49);
    public static final ObjectClassEnum umcComponent = new ObjectClassEnum("umcComponent", 50);
    public static final ObjectClassEnum umcTrap = new ObjectClassEnum("umcTrap", 51);
    public static final ObjectClassEnum umcConfiguration = new ObjectClassEnum("umcConfiguration", 52);
    public static final ObjectClassEnum umcLicense = new ObjectClassEnum("umcLicense", 53);
    public static final ObjectClassEnum policyGroup = new ObjectClassEnum("policyGroup", 54);
    public static final ObjectClassEnum policyList = new ObjectClassEnum("policyList", 55);
    /**
     * getByUserLabel("policyRule") checks SDX_NULL and then values 1 to 56 in order, 57 labels in
     * all, before returning this member.
     */
    public static final ObjectClassEnum policyRule = new ObjectClassEnum("policyRule", 56);
    public static final ObjectClassEnum policyConditionAuxClass = new ObjectClassEnum("policyConditionAuxClass", 57);
    public static final ObjectClassEnum basicProtocolConditionAuxClass = new ObjectClassEnum("basicProtocolConditionAuxClass", 58);
    public static final ObjectClassEnum networkConditionAuxClass = new ObjectClassEnum("networkConditionAuxClass", 59);
    public static final ObjectClassEnum portConditionAuxClass = new ObjectClassEnum("portConditionAuxClass", 60);
    public static final ObjectClassEnum protocolConditionAuxClass = new ObjectClassEnum("protocolConditionAuxClass", 61);
    public static final ObjectClassEnum icmpConditionAuxClass = new ObjectClassEnum("icmpConditionAuxClass", 62);
    public static final ObjectClassEnum igmpConditionAuxClass = new ObjectClassEnum("igmpConditionAuxClass", 63);
    public static final ObjectClassEnum protocolPortConditionAuxClass = new ObjectClassEnum("protocolPortConditionAuxClass", 64);
    public static final ObjectClassEnum tcpConditionAuxClass = new ObjectClassEnum("tcpConditionAuxClass", 65);
    public static final ObjectClassEnum policyActionAuxClass = new ObjectClassEnum("policyActionAuxClass", 66);
    public static final ObjectClassEnum policyFilterActionAuxClass = new ObjectClassEnum("policyFilterActionAuxClass", 67);
    public static final ObjectClassEnum policyForwardActionAuxClass = new ObjectClassEnum("policyForwardActionAuxClass", 68);
    public static final ObjectClassEnum policyMarkActionAuxClass = new ObjectClassEnum("policyMarkActionAuxClass", 69);
    public static final ObjectClassEnum policyNextHopActionAuxClass = new ObjectClassEnum("policyNextHopActionAuxClass", 70);
    public static final ObjectClassEnum policyNextInterfaceActionAuxClass = new ObjectClassEnum("policyNextInterfaceActionAuxClass", 71);
    public static final ObjectClassEnum policyRateLimitActionAuxClass = new ObjectClassEnum("policyRateLimitActionAuxClass", 72);
    public static final ObjectClassEnum policyTrafficShapeActionAuxClass = new ObjectClassEnum("policyTrafficShapeActionAuxClass", 73);
    /**
     * hashCode is the value, so this member hashes to 74 and equal members always share a hash; a
     * member of another JEnum subclass with the same value gets the same hash, though equals also
     * compares labels.
     */
    public static final ObjectClassEnum tosByteAuxClass = new ObjectClassEnum("tosByteAuxClass", 74);
    public static final ObjectClassEnum parameterAuxClass = new ObjectClassEnum("parameterAuxClass", 75);
    public static final ObjectClassEnum policyFolder = new ObjectClassEnum("policyFolder", 76);
    public static final ObjectClassEnum umcDeletionAuxClass = new ObjectClassEnum("umcDeletionAuxClass", 77);
    public static final ObjectClassEnum pluginAuxClass = new ObjectClassEnum("pluginAuxClass", 78);
    public static final ObjectClassEnum policyTrafficClassActionAuxClass = new ObjectClassEnum("policyTrafficClassActionAuxClass", 79);
    public static final ObjectClassEnum sspService = new ObjectClassEnum("sspService", 80);
    public static final ObjectClassEnum sspServiceProfile = new ObjectClassEnum("sspServiceProfile", 81);
    public static final ObjectClassEnum persistentService = new ObjectClassEnum("persistentService", 82);
    public static final ObjectClassEnum umcLicenseState = new ObjectClassEnum("umcLicenseState", 83);
    public static final ObjectClassEnum umcLicenseErx = new ObjectClassEnum("umcLicenseErx", 84);
    public static final ObjectClassEnum networkInterface = new ObjectClassEnum("networkInterface", 85);
    public static final ObjectClassEnum userInterfaceAuxClass = new ObjectClassEnum("userInterfaceAuxClass", 86);
    public static final ObjectClassEnum serviceScope = new ObjectClassEnum("serviceScope", 87);
    public static final ObjectClassEnum serviceSchedule = new ObjectClassEnum("serviceSchedule", 88);
    public static final ObjectClassEnum dhcpProfile = new ObjectClassEnum("dhcpProfile", 89);
    public static final ObjectClassEnum umcOperator = new ObjectClassEnum("umcOperator", 90);
    public static final ObjectClassEnum congestionPoint = new ObjectClassEnum("congestionPoint", 91);
    public static final ObjectClassEnum umcEventTrapAuxClass = new ObjectClassEnum("umcEventTrapAuxClass", 92);
    public static final ObjectClassEnum umcPerformanceTrapAuxClass = new ObjectClassEnum("umcPerformanceTrapAuxClass", 93);
    public static final ObjectClassEnum umcSysManConfAuxClass = new ObjectClassEnum("umcSysManConfAuxClass", 94);
    public static final ObjectClassEnum policyRejectActionAuxClass = new ObjectClassEnum("policyRejectActionAuxClass", 95);
    public static final ObjectClassEnum policyRoutingInstanceActionAuxClass = new ObjectClassEnum("policyRoutingInstanceActionAuxClass", 96);
    public static final ObjectClassEnum policerActionAuxClass = new ObjectClassEnum("policerActionAuxClass", 97);
    public static final ObjectClassEnum policyForwardingClassActionAuxClass = new ObjectClassEnum("policyForwardingClassActionAuxClass", 98);
    public static final ObjectClassEnum policyLossPriorityActionAuxClass = new ObjectClassEnum("policyLossPriorityActionAuxClass", 99);
    /**
     * getByValue("100") returns this member, as does getByUserLabel("policynatactionauxclass"),
     * since case is ignored.
     */
    public static final ObjectClassEnum policyNATActionAuxClass = new ObjectClassEnum("policyNATActionAuxClass", 100);
    public static final ObjectClassEnum policyStatefulFirewallActionAuxClass = new ObjectClassEnum("policyStatefulFirewallActionAuxClass", 101);
    public static final ObjectClassEnum dropProfile = new ObjectClassEnum("dropProfile", 102);
    public static final ObjectClassEnum policyNextRuleActionAuxClass = new ObjectClassEnum("policyNextRuleActionAuxClass", 103);
    public static final ObjectClassEnum applicationConditionAuxClass = new ObjectClassEnum("applicationConditionAuxClass", 104);
    public static final ObjectClassEnum arbitraryConditionAuxClass = new ObjectClassEnum("arbitraryConditionAuxClass", 105);
    public static final ObjectClassEnum ipSecConditionAuxClass = new ObjectClassEnum("ipSecConditionAuxClass", 106);
    public static final ObjectClassEnum jnprQosCongestionCtrlAuxClass = new ObjectClassEnum("jnprQosCongestionCtrlAuxClass", 107);
    /**
     * getByValue("108.0") returns null because Integer.parseInt rejects the decimal point; only
     * whole-number text finds subscriberSchedule.
     */
    public static final ObjectClassEnum subscriberSchedule = new ObjectClassEnum("subscriberSchedule", 108);
    public static final ObjectClassEnum policyRuleConditionAssociation = new ObjectClassEnum("policyRuleConditionAssociation", 109);
    public static final ObjectClassEnum policyRuleActionAssociation = new ObjectClassEnum("policyRuleActionAssociation", 110);
    public static final ObjectClassEnum policySchedulerActionAuxClass = new ObjectClassEnum("policySchedulerActionAuxClass", 111);
    public static final ObjectClassEnum qosConditionAuxClass = new ObjectClassEnum("qosConditionAuxClass", 112);
    public static final ObjectClassEnum subscriberRef = new ObjectClassEnum("subscriberRef", 113);
    public static final ObjectClassEnum umcVPN = new ObjectClassEnum("umcVPN", 114);
    public static final ObjectClassEnum scheduleAuxClass = new ObjectClassEnum("scheduleAuxClass", 115);
    public static final ObjectClassEnum policyServiceClassActionAuxClass = new ObjectClassEnum("policyServiceClassActionAuxClass", 116);
    public static final ObjectClassEnum policyFlowSpecActionAuxClass = new ObjectClassEnum("policyFlowSpecActionAuxClass", 117);
    public static final ObjectClassEnum policySpecificParamActionAuxClass = new ObjectClassEnum("policySpecificParamActionAuxClass", 118);
    /**
     * Labels must be given exactly as written here apart from case, so getByUserLabel needs
     * "flowSpecEnvelopAuxClass" letter for letter.
     */
    public static final ObjectClassEnum flowSpecEnvelopAuxClass = new ObjectClassEnum("flowSpecEnvelopAuxClass", 119);
    public static final ObjectClassEnum specParamEnvelopAuxClass = new ObjectClassEnum("specParamEnvelopAuxClass", 120);
    public static final ObjectClassEnum connectedSaeAuxClass = new ObjectClassEnum("connectedSaeAuxClass", 121);
    public static final ObjectClassEnum policyQosAttachmentActionAuxClass = new ObjectClassEnum("policyQosAttachmentActionAuxClass", 122);
    public static final ObjectClassEnum congestionPointProfile = new ObjectClassEnum("congestionPointProfile", 123);
    public static final ObjectClassEnum policyPortMirrorActionAuxClass = new ObjectClassEnum("policyPortMirrorActionAuxClass", 124);
    /**
     * Values must stay unique: a constant whose value is already in MetaInfo is not added, so
     * getMembers and every lookup would miss it while its field still refers to it.
     */
    public static final ObjectClassEnum umcRouterSubscriber = new ObjectClassEnum("umcRouterSubscriber", 125);


    /**
     * Private, so constants can only be declared in this class; each passes the shared MetaInfo up
     * to JEnum, which adds it.
     */
    private ObjectClassEnum(String name, int value)
    {
        super(name, value, MetaInfo);
    }
}
