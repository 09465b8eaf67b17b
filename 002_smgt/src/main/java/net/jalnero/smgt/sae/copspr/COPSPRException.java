/*
 * Carries COPS-PR provisioning failures as a router exception: one global provisioning error code
 * and sub-code, plus any number of per-instance errors. Each per-instance error pairs an error
 * PRID with a class code and a sub-code. Callers set the global pair through setGPE and add
 * per-instance errors through appendErrorPrid. getMessage then turns whatever was recorded into
 * readable text by looking each code up in the private describe methods. The parent's error code
 * starts at 1 in the constructor and is changed by setGPE only for two unknown-error sub-codes.
 */
package net.jalnero.smgt.sae.copspr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.router.RouterException;

public class COPSPRException extends RouterException{

	/**
	 * Global provisioning error codes, 1 through 11. Zero is not among them because gpeCode 0
	 * means no global error was set. describeGpe gives any value outside this range the text "No
	 * description available".
	 */
	public final static short GPE_AVAILMEMLOW = 1;
	public final static short GPE_AVAILMEMEXHAUSTED = 2;
	public final static short GPE_UNKNOWNASN1TAG = 3;
	public final static short GPE_MAXMSGSIZEEXCEEDED = 4;
	public final static short GPE_UNKNOWNERROR = 5;
	public final static short GPE_MAXREQUESTSTATESOPEN = 6;
	public final static short GPE_INVALIDASN1LENGHT = 7;
	public final static short GPE_INVALIDOBJECTPAD = 8;
	public final static short GPE_UNKNOWPIBDATA = 9;
	public final static short GPE_UNKNOWNCOPSPROBJECT = 10;
	public final static short GPE_MALFORMEDDECSISION = 11;
	
	/**
	 * Sub-codes read only under GPE_UNKNOWNERROR. setGPE maps them to error codes 2 and 4.
	 * describeGpe names only the invalid-handle one, so a timed-out sub-code prints as "Unknown
	 * error".
	 */
	public final static short GPESUB_INVALIDHANDLE = 1;
	public final static short GPESUB_TIMEDOUT = 2;
	
	/**
	 * Per-instance provisioning error class codes, 1 through 13, passed to appendErrorPrid and
	 * read by describePrcError. PRC_PRIINSTANCEINVALID and PRC_PRISPECIFICERROR send the sub-code
	 * on to their own lookup tables. The attribute codes print the sub-code as a sub-OID number.
	 */
	public final static int PRC_PRISPACEEXHAUSTED = 1;
	public final static int PRC_PRIINSTANCEINVALID = 2;
	public final static int PRC_ATTRVALUEINVALID = 3;
	public final static int PRC_ATTRVALUESUPLIMITED = 4;
	public final static int PRC_ATTRENUMSUPLIMITED = 5;
	public final static int PRC_ATTRMAXLENGTHEXCEEDED = 6;
	public final static int PRC_ATTRREFERENCEUNKNOWN = 7;
	public final static int PRC_PRINOTIFYONLY = 8;
	public final static int PRC_UNKNOWNPRC = 9;
	public final static int PRC_TOOFEWATTRS = 10;
	public final static int PRC_INVALIDATTRTYPE = 11;
	public final static int PRC_DELETEDINREF = 12;
	public final static int PRC_PRISPECIFICERROR = 13;
	
	/**
	 * Sub-codes for PRC_PRISPECIFICERROR, grouped in blocks of a hundred by area: 100s classifier
	 * lists, 200s rate-limit profiles, 300s policy lists, and so on up to the 800s. A new value
	 * needs a matching case in describePrcSubCode, or it prints as "No description available
	 * (sub-code N)".
	 */
	public final static int PRCSUB_pmClaclMirroringFailed = 100;
	public final static int PRCSUB_pmClaclCreationFailed = 101;
	public final static int PRCSUB_pmClaclCreationMirroringFailed = 102;
	public final static int PRCSUB_pmClaclRuleCreationFailed = 103;
	public final static int PRCSUB_pmClaclRemovalFailed = 104;
	public final static int PRCSUB_pmClaclRemovalMirroringFailed = 105;
	public final static int PRCSUB_pmGetNextFailed = 106;
	public final static int PRCSUB_pmGetGroupFailed = 107;
	public final static int PRCSUB_pmSetGroupFailed = 108;
	public final static int PRCSUB_pmUnknownPolicyListIfType = 109;
	
	public final static int PRCSUB_pmRlpCreationMirroringFailed = 200;
	public final static int PRCSUB_pmRlpCreationFailed = 201;
	public final static int PRCSUB_pmRlpRemovalMirroringFailed = 202;
	public final static int PRCSUB_pmRlpRemovalFailed = 203;
	public final static int PRCSUB_pmRlpMirroringFailed = 204;
	
	public final static int PRCSUB_pmPolicyMirroringFailed = 300;
	public final static int PRCSUB_pmPolicyCreationMirroringFailed = 301;
	public final static int PRCSUB_pmPolicyCreationFailed = 302;
	public final static int PRCSUB_pmPolicyRemovalFailed = 303;
	public final static int PRCSUB_pmPolicyRemovalMirroringFailed = 304;
	public final static int PRCSUB_pmPolicyAttachmentFailed = 305;
		
	public final static int PRCSUB_pmClaclGroupCreationFailed = 400;
	public final static int PRCSUB_pmClaclGroupRemovalFailed = 401;
	public final static int PRCSUB_pmGetNextRuleIdFailed = 402;
	public final static int PRCSUB_pmRuleInstallFailed = 403;
	public final static int PRCSUB_pmRuleRemoveFailed = 404;
	public final static int PRCSUB_pmGetNextRuleFailed = 405;
	public final static int PRCSUB_pmAddRequestFailed = 406;
	public final static int PRCSUB_pmInsertTableFailed = 407;
	public final static int PRCSUB_pmGetStatisticsFailed = 408;
	public final static int PRCSUB_pmGetNextClaclRuleIdFailed = 409;
	public final static int PRCSUB_pmInvalidPolicyType = 410;
	public final static int PRCSUB_pmFindInterfaceFailed = 411;
	public final static int PRCSUB_pmRetrieveRequestFailed = 412;
	
	public final static int PRCSUB_claclRulesMismatch = 500;
	public final static int PRCSUB_claclRuleInsertFailed = 501;
	public final static int PRCSUB_claclAlreadyExists = 502;
	
	public final static int PRCSUB_qmProfileAttachmentFailed = 600;
	public final static int PRCSUB_qmProfileNotFound = 601;
	public final static int PRCSUB_qmProfileNotAttached = 602;
	public final static int PRCSUB_qmTrafficClassNotFound = 603;
	public final static int PRCSUB_qmTrafficClassIndexNotFound = 604;
	public final static int PRCSUB_qmGetNextFailed = 605;
	public final static int PRCSUB_qmGetGroupFailed = 606;
	public final static int PRCSUB_qmQosParameterNotFound = 607;
	public final static int PRCSUB_qmQosParameterOutOfRange = 608;
	public final static int PRCSUB_qmQosParameterWrongIfType = 609;
	public final static int PRCSUB_qmQosParameterNotAttached = 610;
	public final static int PRCSUB_qmTooManyQosParamenters = 611;
	
	public final static int PRCSUB_httpServerUrlAttachFailed = 620;
	public final static int PRCSUB_httpServerUrlDetachFailed = 621;

	public final static int PRCSUB_msResourceNotFound = 700;
	public final static int PRCSUB_msInsertFailed = 701;
	
	public static final int PRCSUB_domainNoSuchTable = 800;
	public static final int PRCSUB_invalidClassId = 801;
	public static final int PRCSUB_invalidReference = 802;
	public static final int PRCSUB_ruleLookupTableInsertFailed = 803;
	public static final int PRCSUB_refCounterUpdateFailed = 804;
    public static final int PRCSUB_sharedPolicyChanging = 805;
	public static final int PRCSUB_ruleInstallFailed = 806;
	public static final int PRCSUB_ruleRemoveFailed = 807;

	/**
	 * Sub-codes for PRC_PRIINSTANCEINVALID. Their values 100 to 103 are the same numbers as the
	 * first PRCSUB constants, so they are resolved in a separate method chosen by the class code
	 * rather than in one shared switch.
	 */
	public static final int PRISUB_duplicateInstance = 100;
	public static final int PRISUB_instanceNotFound = 101;
	public static final int PRISUB_instanceInUse = 102;
	public static final int PRISUB_instanceInUseLocally = 103;

	/**
	 * Zero in gpeCode stands for no global error, and getMessage relies on this to skip the global
	 * section.
	 */
	private short gpeCode, gpeSubCode;
	/**
	 * Null until the first appendErrorPrid call. After that it is a flat raw list that alternates
	 * Prid and PrcError elements, so it holds an even count and must be read two at a time.
	 */
	private List prcErrors;
	private long replicationTransId;

	/**
	 * Stores the global code pair. For GPE_UNKNOWNERROR, an invalid-handle sub-code sets the
	 * inherited error code to 2 and a timed-out one sets it to 4. Every other combination leaves
	 * the error code as it was. Example: setGPE(5, 2) stores both values and sets error code 4.
	 */
	public void setGPE(short gpeCode, short gpeSubCode){
		this.gpeCode = gpeCode;
		this.gpeSubCode = gpeSubCode;
		if(gpeCode==GPE_UNKNOWNERROR){
   			switch(gpeSubCode){
   				case GPESUB_INVALIDHANDLE:
   					setErrorCode(2);
   					break;
   				case GPESUB_TIMEDOUT:
   					setErrorCode(4);
   					break;
   			}
    	}
	}
	
	/**
	 * Appends the PRID and its code pair as two consecutive entries, creating the list on first
	 * use. getMessage's casts expect this order, PRID first. Adding to the list any other way
	 * makes message building throw a ClassCastException.
	 */
	public void appendErrorPrid(Prid prid, short code, short subCode) {
		if(prcErrors==null)
			prcErrors = new ArrayList();
		prcErrors.add(prid);
		prcErrors.add(new PrcError(code, subCode));
	}
	
    /**
     * Builds the text afresh on each call: a global line if gpeCode is non-zero, then one
     * bracketed block with a line per PRID pair. Example: gpeCode 3, sub-code 17 and no PRID
     * errors give "Global Provisioning Error[code=3, subCode=17]: Unknown ASN.1 tag 17" followed
     * by a newline.
     */
    public String getMessage(){
    	// The early return needs both parts empty. A message with only PRID errors still skips the
    	// global line below.
    	if(gpeCode==0 && prcErrors==null)
    		return "Error not specified";
    	StringBuffer sb = new StringBuffer();
    	if(gpeCode!=0){
    		sb.append("Global Provisioning Error[code=").append(gpeCode);
			sb.append(", subCode=").append(gpeSubCode);
			sb.append("]: ");
			sb.append(describeGpe(gpeCode, gpeSubCode));
			sb.append('\n');
    	}
		if(prcErrors!=null){
			Iterator i = prcErrors.iterator();
			sb.append("Provisioning Error[");
			// Each pass takes two elements, the PRID and then its error pair, relying on the even
			// length that appendErrorPrid keeps.
			while(i.hasNext()){
				Prid prid = (Prid) i.next();
				PrcError e = (PrcError) i.next();
				sb.append("ErrorPRID=").append(prid.toString());
				sb.append("CPERR[code=").append(e.code);
				sb.append(", subCode=").append(e.subCode);
				sb.append("] ").append(describePrcError(e.code,e.subCode));
				sb.append('\n');
			}
			sb.append("]\n");
		}
    	return sb.toString();
    }
    
    /**
     * Maps a global code to text. Only the ASN.1 tag, unknown-error and unknown-object cases look
     * at the sub-code.
     */
    private final static String describeGpe(short gpeCode, short gpeSubCode){
    	switch(gpeCode){
    		case GPE_AVAILMEMLOW:
    			return "Available memory is low";
    		case GPE_AVAILMEMEXHAUSTED:
    			return "Available memory exhausted";
    		case GPE_UNKNOWNASN1TAG:
    			return new StringBuffer("Unknown ASN.1 tag ").append(gpeSubCode).toString();
    		case GPE_MAXMSGSIZEEXCEEDED:
    			return "COPS message too big";
    		case GPE_UNKNOWNERROR:
    			switch(gpeSubCode){
    				case GPESUB_INVALIDHANDLE:
    					return "Invalid handle";
    				default:
    					return "Unknown error";
    			}
    		case GPE_MAXREQUESTSTATESOPEN:
    			return "No more Request-States can be created by the PEP in " +
    			" response to a DEC message";
    		case GPE_INVALIDASN1LENGHT:
    			return "An ASN.1 object length was incorrect";
    		case GPE_INVALIDOBJECTPAD:
    			return "Object was not properly padded";
    		case GPE_UNKNOWPIBDATA:
    			return "Unknown PIB data";
    		case GPE_UNKNOWNCOPSPROBJECT:
    			// The sub-code packs the object's S-Num in its high byte and its S-Type in its low
    			// byte. The mask after the unsigned shift keeps each part within 0 to 255, even
    			// when the short is negative and sign-extended to int. Example: sub-code 0x0E02
    			// (3586) prints S-Num=14, S-Type=2.
    			return new StringBuffer("Unknown COPS-PR object (S-Num=")
    				.append((gpeSubCode>>>8)&0xFF).append(", S-Type=")
    				.append(gpeSubCode&0xFF).append(')')
    				.toString();
    		case GPE_MALFORMEDDECSISION:
    			return "Malformed decision";
    		default:
    			return "No description available";
    	}
    }
    
    /**
     * The short can be matched against the int PRC constants because they are compile-time
     * constants that fit in a short. An unknown class code falls through to the final return,
     * which does not mention the sub-code.
     */
    private final static String describePrcError(short prc, short subCode){
    	switch(prc){
    		case PRC_PRISPACEEXHAUSTED:
    			return "No more instances may be installed in the given class";
    		case PRC_PRIINSTANCEINVALID:
    			return new StringBuffer("Invalid class instance ")
    				.append(describePriSubCode(subCode)).toString();
    		case PRC_ATTRVALUEINVALID:
    			// For the four attribute cases, the sub-code is appended right after the text as
    			// the attribute's sub-OID. Example: code 3 with sub-code 4 ends in "sub-OID4".
    			return new StringBuffer("Illegal value for attribute with sub-OID")
    				.append(subCode)
    				.toString();
    		case PRC_ATTRVALUESUPLIMITED:
    			return new StringBuffer("Unsupported value for attribute with sub-OID")
					.append(subCode)
					.toString();
    		case PRC_ATTRENUMSUPLIMITED:
    			return new StringBuffer("Unsupported enumeration for attribute with sub-OID")
					.append(subCode)
					.toString();
    		case PRC_ATTRMAXLENGTHEXCEEDED:
    			return new StringBuffer("Maximum lenght exceeded for attribute with sub-OID")
					.append(subCode)
					.toString();
    		case PRC_ATTRREFERENCEUNKNOWN:
    			return "Unknown PRI";
    		case PRC_PRINOTIFYONLY:
    			return "Class prohibits decision installation";
    		case PRC_UNKNOWNPRC:
    			return "Unknown provisioning class";
    		case PRC_TOOFEWATTRS:
    			return "Too few attributes";
    		case PRC_INVALIDATTRTYPE:
    			return "Invalid attribute type";
    		case PRC_DELETEDINREF:
    			return "Deleted PRI is still being referenced";
    		case PRC_PRISPECIFICERROR:
    			return new StringBuffer("PRI specific error ")
    				.append(describePrcSubCode(subCode))
    				.toString();
    	}
    	return "No description available";
    }
    
    /**
     * Used only under PRC_PRIINSTANCEINVALID. An unlisted sub-code such as 7 yields "No
     * description available (sub-code 7)".
     */
    private final static String describePriSubCode(short subCode){
    	switch(subCode){
    		case PRISUB_duplicateInstance:
    			return "Duplicate instance";
    		case PRISUB_instanceNotFound:
    			return "Instance not found";
    		case PRISUB_instanceInUse:
    			return "Instance in use";
    		case PRISUB_instanceInUseLocally:
    			return "Instance in use locally";
    	}
    	return new StringBuffer("No description available (sub-code ")
    		.append(subCode).append(')').toString();
    }
    
    /**
     * Used only under PRC_PRISPECIFICERROR. Example: 605 returns "Problem getting data from
     * QosMgr". Sub-code 100 returns the classifier-list mirroring text here, even though the same
     * number means duplicate instance in describePriSubCode.
     */
    private final static String describePrcSubCode(short subCode){
    	switch(subCode){
    		case PRCSUB_pmClaclMirroringFailed:
    			return "CLACL mirroring failed";
    		case PRCSUB_pmClaclCreationFailed:
    			return "CLACL creation failed";
    		case PRCSUB_pmClaclCreationMirroringFailed:
    			return "CLACL creation mirroring failed";
    		case PRCSUB_pmClaclRuleCreationFailed:
    			return "CLACL rule creation failed";
    		case PRCSUB_pmClaclRemovalFailed:
    			return "CLACL removal failed";
    		case PRCSUB_pmClaclRemovalMirroringFailed:
    			return "CLACL removal mirroring failed";
    		case PRCSUB_pmGetNextFailed:
    			return "Problem getting policyMgr data";
    		case PRCSUB_pmGetGroupFailed:
    			return "Problem getting policyMgr group data";
    		case PRCSUB_pmSetGroupFailed:
    			return "Problem setting policyMgr group data";
    		case PRCSUB_pmUnknownPolicyListIfType:
    			return "Unknown policy list interface type";
    		case PRCSUB_pmRlpCreationMirroringFailed:
    			return "Rate limit profile creation mirroring failed";
    		case PRCSUB_pmRlpCreationFailed:
    			return "Rate limit profile creation failed";
    		case PRCSUB_pmRlpRemovalMirroringFailed:
    			return "Rate limit profile removal mirroring failed";
    		case PRCSUB_pmRlpRemovalFailed:
    			return "Rate limit profile removal failed";
    		case PRCSUB_pmRlpMirroringFailed:
    			return "Rate limit profile mirroring failed";
    		case PRCSUB_pmPolicyMirroringFailed:
    			return "Policy list mirroring failed";
    		case PRCSUB_pmPolicyCreationMirroringFailed:
    			return "Policy list creation mirroring failed";
    		case PRCSUB_pmPolicyCreationFailed:
    			return "Policy list creation failed";
    		case PRCSUB_pmPolicyRemovalFailed:
    			return "Policy list removal failed";
    		case PRCSUB_pmPolicyRemovalMirroringFailed:
    			return "Policy list removal mirroring failed";
    		case PRCSUB_pmPolicyAttachmentFailed:
    			return "Policy list attachment failed";
    		case PRCSUB_pmClaclGroupCreationFailed:
    			return "Classifier group creation failed";
    		case PRCSUB_pmClaclGroupRemovalFailed:
    			return "Classifier group removal failed";
    		case PRCSUB_pmGetNextRuleIdFailed:
    			return "Get next rule ID failed";
    		case PRCSUB_pmRuleInstallFailed:
    			return "Rule installation failed";
    		case PRCSUB_pmRuleRemoveFailed:
    			return "Rule removal failed";
    		case PRCSUB_pmGetNextRuleFailed:
    			return "Get next rule failed";
    		case PRCSUB_pmAddRequestFailed:
    			return "Add request failed";
    		case PRCSUB_pmInsertTableFailed:
    			return "Table insertion failed";
    		case PRCSUB_pmGetStatisticsFailed:
    			return "Get statistics failed";
    		case PRCSUB_pmGetNextClaclRuleIdFailed:
    			return "Get next CLACL rule ID failed";
    		case PRCSUB_pmInvalidPolicyType:
    			return "Invalid policy type";
    		case PRCSUB_pmFindInterfaceFailed:
    			return "Find interface failed";
    		case PRCSUB_pmRetrieveRequestFailed:
    			return "Retrieve request failed";
    		case PRCSUB_claclRulesMismatch:
    			return "CLACL rules mismatch";
    		case PRCSUB_claclRuleInsertFailed:
    			return "CLACL rule insert failed";
    		case PRCSUB_claclAlreadyExists:
    			return "CLACL already exists";
    		case PRCSUB_qmProfileAttachmentFailed:
    			return "QoS profile attachment failed";
    		case PRCSUB_qmProfileNotFound:
    			return "QoS profile not found";
    		case PRCSUB_qmProfileNotAttached:
    			return "QoS profile not attached";
    		case PRCSUB_qmTrafficClassNotFound:
    			return "Traffic class not found";
    		case PRCSUB_qmTrafficClassIndexNotFound:
    			return "Traffic class index not found";
    		case PRCSUB_qmGetNextFailed:
    			return "Problem getting data from QosMgr";
    		case PRCSUB_qmGetGroupFailed:
    			return "Problem getting group data from QosMgr";
    		case PRCSUB_qmQosParameterNotFound:
    			return "QoS parameter not found";
    		case PRCSUB_qmQosParameterOutOfRange:
    			return "QoS parameter out of range";
    		case PRCSUB_qmQosParameterWrongIfType:
    			return "QoS parameter wrong interface type";
    		case PRCSUB_qmQosParameterNotAttached:
    			return "QoS parameter not attached";
    		case PRCSUB_qmTooManyQosParamenters:
    			return "Too many QoS parameters";
    		case PRCSUB_httpServerUrlAttachFailed:
    			return "Http server URL attach failed";
    		case PRCSUB_httpServerUrlDetachFailed:
    			return "Http server URL detach failed";
    		case PRCSUB_msResourceNotFound:
    			return "Mirror storage resource not found";
    		case PRCSUB_msInsertFailed:
    			return "Mirror storage insertion failed";
    		case PRCSUB_domainNoSuchTable:
    			return "No such table";
    		case PRCSUB_invalidClassId:
    			return "Invalid Class ID";
    		case PRCSUB_invalidReference:
    			return "Invalid reference";
    		case PRCSUB_ruleLookupTableInsertFailed:
    			return "Rule lookup table insertion failed";
    		case PRCSUB_refCounterUpdateFailed:
    			return "Reference counter update failed";
    		case PRCSUB_sharedPolicyChanging:
    			return "Attempted to modify a shared policy list";
    		case PRCSUB_ruleInstallFailed:
    			return "Rule installation failed";
    		case PRCSUB_ruleRemoveFailed:
    			return "Rule removal failed";
    	}
    	return new StringBuffer("No description available (sub-code ")
			.append(subCode).append(')').toString();
    }

	/**
	 * @return Returns the gpeCode.
	 */
	public short getGpeCode() {
		return gpeCode;
	}
	/**
	 * @return Returns the gpeSubCode.
	 */
	public short getGpeSubCode() {
		return gpeSubCode;
	}
	
	/**
	 * Returns the live list itself, or null when no PRID error was appended. Entries alternate
	 * Prid and PrcError, and changes made through the returned list show up in getMessage.
	 */
	public List getPrcErrors(){
		return prcErrors;
	}
	
    /**
     * @param replicationTransId The replicationTransId to set.
     */
    public void setReplicationTransId(long replicationTransId) {
    	// Only stored and returned here. The constructor starts it at 0.
    	this.replicationTransId = replicationTransId;
    }
    
    /**
     * @return Returns the replicationTransId.
     */
    public long getReplicationTransId() {
    	return this.replicationTransId;
    }

    /**
     * Zeroes the global code pair and the transaction id but leaves prcErrors alone.
     */
    private final void clearContainedException() {
		gpeCode = gpeSubCode = 0;
        replicationTransId = 0;
	}
    
    public COPSPRException(){
    	super();
    	clearContainedException();
    	// Default error code for every new instance. setGPE may later replace it with 2 or 4.
    	setErrorCode(1);
    }
	
	/**
	 * Holds the class code and sub-code for one PRID entry. Both fields are final, and getMessage
	 * reads them directly.
	 */
	public static class PrcError{
		public final short code, subCode;
		
		public PrcError(short code, short subCode){
			this.code = code;
			this.subCode = subCode;
		}
	}
}
